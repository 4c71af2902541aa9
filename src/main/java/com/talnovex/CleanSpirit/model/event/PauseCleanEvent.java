/*
 * Event object for a paused clean, optionally carrying the question to show the user.
 */
package com.talnovex.CleanSpirit.model.event;

/**
 * 功能:清理暂停了，界面弹出对话框（SDCardUtils.showPauseDialog）
 */
public class PauseCleanEvent {
    // 询问用户的话
    private String tip;

    /**
     * Leaves tip null.
     */
    public PauseCleanEvent() {
    }

    public PauseCleanEvent(String tip) {
        this.tip = tip;
    }

    public String getTip() {
        return tip;
    }
}
