/*
 * Music list screen that shows tracks from MusicPresenter and controls playback through the binder
 * of the bound MusicService. The presenter's callback object is handed to the binder, and playback
 * and delete progress come back through the MusicActivityView methods, which refresh the adapter.
 * Selection mode switches the menu items and makes row taps toggle the choose flag. Deletion first
 * stops playback, and the actual removal starts only in beginDelete.
 */
package com.talnovex.CleanSpirit.module.music;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.music.bean.MusicData;
import com.talnovex.CleanSpirit.module.music.player.MusicPlayerActivity;
import com.talnovex.CleanSpirit.module.music.presenter.MusicActivityView;
import com.talnovex.CleanSpirit.module.music.presenter.MusicPresenter;
import com.talnovex.CleanSpirit.widget.Adapter.BaseListAdapter;
import com.talnovex.CleanSpirit.widget.BaseFragment.BaseActivity;
import com.talnovex.CleanSpirit.widget.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能:音乐列表页。列出扫描到的音乐，点一首即由 MusicService 播放并打开播放页；
 * 多选模式下可全选、删除(先让服务停止播放，onStopOver 后再删)
 */
public class MusicActivity extends BaseActivity implements MusicActivityView, BaseListAdapter.onInternalClickListener {
    private static final String TAG = "WClean - MusicActivity";

    private MusicPresenter mPresenter;
    private MusicAdapter mAdapter;
    private List<MusicData> mList = new ArrayList<>();
    private View mLoading;
    private MusicService.MusicBinder mMusicBinder;
    private int mHasCleanNum;
    /**
     * mHasCleanNum and mTotalNum hold delete progress; onDeleteNum resets them and onDeleteOne
     * advances them.
     */
    private int mTotalNum;

    /**
     * Holds the binder only while connected. On connect, it passes along the presenter's callback
     * so service events reach this screen. mPresenter is created before bindService, so it already
     * exists by then.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mMusicBinder = (MusicService.MusicBinder) service;
            mMusicBinder.setCallbackUI(mPresenter.getCallbackUI());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMusicBinder = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.music_activity);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mLoading = findViewById(R.id.music_loading);
        ListView listView = findViewById(R.id.music_list_view);
        mAdapter = new MusicAdapter(this);
        // The adapter shares this list instance, so flags set on the entries show after
        // notifyDataSetChanged. Taps on a row's root or its state icon both reach onClickListener.
        mAdapter.setList(mList);
        mAdapter.setOnInViewClickListener(R.id.root_layout, this);
        mAdapter.setOnInViewClickListener(R.id.music_state, this);
        listView.setAdapter(mAdapter);

        // Creates the presenter first because both the list request and the service connection
        // callback use it.
        mPresenter = new MusicPresenter(this);
        mPresenter.getMusicList();
        bindService(new Intent(this, MusicService.class), mConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        MobclickAgent.onPageStart("音乐");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        MobclickAgent.onPageEnd("音乐");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds the service and then lets the presenter release its own work.
        unbindService(mConnection);
        mPresenter.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.music_actions, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Choose appears only outside selection mode and when the list is nonempty; choose-all and
        // delete appear only in selection mode. Each invalidateOptionsMenu call re-runs this.
        menu.findItem(R.id.choose).setVisible(!mIsSelectStatus && mList.size() > 0);
        menu.findItem(R.id.choose_all).setVisible(mIsSelectStatus);
        menu.findItem(R.id.delete).setVisible(mIsSelectStatus);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.choose:
                choose();
                return true;
            case R.id.choose_all:
                chooseAll();
                return true;
            case R.id.delete:
                delete();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClickListener(View parentV, View v, Integer position, Object values) {
        // A position past the current list, which can happen after the list is replaced, is
        // ignored.
        if (position >= mList.size()) {
            return;
        }
        MusicData data = mList.get(position);
        if (v.getId() == R.id.music_state) {
            // The state icon only toggles pause and resume of the current track and never changes
            // which one plays.
            if (mMusicBinder.isPaused()) {
                mMusicBinder.resume();
            } else {
                mMusicBinder.pause();
            }
        } else if (mIsSelectStatus) {
            // In selection mode only the tapped row's checkbox is updated directly, so no full
            // list refresh is needed.
            data.setChoose(!data.isChoose());
            CheckBox checkBox = ViewHolder.get(parentV, R.id.music_checkbox);
            checkBox.setChecked(data.isChoose());
        } else {
            // 点的不是正在播放的那首才重新开始播放
            if (mMusicBinder.getPlayNum() != position) {
                List<String> paths = new ArrayList<>();
                for (MusicData music : mList) {
                    paths.add(music.getPath());
                }
                // Paths follow mList order, so index position refers to the same track in the
                // service. If track 2 is playing, tapping 2 only opens the player; tapping 4
                // restarts playback at 4.
                mMusicBinder.play(paths, position);
            }
            Intent intent = new Intent(this, MusicPlayerActivity.class);
            // The cast unboxes the Integer position so the extra is stored as an int.
            intent.putExtra(MusicPlayerActivity.EXTRA_PLAY_NUM, (int) position);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPress() {
        // Back in selection mode clears every choose flag and leaves the mode instead of closing
        // the screen.
        if (isSelectStatus()) {
            mPresenter.updateAllSelectStatus(mList, false);
            mIsSelectStatus = false;
            mAdapter.setSelectStatus(false);
            mAdapter.notifyDataSetChanged();
            invalidateOptionsMenu();
        } else {
            finish();
        }
    }

    @Override
    public void choose() {
        mIsSelectStatus = true;
        mAdapter.setSelectStatus(true);
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public void chooseAll() {
        // 已全选时再点取消全选
        mPresenter.updateAllSelectStatus(mList, getChooseNum() != mList.size());
        mAdapter.notifyDataSetChanged();
    }

    private int getChooseNum() {
        int num = 0;
        for (MusicData data : mList) {
            if (data.isChoose()) {
                num++;
            }
        }
        return num;
    }

    @Override
    public void delete() {
        // With nothing chosen, a dialog explains why no deletion happens, and playback is left
        // running.
        if (getChooseNum() > 0) {
            // 先停止播放，服务回调 onStopOver 后 beginDelete 才真正删除
            mMusicBinder.stop();
        } else {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.choose_0_music)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
        }
    }

    @Override
    public void beginDelete() {
        // Clears the playing-row mark before the presenter removes entries, since removal shifts
        // positions.
        mAdapter.setPlayNum(-1);
        mPresenter.deleteMusics(mList);
    }

    @Override
    public void showMusicList(List<MusicData> list) {
        // The list reference is replaced and the adapter is pointed at the same new instance. The
        // menu is refreshed so choose shows when the new list is nonempty.
        mList = list;
        mAdapter.setList(mList);
        invalidateOptionsMenu();
    }

    @Override
    public void hideProgress() {
        mLoading.setVisibility(View.GONE);
    }

    @Override
    public void onDeleteNum(int num) {
        // Starts a progress dialog for num items and resets the counters. With 3 items, later
        // calls show 1 of 3, 2 of 3 and 3 of 3.
        beginLoading(num);
        mTotalNum = num;
        mHasCleanNum = 0;
    }

    @Override
    public void onDeleteOne() {
        mHasCleanNum++;
        loadingNum(getString(R.string.deleting), mHasCleanNum, mTotalNum);
    }

    @Override
    public void onDeleteOver() {
        // When deletion finishes, the screen leaves selection mode and hides the selection menu
        // items.
        loadingOver(getString(R.string.delete_music_ok));
        mIsSelectStatus = false;
        mAdapter.setSelectStatus(false);
        mAdapter.notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    public void updateMusicProgress(float progress) {
        mAdapter.setProgress(progress);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void isPlayNum(int num) {
        // Marks the given index as the playing row and clears any paused look.
        mAdapter.setPlayNum(num);
        mAdapter.setPaused(false);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onCompletion() {
        // A finished track resets its progress display to 0.
        mAdapter.setProgress(0);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void exit() {
        // -1 means no row is shown as playing.
        mAdapter.setPlayNum(-1);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void pause() {
        mAdapter.setPaused(true);
        mAdapter.notifyDataSetChanged();
    }
}
