/*
 * Converts density-independent pixels to screen pixels for the current display.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.Context;

/**
 * 功能:单位转换
 */
public class DensityUtils {

    /**
     * 功能:dp转px
     */
    public static int dp2px(Context context, float dpValue) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 28.
        return (int) (dpValue * density + 0.5f);
    }
}
