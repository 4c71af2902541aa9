/*
 * Drives the recycle bin screen against the real database. The trash helper writes a small file
 * under DCIM, moves it into the bin through FileUtils.moveImgToTrash and deletes the original,
 * which leaves a DeleteImgRecord whose new path names the bin copy. Tests then use each row's
 * restore, delete and image controls and the toolbar's delete_all item with its dialog. They check
 * files on disk, the record count and the list. The false_delete link appears only when the bin is
 * empty, so most tests wait for it as the sign that the last row's work has finished.
 */
package com.talnovex.CleanSpirit.module.RecycleBin;

import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.RecycleBin.bean.RecycleBean;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.setting.AccidentallyDeletedActivity;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecycleActivityTest {

    /** 像全屏页删除那样，把存储卡 DCIM 下的一个文件移到回收站，返回原路径 */
    private static String trash(String name) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/" + name);
        file.getParentFile().mkdirs();
        FileWriter writer = new FileWriter(file);
        writer.write("image " + name);
        writer.close();
        FileUtils.moveImgToTrash(WeChatCacheApplication.getContext(), file.getPath(), name);
        // The assertion proves moveImgToTrash left the original behind, so the helper removes it
        // itself; it fails the test if the file is already gone.
        assertTrue(file.delete());
        return file.getPath();
    }

    private static ListView list(RecycleActivity activity) {
        return (ListView) activity.findViewById(R.id.listView);
    }

    private static View row(RecycleActivity activity, int position) {
        return Screens.row(list(activity), position);
    }

    /**
     * One row per file still in the bin; tests compare this count before and after each action.
     */
    private static long records() {
        return CacheDatabase.getLiteOrm().queryCount(DeleteImgRecord.class);
    }

    /**
     * The looper is idled first so a pending menu update has run before delete_all's visibility is
     * read.
     */
    private static boolean deleteAllOffered(RecycleActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.delete_all).isVisible();
    }

    @Test
    public void listsRecordsWithSourceAndTime() throws Exception {
        trash("a.jpg");
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        assertEquals(1, list(activity).getAdapter().getCount());
        View row = row(activity, 0);
        assertEquals("来源：相机照片", ((TextView) row.findViewById(R.id.source)).getText().toString());
        // "刚刚" is expected because the record was written moments before the activity was built.
        assertEquals("删除于：刚刚", ((TextView) row.findViewById(R.id.time)).getText().toString());
        assertTrue(deleteAllOffered(activity));
    }

    @Test
    public void restorePutsFileBackAndDropsRecord() throws Exception {
        String a = trash("a.jpg");
        // The bin path is read from the only record before the activity exists, so it can be
        // checked after the record is gone.
        String trashed = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).get(0).getNewPath();
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        row(activity, 0).findViewById(R.id.restore).performClick();
        // With one row, the empty tip appearing means the restore has finished and removed the
        // row.
        waitFor(() -> activity.findViewById(R.id.false_delete) != null);
        assertTrue(new File(a).exists());
        assertFalse(new File(trashed).exists());
        assertEquals(0, records());
    }

    @Test
    public void aRestoreThatCannotCopyKeepsTheTrashCopyAndRecord() throws Exception {
        File dcim = new File(trash("a.jpg")).getParentFile();
        String trashed = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).get(0).getNewPath();
        // Replacing the DCIM folder with a plain file makes writing the original path back
        // impossible; the restore must then toast "恢复失败" and keep the bin copy, the record and the
        // row.
        assertTrue(dcim.delete() && dcim.createNewFile());  // a file where the folder was
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        row(activity, 0).findViewById(R.id.restore).performClick();
        waitFor(() -> "恢复失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(trashed).exists());
        assertEquals(1, records());
        assertEquals(1, list(activity).getCount());
    }

    @Test
    public void deleteForGoodThenEmptyTipWithItsLink() throws Exception {
        trash("a.jpg");
        String trashed = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).get(0).getNewPath();
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        row(activity, 0).findViewById(R.id.delete).performClick();
        waitFor(() -> activity.findViewById(R.id.false_delete) != null);
        assertFalse(new File(trashed).exists());
        assertEquals(0, records());
        // An empty bin hides the list and shows the tip instead.
        assertEquals(View.GONE, list(activity).getVisibility());
        activity.findViewById(R.id.false_delete).performClick();
        assertEquals(AccidentallyDeletedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyBinAfterConfirming() throws Exception {
        trash("a.jpg");
        trash("b.jpg");
        List<DeleteImgRecord> before = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.delete_all, 0);
        // "再看看" 只关闭对话框
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Both records survive the first dialog, so that button changed nothing.
        assertEquals(2, records());

        toolbar.getMenu().performIdentifierAction(R.id.delete_all, 0);
        // The negative button is the one that confirms emptying the bin.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_negative).performClick();
        waitFor(() -> activity.findViewById(R.id.false_delete) != null);
        assertEquals(0, records());
        for (DeleteImgRecord record : before) {
            // Emptying removes each bin copy from disk, not only the records.
            assertFalse(new File(record.getNewPath()).exists());
        }
        // Once the bin is empty the toolbar no longer offers delete_all.
        assertFalse(deleteAllOffered(activity));
    }

    @Test
    public void tapImageOpensGalleryWithoutDelete() throws Exception {
        trash("a.jpg");
        String trashed = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class).get(0).getNewPath();
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        row(activity, 0).findViewById(R.id.image).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("[file://" + trashed + "]", intent.getStringArrayListExtra("images").toString());
        FullScreenImageGalleryActivity gallery =
                Robolectric.buildActivity(FullScreenImageGalleryActivity.class, intent).setup().get();
        // An image opened from the bin cannot be deleted again from the gallery, so its delete
        // button is hidden.
        assertEquals(View.GONE, gallery.findViewById(R.id.fab_delete).getVisibility());
    }

    @Test
    public void emptyTipLinkOpensAccidentallyDeleted() {
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        assertFalse(deleteAllOffered(activity));
        View link = activity.findViewById(R.id.false_delete);
        assertNotNull(link);
        link.performClick();
        assertEquals(AccidentallyDeletedActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Following the link from the empty tip also closes the bin.
        assertTrue(activity.isFinishing());
    }

    /** Taps id on row 0 and, once its work is done but before its row goes, id2 on row 1. */
    private static void twoQuickTaps(RecycleActivity activity, int id, int id2) throws Exception {
        // Both row views are taken before any tap, so the second tap lands on the view that showed
        // row 1 even if row 0's removal has not yet reached the list.
        View first = row(activity, 0), second = row(activity, 1);
        long before = records();
        first.findViewById(id).performClick();
        // Only sleeps, without idling the main looper, for up to about 5 seconds until the first
        // action drops its record, so the list still shows the old rows when the second tap comes.
        for (int i = 0; records() == before && i < 500; i++) Thread.sleep(10);
        second.findViewById(id2).performClick();
        // Both records and both rows must go; with 4 records before, both counts must reach 2.
        waitFor(() -> records() == before - 2 && list(activity).getCount() == before - 2);
    }

    @Test
    public void quickTapsOnTwoRowsRemoveThoseTwoRows() throws Exception {
        // Four items allow two rounds of two taps each, with delete and restore in both orders.
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg", "d.jpg"}) trash(name);
        RecycleActivity activity = Robolectric.setupActivity(RecycleActivity.class);
        twoQuickTaps(activity, R.id.delete, R.id.restore);
        // After the first round, the two remaining records must match the two remaining rows in
        // order, which shows that the tapped rows went and not their neighbours.
        List<DeleteImgRecord> left = CacheDatabase.getLiteOrm().query(DeleteImgRecord.class);
        for (int i = 0; i < 2; i++) {
            assertEquals(left.get(i).getNewPath(), ((RecycleBean) list(activity).getItemAtPosition(i)).getNewPath());
        }
        twoQuickTaps(activity, R.id.restore, R.id.delete);
        // The second round removes the last two items, so the empty tip must be present.
        assertNotNull(activity.findViewById(R.id.false_delete));
    }
}
