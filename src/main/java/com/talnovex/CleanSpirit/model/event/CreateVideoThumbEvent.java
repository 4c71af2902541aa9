/*
 * Event object holding the path of one finished video thumbnail; the path is fixed at
 * construction.
 */
package com.talnovex.CleanSpirit.model.event;

/**
 * 功能:一个视频的缩略图生成好了
 */
public class CreateVideoThumbEvent {
    // 缩略图路径，与 VideoData.getThumbImagePath() 同样的形式
    private String path;

    public CreateVideoThumbEvent(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
