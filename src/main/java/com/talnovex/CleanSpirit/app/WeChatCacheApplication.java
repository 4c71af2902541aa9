/*
 * Keeps the application context in a static field at startup, so code without a Context can reach
 * it.
 */
package com.talnovex.CleanSpirit.app;

import android.app.Application;
import android.content.Context;

/**
 * 功能:应用入口，保存全局Context
 */
public class WeChatCacheApplication extends Application {
    private static Context mContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
    }

    public static Context getContext() {
        // Null until onCreate has run.
        return mContext;
    }
}
