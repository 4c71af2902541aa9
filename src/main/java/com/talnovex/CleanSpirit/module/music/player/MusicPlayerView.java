package com.talnovex.CleanSpirit.module.music.player;

/**
 * 功能:播放页，MusicPlayerPresenter 在主线程回调
 */
public interface MusicPlayerView {
    /**
     * 功能:显示一张封面图
     *
     * @param path 图片文件路径
     */
    void updateImage(String path);
}
