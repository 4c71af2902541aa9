/*
 * Plays a list of audio file paths one after another for a bound client and reports to the
 * ICallbackUI it was given. The client works through MusicBinder: setCallbackUI first, then play
 * with a list and a start index; pause, resume, stop and getPlayNum act on the single current
 * MediaPlayer. playNum gives each song a fresh player after releasing the old one, and
 * onCompletion chains to the next index until the index runs past the end. A main-thread ticker
 * started in onCreate reports the position every second while a song plays. release resets the
 * player, the pause flag and the index together.
 */
package com.talnovex.CleanSpirit.module.music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import com.talnovex.CleanSpirit.utils.WLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:音乐播放服务。音乐列表页绑定它，交给它 ICallbackUI 回调，再让它播放列表里的歌：
 * 开始播放时回调 onIsPlaying，播放中每秒回调 onTime(当前毫秒, 总毫秒)，一首播完回调 onCompletion 并接着播下一首，
 * 暂停回调 onPause，列表播完或服务销毁回调 onExit，停止(删除前)回调 onStopOver
 */
public class MusicService extends Service implements MediaPlayer.OnCompletionListener {
    private static final String TAG = "WClean - MusicService";
    /**
     * Tick period for position reports, in milliseconds.
     */
    private static final long TIME_INTERVAL = 1000;

    private final MusicBinder mBinder = new MusicBinder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private MediaPlayer mPlayer;
    private ICallbackUI mCallbackUI;
    private List<String> mPaths = new ArrayList<>();
    private int mPlayNum = -1;
    private boolean mPaused;

    /**
     * Re-posts itself every time, so ticking runs from onCreate until onDestroy removes it; ticks
     * while paused or stopped report nothing.
     */
    private final Runnable mTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mPlayer != null && mPlayer.isPlaying() && mCallbackUI != null) {
                try {
                    mCallbackUI.onTime(mPlayer.getCurrentPosition(), mPlayer.getDuration());
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            mHandler.postDelayed(this, TIME_INTERVAL);
        }
    };

    public class MusicBinder extends Binder {
        public void setCallbackUI(ICallbackUI callbackUI) {
            mCallbackUI = callbackUI;
        }

        /**
         * 功能:播放paths中的第num首，放完依次播后面的
         */
        public void play(List<String> paths, int num) {
            // The list is copied, so later changes to the caller's list do not shift which file
            // the next index plays.
            mPaths = new ArrayList<>(paths);
            playNum(num);
        }

        public void pause() {
            // Only a playing player can be paused; a second pause call does nothing and sends no
            // callback.
            if (mPlayer != null && mPlayer.isPlaying()) {
                mPlayer.pause();
                mPaused = true;
                try {
                    if (mCallbackUI != null) {
                        mCallbackUI.onPause();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

        public void resume() {
            // Checks the paused flag rather than isPlaying, so resume does nothing after stop or
            // when nothing was paused.
            if (mPlayer != null && mPaused) {
                mPlayer.start();
                mPaused = false;
                onIsPlaying();
            }
        }

        public boolean isPaused() {
            return mPaused;
        }

        /**
         * 功能:当前播放(或暂停)的是第几首，没有时为-1
         */
        public int getPlayNum() {
            // mPlayNum is also -1 after release, so both cases give -1.
            return mPlayer == null ? -1 : mPlayNum;
        }

        /**
         * 功能:停止播放并释放文件，然后回调 onStopOver(删除文件前调用)
         */
        public void stop() {
            release();
            try {
                if (mCallbackUI != null) {
                    mCallbackUI.onStopOver();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mHandler.postDelayed(mTimeTask, TIME_INTERVAL);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ticks are removed before release, so no tick runs against a released player.
        mHandler.removeCallbacks(mTimeTask);
        release();
        onExit();
    }

    private void playNum(int num) {
        // Releasing first means a failed or out-of-range index still ends with no player and index
        // -1.
        release();
        // An index equal to the list size is the normal end of the list: with 3 paths, finishing
        // index 2 asks for 3 and reports onExit.
        if (num < 0 || num >= mPaths.size()) {
            onExit();
            return;
        }
        // Set before prepare so onIsPlaying reports this index; on a failed prepare, release puts
        // it back to -1.
        mPlayNum = num;
        mPlayer = new MediaPlayer();
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(mPaths.get(num));
            mPlayer.prepare();
        } catch (IOException | RuntimeException e) {
            // 文件坏了或不存在，放不了
            WLog.d(TAG, "can not play " + mPaths.get(num) + ": " + e.getMessage());
            release();
            onExit();
            return;
        }
        mPlayer.start();
        onIsPlaying();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        try {
            if (mCallbackUI != null) {
                mCallbackUI.onCompletion();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        // mPlayNum + 1 is evaluated before playNum's release resets the index to -1, so finishing
        // index 1 plays index 2.
        playNum(mPlayNum + 1);
    }

    private void onIsPlaying() {
        try {
            if (mCallbackUI != null) {
                mCallbackUI.onIsPlaying(mPlayNum);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void onExit() {
        try {
            if (mCallbackUI != null) {
                mCallbackUI.onExit();
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        // Every path that drops the player also clears the paused flag and the index, which keeps
        // getPlayNum and isPaused in step with mPlayer.
        mPaused = false;
        mPlayNum = -1;
    }
}
