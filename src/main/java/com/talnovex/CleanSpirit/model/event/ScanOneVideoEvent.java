/*
 * Pairs one VideoData with an int count given by the poster; both are set by the constructor, can
 * be replaced through setters, and neither is checked.
 */
package com.talnovex.CleanSpirit.model.event;

import com.talnovex.CleanSpirit.model.bean.VideoData;

/**
 * 扫描到一个视频
 */

public class ScanOneVideoEvent {
    private VideoData mVideoData;
    private int mVideoNum;

    public ScanOneVideoEvent(VideoData videoData, int videoNum) {
        this.mVideoData = videoData;
        this.mVideoNum = videoNum;
    }

    public VideoData getVideoData() {
        return mVideoData;
    }

    public void setVideoData(VideoData mVideoData) {
        this.mVideoData = mVideoData;
    }

    public int getVideoNum() {
        return mVideoNum;
    }

    public void setVideoNum(int mVideoNum) {
        this.mVideoNum = mVideoNum;
    }
}
