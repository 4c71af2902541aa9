/*
 * Holds one count of images a clean moved to the recycle bin; Presenter.delete posts it only when
 * that count is above zero.
 */
package com.talnovex.CleanSpirit.module.depthCleanUp.bean;

/**
 * 功能:清理时遇到的图片没有直接删除，而是移到了回收站
 */
public class CleanSkipImageEvent {
    private int count; //移到回收站的图片数

    public CleanSkipImageEvent(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }
}
