/*
 * Shows the clean whitelist stored in the LiteOrm database and lets the user open or remove
 * entries. Each onResume shows the loading layout and calls init. On a pool thread, init drops
 * rows whose file no longer exists and rewrites the table. Back on the main thread, it builds a
 * CleanWhiteListAdapter over the same whiteList object, or shows the empty tip. Row taps come back
 * through onClickListener: the root layout opens the file by type in onRootLayout, and the remove
 * button deletes the entry from both the table and whiteList.
 */
package com.talnovex.CleanSpirit.module.setting.cleanWhiteList;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.litesuits.orm.db.assit.WhereBuilder;
import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.AddCleanWhiteActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.setting.cleanWhiteList.presenter.CleanWhiteListAdapter;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements the adapter's inner-view click callback, so the remove button and the root layout of
 * every row report their taps here.
 */
public class CleanWitheListActivity extends AppCompatActivity implements BaseListAdapter.onInternalClickListener {

    private ListView mListView;

    private View mLoadingLayout;

    /**
     * Holds the entries whose files exist; init replaces it on a background thread, and the
     * adapter holds this same object, so removals made here show after notifyDataSetChanged.
     */
    private List<WhiteCleanBean> whiteList;

    private static String TAG = "WClean - AccWhiteListActivity";

    /**
     * Created only when init finds entries; when the list comes back empty this keeps its earlier
     * value, or stays null, while the list view is given no adapter.
     */
    private CleanWhiteListAdapter mAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_withe_list_activity);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }


    /**
     * Views are looked up and the data reloaded on every resume, not only in onCreate, so entries
     * added in AddCleanWhiteActivity appear once the user returns to this screen.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // 加载中对话框
        mLoadingLayout = findViewById(R.id.loading_layout);
        // Stays visible until init delivers its result on the main thread.
        mLoadingLayout.setVisibility(View.VISIBLE);

        mListView = findViewById(R.id.white_list);


        init();

        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("清理白名单");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("清理白名单");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_actions, menu);

        return true;
    }

    /**
     * Home closes the screen and the add item opens AddCleanWhiteActivity; in every case the
     * superclass result is returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.add:
                Intent intent = new Intent(this, AddCleanWhiteActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * 刷新当前类的数据
     */
    private void init() {

        // Reading the database and checking each file on disk run on a thread from ThreadPoolUtils
        // via subscribeOn, while observeOn brings the result back to the main thread for the view
        // work.
        Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(final Subscriber<? super Void> subscriber) {

                // A new list is made on each run, so an existing adapter keeps its old list object
                // until a new adapter replaces it below.
                whiteList = new ArrayList<>();

                List<WhiteCleanBean> tmpList = CacheDatabase.getLiteOrm().query(WhiteCleanBean.class);

                for (WhiteCleanBean bean : tmpList) {
                    // Entries whose path no longer exists are dropped; for example, three stored
                    // rows where one file was deleted leave two.
                    if (new File(bean.getPath()).exists()) {
                        whiteList.add(bean);
                    }
                }

                // Clears the whole table and writes back only the kept rows, so the stored
                // whitelist ends up matching whiteList.
                CacheDatabase.getLiteOrm().delete(WhiteCleanBean.class);
                CacheDatabase.getLiteOrm().save(whiteList);

                // Emits a single null item as a done signal; the view updates happen in the onNext
                // action below.
                subscriber.onNext(null);
            }
        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {

                        mLoadingLayout.setVisibility(View.GONE);

                        // A non-empty list hides the empty tip and routes both clickable views of
                        // each row to this activity; an empty one shows the tip and detaches any
                        // earlier adapter.
                        if (whiteList.size() > 0) {


                            View view = findViewById(R.id.no_withe_tip);
                            view.setVisibility(View.GONE);

                            mAdapter = new CleanWhiteListAdapter(CleanWitheListActivity.this, whiteList);
                            mAdapter.setOnInViewClickListener(R.id.remove_btn, CleanWitheListActivity.this);
                            mAdapter.setOnInViewClickListener(R.id.root_layout, CleanWitheListActivity.this);
                            mListView.setAdapter(mAdapter);


                            mAdapter.notifyDataSetChanged();
                        } else {
                            findViewById(R.id.no_withe_tip).setVisibility(View.VISIBLE);
                            mListView.setAdapter(null);
                        }
                        WLog.d(TAG, "init over !! ");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged.
                        WLog.d(TAG, "init error !! " + throwable.getMessage());
                    }
                });

    }


    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // Positions at or past the end of the list are ignored.
        if (position < whiteList.size()) {
            if (v.getId() == R.id.root_layout) {
                onRootLayout(position);

            } else {
                String path = whiteList.get(position).getPath();
                // Deletes every stored row whose _path column equals this entry's path.
                CacheDatabase.getLiteOrm().delete(WhereBuilder.create(WhiteCleanBean.class).equals("_path", path));

                // The cast selects List.remove(int); passed as an Integer, remove(Object) would
                // search for an equal element and leave the list unchanged.
                whiteList.remove((int) position);
                mAdapter.notifyDataSetChanged();


                // A second query finds any rows with the same path that are still stored and
                // deletes them one by one.
                List<WhiteCleanBean> list = CacheDatabase.getLiteOrm().
                        query(QueryBuilder.create(WhiteCleanBean.class)
                                .where("_path = ? ", path));

                for (WhiteCleanBean bean : list) {
                    CacheDatabase.getLiteOrm().delete(bean);
                }

                // When the last entry is removed the empty tip is shown, while the adapter stays
                // attached to its now empty list.
                if (whiteList.size() == 0) {
                    View view = findViewById(R.id.no_withe_tip);
                    view.setVisibility(View.VISIBLE);
                }
            }
        }
    }


    /**
     * Chooses the action from FileUtils.getFileType: images open in the gallery, videos in the
     * player and WORD files through CommonUtils.openFile, while FOLDER and every type without a
     * case do nothing.
     */
    private void onRootLayout(int position) {

        WhiteCleanBean whiteCleanBean = whiteList.get(position);

        switch (FileUtils.getFileType(whiteCleanBean.getPath())) {

            case IMAGE:

                // Only the image entries go to the gallery, so currentIndex is the tapped entry's
                // place among the images. For example, with images at rows 1 and 4, tapping 4 gives 1.
                ArrayList<String> extraList = new ArrayList<>(mAdapter.getCount());
                int currentIndex = 0;
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    if (FileUtils.getFileType(mAdapter.getList().get(i).getPath()) != FileType.IMAGE) {
                        continue;
                    }
                    extraList.add("file://" + mAdapter.getList().get(i).getPath());
                    if (i == position) {
                        currentIndex = extraList.size() - 1;
                    }
                }

                Intent intent = new Intent(this, FullScreenImageGalleryActivity.class);
                intent.putStringArrayListExtra("images", extraList);
                intent.putExtra("position", currentIndex);
                intent.putExtra("palette_color_type", PaletteColorType.VIBRANT);
                startActivity(intent);
                break;


            case VIDEO:

                WhiteCleanBean selected = mAdapter.getList().get(position);

                String path = selected.getPath();
                intent = new Intent();
                intent.putExtra("video_url", path);
                intent.setClass(CleanWitheListActivity.this, VideoPlayerActivity.class);
                startActivity(intent);
                break;


            case WORD:

                path = mAdapter.getList().get(position).getPath();
                CommonUtils.openFile(CleanWitheListActivity.this, new File(path));
                break;

            case FOLDER:


                break;


        }
    }
}
