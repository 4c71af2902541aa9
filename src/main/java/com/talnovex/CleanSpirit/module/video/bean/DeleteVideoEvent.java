/*
 * Carries the path of a video removed elsewhere, so the video page can drop it from its list.
 */
package com.talnovex.CleanSpirit.module.video.bean;

/**
 * 功能:某个视频在别处被删除了(需在主线程发出)，视频页把它从列表中去掉
 */
public class DeleteVideoEvent {
    private String path;

    public DeleteVideoEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
