/*
 * Reads the screen width in pixels from the display metrics of the given context's resources.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.Context;

/**
 * 功能:屏幕信息
 */
public class ScreenUtils {

    /**
     * 功能:屏幕宽度(px)
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
