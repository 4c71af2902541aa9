/*
 * Writes a noisy 200x200 JPEG at quality 100 under DCIM on external storage and opens
 * PhotoTryCompressActivity with that file in the "path" extra. The before_size label must show the
 * original's formatted size as soon as setup returns. The after_size label is filled in later, so
 * the test drains the main looper until that label starts with its prefix. It then checks the
 * label against a copy named jjss.jpg in the external cache dir. That copy must be non-empty,
 * under half the original's size, and still decode at width 200.
 */
package com.talnovex.CleanSpirit.module.PhotoTryCompress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;
import android.text.format.Formatter;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Random;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoTryCompressActivityTest {

    @Test
    public void showsOriginalAndQuality60CopyWithSizes() throws Exception {
        // 带噪点的图片，质量100保存
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The fixed seed makes the noise the same on every run; random pixels compress poorly, so
        // the quality-100 original is large enough for the half-size check below.
        Random random = new Random(7);
        for (int y = 0; y < 200; y++) {
            // OR-ing 0xFF000000 forces full alpha, while nextInt(0xFFFFFF) supplies an RGB value
            // from 0 to 0xFFFFFE.
            for (int x = 0; x < 200; x++) bitmap.setPixel(x, y, 0xFF000000 | random.nextInt(0xFFFFFF));
        }
        File original = new File(Environment.getExternalStorageDirectory(), "DCIM/photo.jpg");
        original.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(original);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        out.close();

        PhotoTryCompressActivity activity = Robolectric.buildActivity(PhotoTryCompressActivity.class,
                new Intent().putExtra("path", original.getPath())).setup().get();
        TextView before = activity.findViewById(R.id.before_size);
        assertEquals(activity.getString(R.string.before_compression) + Formatter.formatFileSize(activity, original.length()),
                before.getText().toString());

        TextView after = activity.findViewById(R.id.after_size);
        String label = activity.getString(R.string.after_processing);
        // Up to 500 rounds of an idle plus a 10 ms sleep, about 5 seconds, are allowed for the
        // label to change; after that the assertion below reports whatever text is there.
        for (int i = 0; i < 500 && !after.getText().toString().startsWith(label); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        File copy = new File(activity.getExternalCacheDir(), "jjss.jpg");
        assertEquals(label + Formatter.formatFileSize(activity, copy.length()), after.getText().toString());
        // The upper bound is integer division, so for an original of, say, 101 bytes the copy must
        // be under 50.
        assertTrue(copy.length() > 0 && copy.length() < original.length() / 2);
        FileInputStream in = new FileInputStream(copy);
        assertEquals(200, BitmapFactory.decodeStream(in).getWidth());
        in.close();
    }
}
