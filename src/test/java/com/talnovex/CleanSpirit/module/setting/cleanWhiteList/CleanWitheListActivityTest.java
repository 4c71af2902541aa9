/*
 * Robolectric test of the screen that lists clean-whitelist entries. Each test clears the
 * WhiteCleanBean table, creates empty files under external storage, saves rows pointing at them,
 * starts the screen and waits for loading to end. The tests check that entries whose file no
 * longer exists are dropped from both the list and the table, and that remove deletes every row
 * sharing the tapped entry's path. They also check that a tap opens images in the gallery and
 * videos in the player, and that the empty tip and the add menu work.
 */
package com.talnovex.CleanSpirit.module.setting.cleanWhiteList;

import static com.talnovex.CleanSpirit.Screens.find;
import static com.talnovex.CleanSpirit.Screens.shown;
import static com.talnovex.CleanSpirit.Screens.tap;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.addCleanWhiteList.AddCleanWhiteActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CleanWitheListActivityTest {
    /**
     * External storage root; test files and saved paths are built from it.
     */
    private String mRoot;

    @Before
    public void setUp() {
        CacheDatabase.getLiteOrm().delete(WhiteCleanBean.class);
        mRoot = Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * Creates an empty file with its parent folders; createNewFile's result is ignored, so an
     * existing file is reused, and the absolute path is returned for saving.
     */
    private String file(String relative) throws Exception {
        File file = new File(mRoot, relative);
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file.getAbsolutePath();
    }

    /**
     * Each call inserts a new row, even for a path already saved.
     */
    private void save(String path, String name) {
        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(path, name));
    }

    private CleanWitheListActivity start() throws Exception {
        final CleanWitheListActivity activity = Robolectric.setupActivity(CleanWitheListActivity.class);
        waitFor(() -> !shown(activity.findViewById(R.id.loading_layout)));
        return activity;
    }

    /**
     * Reads the table directly, so the tests check storage as well as what the list shows.
     */
    private static List<String> savedPaths() {
        List<String> paths = new ArrayList<>();
        for (WhiteCleanBean bean : CacheDatabase.getLiteOrm().query(WhiteCleanBean.class)) {
            paths.add(bean.getPath());
        }
        return paths;
    }

    @Test
    public void showsSavedEntriesAndDropsThoseWhoseFileIsGone() throws Exception {
        save(file("DCIM/a.jpg"), "/DCIM/a.jpg");
        // This path is saved without creating the file, so it is the entry that loading must drop.
        save(mRoot + "/gone.txt", "/gone.txt");
        save(file("Movies/b.mp4"), "/Movies/b.mp4");

        CleanWitheListActivity activity = start();

        ListView list = activity.findViewById(R.id.white_list);
        // Three rows were saved and gone.txt has no file, which leaves 2 rows on screen and 2 in
        // the table.
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(find(list, R.id.acc_white_name, "/DCIM/a.jpg") >= 0);
        assertTrue(find(list, R.id.acc_white_name, "/Movies/b.mp4") >= 0);
        assertFalse(shown(activity.findViewById(R.id.no_withe_tip)));
        assertEquals(2, savedPaths().size());
        assertFalse(savedPaths().contains(mRoot + "/gone.txt"));
    }

    @Test
    public void removeButtonRemovesTheEntryAtItsPosition() throws Exception {
        String a = file("a.txt");
        String b = file("b.txt");
        String c = file("c.txt");
        save(a, "a");
        save(b, "b");
        save(c, "c");

        CleanWitheListActivity activity = start();
        // a second row for the same path: removing the entry removes every row of its path
        save(b, "b again");
        ListView list = activity.findViewById(R.id.white_list);
        // Finds the row labelled b; the b again row was added after loading and never appears in
        // the list.
        int position = find(list, R.id.acc_white_name, "b");
        tap(list, position, R.id.remove_btn);

        // Both rows with b's path are gone: four rows minus two leaves a and c, which is 2.
        assertFalse(savedPaths().contains(b));
        assertEquals(2, savedPaths().size());
        assertEquals(-1, find(list, R.id.acc_white_name, "b"));
        assertTrue(find(list, R.id.acc_white_name, "a") >= 0);

        // Each tap at position 0 removes the row then at the top, so two taps clear a and c and
        // the tip shows.
        tap(list, 0, R.id.remove_btn);
        tap(list, 0, R.id.remove_btn);
        assertTrue(savedPaths().isEmpty());
        assertTrue(shown(activity.findViewById(R.id.no_withe_tip)));
    }

    @Test
    public void tapOpensImagesInTheGalleryAndVideosInThePlayer() throws Exception {
        String video = file("Movies/b.mp4");
        String image = file("DCIM/a.jpg");
        save(video, "video");
        // A folder entry sits between the video and the image; the gallery must still receive only
        // the tapped image.
        save(mRoot + "/DCIM", "folder");
        save(image, "image");

        CleanWitheListActivity activity = start();
        ListView list = activity.findViewById(R.id.white_list);

        tap(list, find(list, R.id.acc_white_name, "image"), R.id.root_layout);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> images = gallery.getStringArrayListExtra("images");
        assertEquals(1, images.size());
        assertEquals("file://" + image, images.get(0));
        assertEquals(0, gallery.getIntExtra("position", -1));

        tap(list, find(list, R.id.acc_white_name, "video"), R.id.root_layout);
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals(video, player.getStringExtra("video_url"));
    }

    @Test
    public void emptyListShowsTheTipAndAddOpensTheAddScreen() throws Exception {
        CleanWitheListActivity activity = start();
        assertTrue(shown(activity.findViewById(R.id.no_withe_tip)));

        // The add menu item starts AddCleanWhiteActivity.
        shadowOf(activity).clickMenuItem(R.id.add);
        assertEquals(AddCleanWhiteActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
