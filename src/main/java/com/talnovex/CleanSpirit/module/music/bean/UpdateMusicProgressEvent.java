/*
 * Immutable pair of playback position and track length, both in milliseconds, carried as a
 * progress update.
 */
package com.talnovex.CleanSpirit.module.music.bean;

/**
 * 功能:播放进度(毫秒)，播放服务每秒经 MusicPresenter 发出，播放页据此转动进度环
 */
public class UpdateMusicProgressEvent {
    private int current;
    private int total;

    public UpdateMusicProgressEvent(int current, int total) {
        this.current = current;
        this.total = total;
    }

    public int getCurrent() {
        return current;
    }

    public int getTotal() {
        return total;
    }
}
