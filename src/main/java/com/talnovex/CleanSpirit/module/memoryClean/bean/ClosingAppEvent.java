/*
 * Event naming the app currently being closed and the path of its icon file. CleanTopWindow
 * receives it on the main thread and shows both.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

/**
 * 功能:一键关闭时正在关闭的应用，由浮动框显示
 */
public class ClosingAppEvent {
    private String mAppName;
    private String mIconPath;

    public ClosingAppEvent(String appName, String iconPath) {
        mAppName = appName;
        mIconPath = iconPath;
    }

    public String getAppName() {
        return mAppName;
    }

    public String getIconPath() {
        return mIconPath;
    }
}
