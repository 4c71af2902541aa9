/*
 * Backs up an image from the gallery's upload button, against a local server that counts backups.
 * Without a stored OPEN_ID the button asks to bind WeChat, and choosing to bind ends with a
 * no-WeChat toast. With an OPEN_ID, the first upload ends in a success dialog with one backup on
 * the server, a repeat upload only gets the already-backed-up toast, and a second image hits the
 * full-space dialog, whose manage button starts CloudActivity.
 */
package com.talnovex.CleanSpirit.module.image.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.etiennelawlor.imagegallery.library.enums.PaletteColorType;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.StandIn;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.cloud.CloudActivity;
import com.talnovex.CleanSpirit.utils.SPUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;

import standin.StandInServer;

/** Backing up an image from the gallery's upload button: cloud/check, the upload with progress, cloud/backup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryBackupTest {
    /**
     * Only the upload test starts the server; stop shuts it down after each test that did.
     */
    private StandInServer server;

    @After
    public void stop() {
        if (server != null) server.stop();
    }

    private static FullScreenImageGalleryActivity open(String... paths) {
        ArrayList<String> images = new ArrayList<>();
        for (String path : paths) images.add("file://" + path);
        Intent intent = new Intent().putStringArrayListExtra("images", images).putExtra("position", 0)
                .putExtra("palette_color_type", PaletteColorType.VIBRANT);
        return Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup().get();
    }

    @Test
    public void withoutOpenIdTheBindDialogEndsInNoWeChat() throws Exception {
        // No OPEN_ID is stored here, so the upload button shows the bind dialog instead of
        // uploading.
        FullScreenImageGalleryActivity activity = open(FullScreenImageGalleryActivityTest.image("a.png"));
        activity.findViewById(R.id.fab_upload).performClick();
        assertTrue(Screens.dialogShows("绑定微信可获取免费备份云空间!"));
        Screens.clickDialogButton("马上绑定");
        assertEquals(activity.getString(R.string.no_wechat), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadThenBackedUpAlreadyThenNoSpace() throws Exception {
        String first = FullScreenImageGalleryActivityTest.image("a.png");
        String second = FullScreenImageGalleryActivityTest.image("b.png");
        // The second argument is the first image's length plus 10 bytes, and the test then expects
        // the other image to meet the full-space dialog.
        server = StandIn.start(WeChatCacheApplication.getContext(), new File(first).length() + 10);
        // A stored OPEN_ID skips the bind dialog, so the upload runs.
        SPUtils.put(WeChatCacheApplication.getContext(), "OPEN_ID", "me");

        final FullScreenImageGalleryActivity activity = open(first);
        activity.findViewById(R.id.fab_upload).performClick();
        // Waits for both the success dialog and the server's record of exactly one backup.
        Screens.waitFor(() -> Screens.dialogShows("备份成功") && server.backups().size() == 1);

        // Uploading the same image again must only show the already-backed-up toast.
        activity.findViewById(R.id.fab_upload).performClick();
        Screens.waitFor(() -> "已经备份过啦！".equals(ShadowToast.getTextOfLatestToast()));

        // A new screen on the second image; its upload must show the full-space dialog.
        FullScreenImageGalleryActivity other = open(second);
        other.findViewById(R.id.fab_upload).performClick();
        Screens.waitFor(() -> Screens.dialogShows("云空间已经用完了!"));
        Screens.clickDialogButton("管理云空间");
        // Runs the main looper's queued work so the start of the cloud screen is recorded before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(CloudActivity.class.getName(),
                shadowOf(other).getNextStartedActivity().getComponent().getClassName());
    }
}
