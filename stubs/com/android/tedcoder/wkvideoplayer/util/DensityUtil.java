// Stand-in for DensityUtil of the wkvideoplayer library (com.android.tedcoder.wkvideoplayer.util), which the
// registry does not serve: converts dp to pixels with the screen density, rounded to the nearest pixel.
package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;

public class DensityUtil {

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
