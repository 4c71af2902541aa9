/*
 * Event object holding the path of one image removed in the image viewer, set only through the
 * constructor.
 */
package com.talnovex.CleanSpirit.model.event;

/**
 * 功能:图片浏览器里删除了一张图片
 */
public class DeleteSingeImageEvent {
    // 图片路径，"file://" 开头
    private String path;

    public DeleteSingeImageEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
