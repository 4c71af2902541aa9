/*
 * Shows the now-playing screen: a blurred cover background, a circular progress view, a title and
 * artist line, and play/pause and next controls. onCreate finds the views, restores the last cover
 * path from preferences, loads the song row at the index passed in the intent, registers for
 * progress events and binds to MusicService. Cover changes go through updateImage: Picasso loads
 * the file into the background, then blur replaces it with a blurred copy made off the main
 * thread. Progress arrives as EventBus events and is shown as a percentage. Play/pause goes
 * through the bound binder, and the cover path is saved back in onDestroy.
 */
package com.talnovex.CleanSpirit.module.music.player;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.MusicService;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.bean.UpdateMusicProgressEvent;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.musicView.InteractivePlayerView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Passed to MusicPlayerPresenter as its view; updateImage is the MusicPlayerView method it
 * implements.
 */
public class MusicPlayerActivity extends AppCompatActivity implements MusicPlayerView, View.OnClickListener {
    /**
     * Intent key for the index into the MusicData table of the song whose title is shown; when it
     * is absent the index is 0.
     */
    public static final String EXTRA_PLAY_NUM = "play_num";
    private static final String TAG = "WClean - Music" +
            "xx";
    private ImageView mBackgroundImg;
    private InteractivePlayerView mIPlayerView;
    private TextView mSongName, mArtistAlbum;
    private ImageView mControlImage;

    /**
     * The player service: the control pauses and resumes through it, and shows pause while it
     * plays and play while it is paused.
     */
    private MusicService.MusicBinder mMusicBinder;
    /**
     * Local binding: the IBinder is cast straight to MusicService.MusicBinder, so this works only
     * while the service runs in this process. The control icon is synced as soon as the binder
     * arrives.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMusicBinder = (MusicService.MusicBinder) service;
            updateControl();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that onClick skips play/pause until a new connection is made.
            mMusicBinder = null;
        }
    };
    private MusicPlayerPresenter mPresenter;
    /**
     * Path of the cover on screen. It is restored from and saved to the "music_cover" preference,
     * and passed to getPhoto when next is tapped.
     */
    private String mLastImgPath;
    /**
     * All MusicData rows, filled on a pool thread by init and read on the main thread afterwards.
     */
    private ArrayList<MusicData> mList;
    private int mPlayNum;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_player_activity);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true);
        }


        mPresenter = new MusicPlayerPresenter(this);

        // initUI must run before any updateImage call, because updateImage writes into
        // mBackgroundImg and mIPlayerView.
        initUI();
        // load from last
        mLastImgPath = (String) SPUtils.get(getApplicationContext(), "music_cover", "");
        // An empty saved path, as on a first run, asks the presenter for a photo with an empty
        // path instead.
        if (mLastImgPath != null && !mLastImgPath.isEmpty()) {
            updateImage(mLastImgPath);
        } else {
            mPresenter.getPhoto(getApplicationContext(), "");
        }

        mSongName = findViewById(R.id.song_name);
        mArtistAlbum = findViewById(R.id.songText);

        mPlayNum = getIntent().getIntExtra(EXTRA_PLAY_NUM, 0);

        init();

        // Registered before binding so that progress events posted by MusicPresenter.onTime reach
        // onUpdateMusicProgressEvent. Both registration and binding are undone in onDestroy.
        EventBus.getDefault().register(this);
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    private void init() {
        // Reads the whole MusicData table on a pool thread. Back on the main thread it shows the
        // row at mPlayNum only if that index is in range; a failed query goes to the empty handler
        // and leaves the title unset.
        Observable.create(new Observable.OnSubscribe<Object>() {
            @Override
            public void call(Subscriber<? super Object> subscriber) {
                mList = CacheDatabase.getLiteOrm().query(MusicData.class);
                subscriber.onNext(null);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object o) {
                        if (mList != null && mList.size() > mPlayNum) {
                            MusicData data = mList.get(mPlayNum);
                            initTitle(data);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void initTitle(MusicData data) {
        mSongName.setText(data.getTitle());
        String name = data.getArtist();
        // A null or empty album leaves just the artist: artist "A" with album "B" gives "A-B", but
        // with album "" it gives "A".
        if (data.getAlbum() != null && !data.getAlbum().isEmpty()) {
            name = name + "-" + data.getAlbum();
        }
        mArtistAlbum.setText(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        unbindService(mConnection);
        // save last
        SPUtils.put(getApplicationContext(), "music_cover", mLastImgPath);
    }

    @Subscribe
    public void onUpdateMusicProgressEvent(UpdateMusicProgressEvent event) {
        // The event may be posted from a binder thread, so it is moved to the main thread before
        // the view is touched. Progress is current over total as a share of the view's max of 100;
        // for example, 30000 of 120000 gives 25.
        Observable.just(event).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UpdateMusicProgressEvent>() {
                    @Override
                    public void call(UpdateMusicProgressEvent event) {
                        if (mIPlayerView != null) {
                            mIPlayerView.setProgress((int) ((float) event.getCurrent() / event.getTotal() * 100f));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void initUI() {

        findViewById(R.id.next).setOnClickListener(this);
        findViewById(R.id.play).setOnClickListener(this);
        mBackgroundImg = findViewById(R.id.bg_img);
        mIPlayerView = findViewById(R.id.ipv);
        // A max of 100 matches the percentage computed in onUpdateMusicProgressEvent.
        mIPlayerView.setMax(100);
        mIPlayerView.setProgress(0);
        mControlImage = findViewById(R.id.control);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Home closes the screen, but the item is still passed on to super.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void updateImage(String path) {
        mLastImgPath = path;
        // The memory cache is neither read nor written, so every call decodes the file again, and
        // fit scales the image to the view. blur runs only after a successful load, because it
        // reads the bitmap Picasso placed in the view.
        Picasso.with(getApplicationContext()).load("file://" + path).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).fit().into(mBackgroundImg, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                blur();
            }

            @Override
            public void onError() {

            }
        });

        // update cover
        mIPlayerView.setCoverURL("file://" + path);
    }

    private void blur() {
        // Takes the bitmap now in the background view and blurs it with radius 10 through the
        // presenter on a pool thread. The result is swapped into the same view on the main thread;
        // on an error the unblurred image stays.
        Observable.just(mBackgroundImg).map(new Func1<ImageView, Bitmap>() {
            @Override
            public Bitmap call(ImageView imageView) {
                BitmapDrawable drawable = (BitmapDrawable) mBackgroundImg.getDrawable();
                Bitmap bitmap = drawable.getBitmap();
                return mPresenter.blurRenderScript(bitmap, 10, MusicPlayerActivity.this);
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Bitmap>() {
                    @Override
                    public void call(Bitmap bitmap) {
                        mBackgroundImg.setImageBitmap(bitmap);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Called only with a connected binder: from onServiceConnected, and from onClick after its
     * null check.
     */
    private void updateControl() {
        if (mMusicBinder.isPaused()) {
            mControlImage.setBackgroundResource(R.mipmap.icon_play);
        } else {
            mControlImage.setBackgroundResource(R.mipmap.icon_pause);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                if (mMusicBinder != null) {
                    // Toggles the playback state, then refreshes the icon from the binder's new
                    // state.
                    if (mMusicBinder.isPaused()) {
                        mMusicBinder.resume();
                    } else {
                        mMusicBinder.pause();
                    }
                    updateControl();
                }
                break;
            case R.id.next:
                // Next only asks the presenter for a photo, given the current cover path; it
                // changes nothing else here.
                mPresenter.getPhoto(getApplicationContext(), mLastImgPath);
                break;
        }
    }

}
