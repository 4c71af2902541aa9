/*
 * Contract the video page calls into to delete, save, sort, select and play its VideoData entries.
 */
package com.talnovex.CleanSpirit.module.video.Presenter;

import android.content.Context;

import com.talnovex.CleanSpirit.model.bean.VideoData;

import java.util.ArrayList;

/**
 * 功能:视频页的删除、保存到相册、排序、全选和播放
 */
public interface VideoActivityPresenter {
    /**
     * 功能:删除list中选中的视频，并把它们从list中去掉
     */
    void delete(ArrayList<VideoData> list);

    /**
     * 功能:把选中的视频复制到相册
     */
    void save(ArrayList<VideoData> list, Context context);

    /**
     * 功能:按type排序list，然后刷新列表
     */
    void sort(VideoData.SORT_TYPE type, ArrayList<VideoData> list);

    /**
     * Sets every entry's selection to isSelect.
     */
    void onSelectAllVideo(ArrayList<VideoData> list, boolean isSelect);

    void playVideo(Context context, String path, String thumbPath);

    /**
     * Called when the page goes away, so that later results no longer reach it.
     */
    void onDestroy();
}
