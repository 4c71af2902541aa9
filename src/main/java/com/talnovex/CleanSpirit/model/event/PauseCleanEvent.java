package com.talnovex.CleanSpirit.model.event;

/**
 * 功能:清理暂停了，界面弹出对话框（SDCardUtils.showPauseDialog）
 */
public class PauseCleanEvent {
}
