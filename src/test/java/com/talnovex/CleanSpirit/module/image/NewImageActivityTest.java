/*
 * Checks that the image grid lists only image rows from the database and that its taps start the
 * right screens. The test saves MediaFileBean rows directly, without files on disk, starts the
 * screen and waits until the grid holds the two images. A tap must open the full-screen gallery
 * with every image URI and the tapped position, and a long press must open the compress preview
 * for that image's plain path.
 */
package com.talnovex.CleanSpirit.module.image;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.GridView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.module.PhotoTryCompress.PhotoTryCompressActivity;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewImageActivityTest {

    /**
     * Saves a row the way a scan would, with the type's ordinal and a size of 2048, and returns
     * the path; no file is written.
     */
    private static String scanned(String name, FileType type) {
        String path = Environment.getExternalStorageDirectory() + "/DCIM/" + name;
        CacheDatabase.getLiteOrm().save(new MediaFileBean(path, type.ordinal(), 2048));
        return path;
    }

    @Test
    public void gridOfScannedImagesOpensGalleryAndCompressPreview() throws Exception {
        String a = scanned("a.jpg", FileType.IMAGE);
        // A music row the grid must leave out, so the count below is 2, not 3.
        scanned("song.mp3", FileType.MUSIC);
        String b = scanned("b.jpg", FileType.IMAGE);
        NewImageActivity activity = Robolectric.setupActivity(NewImageActivity.class);
        GridView grid = activity.findViewById(R.id.grid_view);
        // Polls up to 500 times, running the main looper's queued work and sleeping 10 ms each
        // time (about 5 s), until both images appear.
        for (int i = 0; i < 500 && grid.getAdapter().getCount() < 2; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(null, 1, 1);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("[file://" + a + ", file://" + b + "]", gallery.getStringArrayListExtra("images").toString());
        assertEquals(1, gallery.getIntExtra("position", -1));

        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        Intent compress = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoTryCompressActivity.class.getName(), compress.getComponent().getClassName());
        assertEquals(a, compress.getStringExtra("path"));
    }
}
