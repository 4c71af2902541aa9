/*
 * Encodes a bitmap as PNG bytes and optionally recycles it afterwards.
 */
package com.talnovex.CleanSpirit.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 功能:微信分享用的工具
 */
public class Util {

    /**
     * 功能:位图转PNG字节
     *
     * @param needRecycle 转换后是否回收位图
     */
    public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument 100 has no effect here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // Recycling happens only after compress has written the pixels into the stream. After this
        // the caller must not draw the bitmap.
        if (needRecycle) {
            bmp.recycle();
        }
        return output.toByteArray();
    }
}
