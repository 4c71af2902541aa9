/*
 * Carries how many videos the video page deleted.
 */
package com.talnovex.CleanSpirit.module.video.bean;

/**
 * 功能:视频页删除了num个视频(每删一个发一次，num为1)
 */
public class DeleteVideoNumEvent {
    private int num;

    public DeleteVideoNumEvent(int num) {
        this.num = num;
    }
}
