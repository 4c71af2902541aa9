/*
 * Builds a tree of sized files under the storage root with the StorageScreens helpers, scans it,
 * and drives FileBrowseActivity's folder list. Menu actions find rows by file name through the
 * adapter items rather than by fixed position, because deletes and refreshes reorder or shrink the
 * list. Waits use an advancing clock so delayed work in the activity gets to run. The tests check
 * the sizes shown, moving into folders and back out, opening images and videos, white-listing
 * through WhiteCleanBean rows, and trash records for deleted images. They also check the dialogs a
 * delete pauses on and what cancelling them keeps.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import static com.talnovex.CleanSpirit.Screens.waitForAdvancingClock;
import static com.talnovex.CleanSpirit.module.fileBrowse.StorageScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteCleanBean;
import com.talnovex.CleanSpirit.module.video.player.VideoPlayerActivity;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.text.format.Formatter.formatFileSize;

@RunWith(RobolectricTestRunner.class)
public class FileBrowseActivityTest {
    private FileBrowseActivity activity;
    private ListView list;

    @After
    public void tearDown() {
        destroyAll();
    }

    /**
     * Returns once the list shows exactly the given number of row views and the choose_all control
     * exists, so callers can assert on rows straight away.
     */
    private void start(int rows) throws Exception {
        activity = StorageScreens.start(FileBrowseActivity.class, null);
        list = activity.findViewById(R.id.folder_list);
        waitForAdvancingClock(() -> list.getChildCount() == rows && activity.findViewById(R.id.choose_all) != null);
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Searches the adapter items, not the visible children, for a FolderModel whose path ends in
     * that name; it fails with the name if none matches.
     */
    private int row(String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (new File(((FolderModel) list.getItemAtPosition(i)).getPath()).getName().equals(name)) {
                return i;
            }
        }
        throw new AssertionError(name);
    }

    /**
     * Tapping a row's checkbox opens that row's action menu, and the shown item labels are
     * returned for comparison.
     */
    private List<String> openMenu(String name) {
        click(list, row(name), R.id.checkbox);
        return menu();
    }

    /**
     * Counts white-list rows stored for exactly this path: 1 while it is white-listed, 0 after
     * removal.
     */
    private static long whiteRows(String path) {
        return CacheDatabase.getLiteOrm().queryCount(QueryBuilder.create(WhiteCleanBean.class).where("_path = ?", path));
    }

    @Test
    public void browsesTheScannedFoldersWithSizesOpensFilesAndGoesBack() throws Exception {
        file("Big/a.jpg", 300000);
        file("Big/b.jpg", 100000);
        file("Big/clip.mp4", 5000);
        file("Big/Sub/n.txt", 2000);
        file("small.doc", 10);
        scan();
        start(2);
        // Big totals 300000 + 100000 + 5000 + 2000 = 407000 bytes, its Sub folder included,
        // followed by a note of the kinds of content it holds.
        String bigSize = formatFileSize(activity, 407000) + "（包含图片、视频、文档)";
        waitForAdvancingClock(() -> text(list, 0, R.id.time).equals(bigSize));
        assertEquals("Big", text(list, 0, R.id.name));
        // A plain file's row shows only its own size.
        assertEquals(formatFileSize(activity, 10), text(list, 1, R.id.time));
        assertEquals(activity.getString(R.string.file_browsing), title());
        // The storage bar shows used space, that is the total size minus the available size.
        assertEquals(formatFileSize(activity, SDCardUtils.getAllSize() - SDCardUtils.getAvailableSize()),
                ((TextView) activity.findViewById(R.id.space_size)).getText().toString());

        click(list, 0, R.id.root_layout);
        // Inside Big there are four entries; Sub's row shows its 2000 bytes, so the wait also
        // covers Sub's size being filled in.
        waitForAdvancingClock(() -> list.getChildCount() == 4 && text(list, 3, R.id.time).startsWith(formatFileSize(activity, 2000)));
        assertEquals("/Big", title());
        assertEquals(Arrays.asList("a.jpg", "b.jpg", "clip.mp4", "Sub"), Arrays.asList(text(list, 0, R.id.name),
                text(list, 1, R.id.name), text(list, 2, R.id.name), text(list, 3, R.id.name)));
        click(list, 1, R.id.root_layout);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        // Tapping b.jpg opens the gallery with every image of the folder in list order, with
        // position 1 pointing at b.jpg.
        assertEquals(Arrays.asList("file://" + root() + "/Big/a.jpg", "file://" + root() + "/Big/b.jpg"),
                gallery.getStringArrayListExtra("images"));
        assertEquals(1, gallery.getIntExtra("position", -1));
        click(list, 2, R.id.root_layout);
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPlayerActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(root() + "/Big/clip.mp4", video.getStringExtra("video_url"));

        click(list, 3, R.id.root_layout);
        waitForAdvancingClock(() -> "/Big/Sub".equals(title()) && list.getChildCount() == 1);
        // Back climbs one folder at a time, from /Big/Sub to /Big to the top list, and only then
        // closes the activity.
        activity.onBackPressed();
        waitForAdvancingClock(() -> "/Big".equals(title()) && list.getChildCount() == 4);
        activity.onBackPressed();
        waitForAdvancingClock(() -> list.getChildCount() == 2 && activity.getString(R.string.file_browsing).equals(title()));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void warnsWhileTheScanIsNotFinished() throws Exception {
        // With the scan marked unfinished, opening the browser warns that the data may be
        // incomplete.
        resetScan();
        StorageScreens.start(FileBrowseActivity.class, null);
        assertEquals("扫描未完成,数据可能不完整", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowMenuActsOnOneItem() throws Exception {
        file("pic.jpg", 2000);
        file("Docs/a.txt", 100);
        file("tencent/MicroMsg/m.txt", 500);
        scan();
        // The root holds three rows: pic.jpg, Docs and tencent.
        start(3);
        String pic = root() + "/pic.jpg";
        // A file's menu offers six actions, with white-listing listed as an add while the file is
        // not yet white-listed.
        assertEquals(Arrays.asList("删除", "加入白名单", "分享", "保存到相册", "复制到…", "详情："), openMenu("pic.jpg"));
        choose("加入白名单");
        assertEquals(activity.getString(R.string.file_browd_tip), message(latest()));
        assertEquals(1, whiteRows(pic));
        // After white-listing, the row shows its white tag once the list refreshes.
        waitForAdvancingClock(() -> view(list, row("pic.jpg"), R.id.white_tag).getVisibility() == View.VISIBLE);
        // A white-listed file's menu offers removal instead.
        assertTrue(openMenu("pic.jpg").contains("移出白名单"));
        choose("移出白名单");
        assertEquals(0, whiteRows(pic));

        openMenu("pic.jpg");
        choose("分享");
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        openMenu("pic.jpg");
        choose("保存到相册");
        waitForAdvancingClock(() -> "已保存到相册".equals(ShadowToast.getTextOfLatestToast()));
        // Saving to the album copies the file into DCIM/Camera under its own name.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera/pic.jpg").exists());
        openMenu("pic.jpg");
        choose("复制到…");
        Intent copy = shadowOf(activity).getNextStartedActivity();
        assertEquals(MoveToActivity.class.getName(), copy.getComponent().getClassName());
        // Copy opens MoveToActivity with the file's full path as copy_path.
        assertEquals(pic, copy.getStringExtra("copy_path"));
        openMenu("pic.jpg");
        choose("详情：");
        assertTrue(message(latest()).endsWith(pic));

        openMenu("Docs");
        choose("删除");
        Dialog confirm = latest();
        assertEquals(activity.getString(R.string.delete_tip3), message(confirm));
        press(BUTTON_POSITIVE);
        // After the confirm, the next new AlertDialog is taken to be the done dialog.
        waitForAdvancingClock(() -> latest() != confirm && latest() instanceof android.support.v7.app.AlertDialog);
        assertEquals("清理完成", message(latest()));
        assertFalse(exists("Docs"));
        // With Docs deleted, only pic.jpg and tencent remain.
        assertEquals(2, list.getCount());
    }

    @Test
    public void deletesCheckedRowsKeepingWhiteListedFilesAndTrashingImages() throws Exception {
        file("Keep/white.txt", 3000);
        file("Keep/junk.txt", 5000);
        file("Keep/pic.jpg", 4000);
        file("Gone/x.txt", 1000);
        file("y.txt", 50);
        scan();
        // white.txt is white-listed after the scan but before the browser opens, so the delete
        // must skip it.
        CacheDatabase.getLiteOrm().save(new WhiteCleanBean(root() + "/Keep/white.txt", "white.txt"));
        start(3);
        // Keep totals 3000 + 5000 + 4000 = 12000 bytes.
        waitForAdvancingClock(() -> text(list, 0, R.id.time).startsWith(formatFileSize(activity, 12000)));
        activity.findViewById(R.id.choose_all).performClick();
        activity.findViewById(R.id.check_all).performClick();
        activity.findViewById(R.id.delete).performClick();
        waitForAdvancingClock(() -> latest() instanceof android.support.v7.app.AlertDialog);  // the images question
        Dialog ask = latest();
        press(BUTTON_POSITIVE);
        waitForAdvancingClock(() -> latest() != ask);
        assertEquals("清理完成", message(latest()));
        // Only pic.jpg is an image, so one file goes to the recycle bin.
        assertEquals("1张图片被移到回收站", ShadowToast.getTextOfLatestToast());

        // the partly deleted folder's row shrinks by the bytes deleted, the others go
        assertEquals(1, list.getCount());
        // Keep drops from 12000 to 12000 - 5000 - 4000 = 3000, the size of the white-listed file.
        assertEquals(3000, ((FolderModel) list.getItemAtPosition(0)).getSize());
        assertEquals(Arrays.asList(true, false, false, false, false), Arrays.asList(exists("Keep/white.txt"),
                exists("Keep/junk.txt"), exists("Keep/pic.jpg"), exists("Gone"), exists("y.txt")));
        // The deleted image gets a recycle bin record that keeps its original path.
        assertEquals(root() + "/Keep/pic.jpg", CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).get(0).getOldPath());
        assertEquals(0, rows("Keep/junk.txt").size() + rows("Gone").size() + rows("Gone/x.txt").size());
        // The stored Keep entry loses the deleted bytes in whole kilobytes: 12000/1024 = 11 and
        // 9000/1024 = 8, leaving 3.
        assertEquals(11 - 9000 / 1024, rows("Keep").get(0).getSize());
    }

    @Test
    public void aRowDeletedBeforeAPauseLeavesTheListViewAtOnce() throws Exception {
        file("A/x.txt", 9000);
        file("B/pic.jpg", 100);
        scan();
        start(2);
        activity.findViewById(R.id.choose_all).performClick();
        activity.findViewById(R.id.check_all).performClick();
        activity.findViewById(R.id.delete).performClick();
        waitForAdvancingClock(() -> latest() instanceof android.support.v7.app.AlertDialog);  // B's images question
        // A, which holds no images, has already been deleted while the question about B's images
        // is open, and its row left the list at that point.
        assertEquals(1, list.getCount());  // A is gone
        press(BUTTON_POSITIVE);
        waitForAdvancingClock(() -> "清理完成".equals(message(latest())));
        // Confirming deletes B too, which empties the list.
        assertEquals(0, list.getCount());
    }

    @Test
    public void cancelOrStopInAPauseEndsTheDeleteWithoutTheDoneDialog() throws Exception {
        file("A/pic.jpg", 9000);
        file("B/x.txt", 1000);
        file("tencent/MicroMsg/m.txt", 500);
        scan();
        start(3);
        activity.findViewById(R.id.choose_all).performClick();
        activity.findViewById(R.id.check_all).performClick();
        activity.findViewById(R.id.delete).performClick();
        waitForAdvancingClock(() -> latest() instanceof android.support.v7.app.AlertDialog);  // A's images question
        Dialog ask = latest();
        ProgressDialog progress = null;
        // Keeps the last ProgressDialog among all dialogs shown, which is the delete's progress
        // dialog.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progress = dialog instanceof ProgressDialog ? (ProgressDialog) dialog : progress;
        }
        // The progress dialog's negative button cancels the whole delete while it is paused on the
        // question.
        progress.getButton(BUTTON_NEGATIVE).performClick();
        ProgressDialog cancelled = progress;
        waitForAdvancingClock(() -> !cancelled.isShowing());
        // The cancel brings up no done dialog; the images question is still the latest dialog.
        assertEquals(ask, latest());
        // Nothing was deleted, neither the image nor the non-image file.
        assertTrue(exists("A/pic.jpg") && exists("B/x.txt"));

        // an app's folder: the delete pauses to ask, and "stop" keeps it
        click(list, row("tencent"), R.id.root_layout);
        // The tencent folder holds only MicroMsg.
        waitForAdvancingClock(() -> list.getChildCount() == 1);
        openMenu("MicroMsg");
        choose("删除");
        press(BUTTON_POSITIVE);
        // Deleting this folder pauses on a warning that names WeChat's folder.
        waitForAdvancingClock(() -> message(latest()).contains("微信的文件夹"));
        Dialog pause = latest();
        // The negative button, "stop", ends the delete.
        press(BUTTON_NEGATIVE);
        // Waits until the dialog shown just before the warning has closed, while the warning
        // itself stays the latest dialog.
        waitForAdvancingClock(() -> !ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2).isShowing());
        assertEquals(pause, latest());
        // Stopping keeps the folder's contents on disk.
        assertTrue(exists("tencent/MicroMsg/m.txt"));
    }
}
