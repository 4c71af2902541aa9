/*
 * Posted on the main thread after each item is sized: items done over total, e.g. 3 of 4 gives
 * 0.75.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.event;

/**
 * 功能:文件夹大小计算进度, 0~1
 */
public class ScanProgressEvent {
    private float progress;

    public ScanProgressEvent(float progress) {
        this.progress = progress;
    }

    public float getProgress() {
        return progress;
    }
}
