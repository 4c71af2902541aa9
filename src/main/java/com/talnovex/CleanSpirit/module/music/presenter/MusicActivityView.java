/*
 * Callbacks the music list screen receives: the loaded list, deletion progress, playback events
 * (start, progress from 0 to 100, pause, completion, exit), and beginDelete once playback has
 * stopped.
 */
package com.talnovex.CleanSpirit.module.music.presenter;

import com.talnovex.CleanSpirit.module.music.bean.MusicData;

import java.util.List;

/**
 * 功能:音乐列表页，MusicPresenter 在主线程回调
 */
public interface MusicActivityView {
    void showMusicList(List<MusicData> list);

    void hideProgress();

    void onDeleteNum(int num);

    void onDeleteOne();

    void onDeleteOver();

    /**
     * 功能:正在播放的歌曲的进度，0~100
     */
    void updateMusicProgress(float progress);

    /**
     * 功能:开始(或继续)播放第num首
     */
    void isPlayNum(int num);

    void onCompletion();

    void exit();

    void pause();

    /**
     * 功能:播放已停止，可以开始删除了
     */
    void beginDelete();
}
