package com.talnovex.CleanSpirit.utils;

import android.util.Log;

/**
 * 功能:日志
 */
public class WLog {

    public static void d(String tag, String msg) {
        // Log.d 不接受 null 的消息
        Log.d(tag, String.valueOf(msg));
    }
}
