// Stand-in for Bither's net.bither.util.NativeUtil (libjpeg through JNI): writes the bitmap as a JPEG at the given
// quality with Android's own encoder, no native code.
package net.bither.util;

import android.graphics.Bitmap;

import java.io.FileOutputStream;
import java.io.IOException;

public class NativeUtil {

    /**
     * 功能:按质量压缩图片并保存为JPEG
     *
     * @param bit      原图
     * @param quality  JPEG质量(0-100)
     * @param fileName 保存路径
     * @param optimize libjpeg的哈夫曼表优化；Android的编码器没有这个开关
     */
    public static void compressBitmap(Bitmap bit, int quality, String fileName, boolean optimize) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
