/*
 * Callbacks the video page receives on the main thread: a thumbnail is ready, the list needs a
 * refresh, and for both delete and save a count, a per-item notice and an end notice.
 */
package com.talnovex.CleanSpirit.module.video;

/**
 * 功能:视频页，VideoActivityPresenter 在主线程回调
 */
public interface VideoActivityView {
    /**
     * 功能:一张缩略图生成好了，刷新显示它的格子
     */
    void updateImageView(String path);

    void refreshList();

    void onDeleteNum(int num);

    void onDeleteOne();

    void onDeleteOver();

    void onSaveNum(int num);

    void onSaveOne();

    void onSaveOver();
}
