/*
 * Before each test, two images p0.png and p1.png are written under DCIM and uploaded with
 * MultipartUploadHelper as 70_p0.png and 71_p1.png. Each is recorded as a backup for openId "me",
 * and then its local file is deleted. FullScreenImageActivity is opened at position 0 with the
 * images, localPaths and cloudPaths lists. Because the activity edits those same list objects,
 * tests can watch its removals through the fields. The tests cover deleting from the cloud,
 * deleting while the user swipes on, restoring to the local path followed by sharing, and a
 * restore whose file store cannot be reached.
 */
package com.talnovex.CleanSpirit.module.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.StandIn;
import com.talnovex.CleanSpirit.utils.MultipartUploadHelper;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;

import standin.StandInServer;

/** FullScreenImageActivity: a backed-up image is deleted from the cloud, restored to its path, then shared. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenImageActivityTest {
    /**
     * The bytes of a tiny PNG; they are written as each local image and compared byte for byte
     * after a restore.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    private StandInServer server;
    private ActivityController<FullScreenImageActivity> controller;
    /**
     * These lists are passed to the activity as extras, so they must stay in step with cloudPaths
     * index by index.
     */
    private final ArrayList<String> localPaths = new ArrayList<>();
    private final ArrayList<String> cloudPaths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandIn.start(RuntimeEnvironment.getApplication(), StandInServer.DEFAULT_QUOTA);
        SPUtils.put(RuntimeEnvironment.getApplication(), "OPEN_ID", "me");
        File dir = new File(Environment.getExternalStorageDirectory(), "DCIM");
        dir.mkdirs();
        for (int i = 0; i < 2; i++) {
            File image = new File(dir, "p" + i + ".png");
            Files.write(image.toPath(), PNG);
            // For i = 0 and 1 this gives 70_p0.png and 71_p1.png.
            String cloudName = "7" + i + "_p" + i + ".png";
            // The progress callback is ignored; only the uploaded file on the server matters.
            new MultipartUploadHelper().start(image.getPath(), cloudName, (done, total) -> { });
            NetRequestUtils.sendPost(SPUtils.get(RuntimeEnvironment.getApplication(), "SERVER_URL", "") + "cloud/backup",
                    "&timestamp=1&sign=s&openId=me&localPath=" + image.getPath() + "&cloudPath=" + cloudName
                            + "&thumbnail=&fileType=1&size=" + image.length());
            // Removing the local copy means a restore has to download it, and share refuses until
            // then.
            image.delete();
            localPaths.add(image.getPath());
            cloudPaths.add(cloudName);
        }
        // the activity is handed these very lists (no parcel here) and removes from them
        ArrayList<String> images = new ArrayList<>();
        for (String c : cloudPaths) {
            // Each image URL is the server base URL plus "files/" plus the cloud name.
            images.add(server.baseUrl() + "files/" + c);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullScreenImageActivity.class)
                .putStringArrayListExtra("images", images)
                .putStringArrayListExtra("localPaths", localPaths)
                .putStringArrayListExtra("cloudPaths", cloudPaths)
                .putExtra("position", 0);
        controller = Robolectric.buildActivity(FullScreenImageActivity.class, intent).setup();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    @Test
    public void deleteRemovesTheBackupAndItsFileFromTheCloud() throws Exception {
        controller.get().findViewById(R.id.fab_delete).performClick();
        // The delete runs in the background, so the test waits until the first image's file has
        // left the server.
        Screens.waitFor(() -> !server.hasFile("70_p0.png"));
        // Only the first image's backup record and file go; the second image is untouched.
        assertEquals(1, server.backups().size());
        assertTrue(server.hasFile("71_p1.png"));
        ViewPager pager = controller.get().findViewById(R.id.vp);
        // The pager drops the deleted page and the activity stays open while images remain.
        assertEquals(1, pager.getAdapter().getCount());
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void deleteRemovesTheImageTappedThoughTheUserSwipesOn() throws Exception {
        controller.get().findViewById(R.id.fab_delete).performClick();
        ((ViewPager) controller.get().findViewById(R.id.vp)).setCurrentItem(1);
        // Swiping to page 1 right after the tap must not change which image is deleted: localPaths
        // loses one entry.
        Screens.waitFor(() -> localPaths.size() == 1);
        // The entry left is the second image's, so the removed one was the tapped image at
        // position 0.
        assertEquals("71_p1.png", cloudPaths.get(0));
        Screens.waitFor(() -> !server.hasFile("70_p0.png"));
        assertTrue(server.hasFile("71_p1.png"));
    }

    @Test
    public void restoreWritesTheLocalFileWhichCanThenBeShared() throws Exception {
        controller.get().findViewById(R.id.fab_share).performClick();
        // Sharing is refused while no local copy exists.
        assertEquals("先恢复到本才能分享", ShadowToast.getTextOfLatestToast());

        controller.get().findViewById(R.id.fab_save).performClick();
        // Restoring downloads the file to its original path and confirms with a "恢复成功" dialog.
        Screens.waitFor(() -> Screens.dialogShows("恢复成功"));
        assertArrayEquals(PNG, Files.readAllBytes(new File(localPaths.get(0)).toPath()));

        controller.get().findViewById(R.id.fab_share).performClick();
        // Share sends a chooser that wraps an ACTION_SEND intent in EXTRA_INTENT.
        Intent chooser = shadowOf(controller.get()).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());

        controller.get().findViewById(R.id.fab_save).performClick();
        // A second restore is refused once the local file exists.
        assertEquals("本地文件已经存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreThatCannotReachTheFileStoreSaysSo() throws Exception {
        // Port 1 on loopback has no server in this test, so the download cannot connect.
        SPUtils.put(RuntimeEnvironment.getApplication(), "CLOUD_FILE_URL", "http://127.0.0.1:1/");
        controller.get().findViewById(R.id.fab_save).performClick();
        Screens.waitFor(() -> Screens.doneDialog() != null);
        assertEquals("恢复失败", Screens.doneDialog());
        // A failed restore leaves no file at the local path.
        assertFalse(new File(localPaths.get(0)).exists());
    }
}
