/*
 * Immutable event carrying one download progress value, read through getProgress.
 */
package com.talnovex.CleanSpirit.module.update.model;

/**
 * 功能:下载进度（0-100）
 */
public class DownloadProgressEvent {
    private final int progress;

    public DownloadProgressEvent(int progress) {
        this.progress = progress;
    }

    public int getProgress() {
        return progress;
    }
}
