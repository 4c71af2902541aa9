/*
 * Checks the folder picker that copies a folder into another: it builds files under external
 * storage, runs the app's scan to fill the database rows, starts the screen and drives it through
 * its list. Each test waits with the advancing-clock helper, so background copying and size work
 * can finish before the checks. Row sizes are whole kilobytes rounded down, which the expected
 * numbers rely on. The first test covers a copy and how it rewrites rows, the second a copy that
 * fails, and the third the row order after going back.
 */
package com.talnovex.CleanSpirit.module.fileBrowse;

import static com.talnovex.CleanSpirit.Screens.waitForAdvancingClock;
import static com.talnovex.CleanSpirit.module.fileBrowse.StorageScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FolderModel;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ThreadPoolExecutor;


@RunWith(RobolectricTestRunner.class)
public class MoveToActivityTest {
    /**
     * The screen under test; start records its controller, so tearDown can close it even if the
     * test fails.
     */
    private MoveToActivity activity;

    /**
     * Runs after every test: destroyAll pauses, stops and destroys each screen started through
     * start, then empties the list, so no screen from this test is left receiving events in the
     * next one.
     */
    @After
    public void tearDown() {
        destroyAll();
    }

    @Test
    public void copiesIntoTheChosenFolderAndRewritesTheRows() throws Exception {
        // Sizes chosen for whole-kilobyte rows: 3000 bytes is 2 KB and 5000 is 4 KB, since both
        // round down.
        file("A/photo/x.jpg", 3000);
        file("B/old.txt", 5000);
        file("A/photo2/y.jpg", 10);
        scan();
        // copy_path names the folder to copy, A/photo; the screen opens at the storage root.
        activity = start(MoveToActivity.class, new Intent().putExtra("copy_path", root() + "/A/photo"));
        ListView list = activity.findViewById(R.id.folder_list);
        waitForAdvancingClock(() -> list.getChildCount() == 2);
        assertEquals("B", text(list, 0, R.id.name));
        // Clicking row 0 (B) opens that folder; the wait that follows needs both the single entry
        // old.txt and the title "/B" before copying.
        click(list, 0, R.id.root_layout);
        waitForAdvancingClock(() -> list.getChildCount() == 1 && "/B".equals(activity.getSupportActionBar().getTitle()));

        // Copies A/photo into the open folder B.
        activity.findViewById(R.id.copy).performClick();
        // Waits for the latest dialog to show the copy-success message, then keeps that dialog to
        // close the screen later.
        waitForAdvancingClock(() -> latest().findViewById(R.id.dialog_message) != null
                && "复制成功".equals(((TextView) latest().findViewById(R.id.dialog_message)).getText().toString()));
        Dialog done = latest();
        // B now lists old.txt and the new photo folder.
        assertEquals(2, list.getCount());
        assertTrue(exists("B/photo/x.jpg"));
        // the copied entries' rows under their new paths, the source's rows kept, B grown by the copy's 2 KB
        assertEquals(root() + "/B/photo", rows("B/photo").get(0).getPath());
        // 3000 bytes rounded down to whole kilobytes gives 2.
        assertEquals(2, rows("B/photo/x.jpg").get(0).getSize());
        assertEquals(1, rows("A/photo/x.jpg").size());
        // A/photo2's path starts with the same text as A/photo, so this checks that only the
        // chosen folder was copied.
        assertTrue(rows("B/photo2/y.jpg").isEmpty());  // the sibling stays out
        // B's 4 KB from old.txt plus the copied x.jpg's 2 KB.
        assertEquals(4 + 2, rows("B").get(0).getSize());
        // the copy dialog's made-up progress ends with the copy and frees its pool thread
        waitForAdvancingClock(() -> ((ThreadPoolExecutor) ThreadPoolUtils.getThread()).getActiveCount() == 0);
        // Confirming the success dialog must finish the screen.
        done.findViewById(R.id.dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aFailedCopyKeepsTheRowsAndSaysSo() throws Exception {
        file("A/x.jpg", 3000);
        scan();
        String a = root() + "/A";
        // Copy source and starting folder are both A, so the copy targets A itself.
        activity = start(MoveToActivity.class, new Intent().putExtra("copy_path", a).putExtra("root_path", a));
        ListView list = activity.findViewById(R.id.folder_list);
        waitForAdvancingClock(() -> list.getChildCount() == 1);
        activity.findViewById(R.id.copy).performClick();  // A into itself: cp fails
        waitForAdvancingClock(() -> "复制失败".equals(Screens.doneDialog()));
        // The failed copy must leave no rows under the A/A path it would have created.
        assertTrue(rows("A/A/x.jpg").isEmpty());
    }

    @Test
    public void backToAFolderShowsItsRowsInTheOrderOfTheirCalculatedSizes() throws Exception {
        // 1100 and 2047 bytes both round down to 1 KB, so only their byte sizes can order them,
        // b.txt ahead of a.txt.
        file("P/a.txt", 1100);
        file("P/b.txt", 2047);  // both listed as 1 KB until their sizes are calculated
        // Sub holds 4 KB, so it is expected at row 0, ahead of both files.
        file("P/Sub/n.txt", 5000);
        scan();
        activity = start(MoveToActivity.class, new Intent().putExtra("root_path", root() + "/P"));
        ListView list = activity.findViewById(R.id.folder_list);
        // Waits for the calculated sizes to put b.txt at row 1, not just for three rows.
        waitForAdvancingClock(() -> list.getChildCount() == 3 && "b.txt".equals(text(list, 1, R.id.name)));
        // Opens row 0, Sub, whose one entry is n.txt.
        click(list, 0, R.id.root_layout);
        waitForAdvancingClock(() -> list.getChildCount() == 1);
        // Going back must rebuild P's list in the same size order, so the row model at position 1
        // must still be b.txt.
        activity.onBackPressed();
        waitForAdvancingClock(() -> list.getChildCount() == 3 && "b.txt".equals(text(list, 1, R.id.name)));
        assertEquals(root() + "/P/b.txt", ((FolderModel) list.getItemAtPosition(1)).getPath());
    }
}
