/*
 * Event that carries the package name of an app closed from the suggestion page.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

/**
 * 功能:建议页关闭了一个应用，后台列表随之移除
 */
public class CloseAppEvent {
    private String mPackageName;

    public CloseAppEvent(String packageName) {
        mPackageName = packageName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
