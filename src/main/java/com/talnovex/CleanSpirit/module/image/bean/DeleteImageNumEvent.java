/*
 * Event object that carries a single count, set when it is built and read through getNum.
 */
package com.talnovex.CleanSpirit.module.image.bean;

/**
 * 功能:删除了几张图片(移到回收站)的事件
 */
public class DeleteImageNumEvent {
    private int num;

    public DeleteImageNumEvent(int num) {
        this.num = num;
    }

    public int getNum() {
        return num;
    }
}
