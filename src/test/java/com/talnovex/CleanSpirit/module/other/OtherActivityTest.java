/*
 * Robolectric tests for the screen that lists scanned documents. Each test writes files directly
 * under the external storage root and saves a matching scan-table row for each one. It then starts
 * the activity and waits for loading to finish. Rows of the list view are read back as either a
 * group header or a file name. The tests cover grouping by document kind, choosing and deleting a
 * file, opening and sharing a file, and the tip shown when there are no documents.
 */
package com.talnovex.CleanSpirit.module.other;

import static com.talnovex.CleanSpirit.Screens.doneDialog;
import static com.talnovex.CleanSpirit.Screens.file;
import static com.talnovex.CleanSpirit.Screens.idle;
import static com.talnovex.CleanSpirit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.Screens;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OtherActivityTest {
    /**
     * External storage root, set before each test; every test file is created directly under it.
     */
    private String mRoot;

    @Before
    public void setUp() {
        mRoot = Environment.getExternalStorageDirectory().getPath();
    }

    @Test
    public void documentsAreGroupedByKindUnderHeaders() throws Exception {
        // song.mp3 is not a document, so it must get no group of its own.
        scanned("b.docx", "a.doc", "c.pdf", "d.txt", "e.xls", "song.mp3");
        // This table row has no file on disk, and the expected rows leave gone.pdf out.
        CacheDatabase.getLiteOrm().save(new MediaFileBean(mRoot + "/gone.pdf", FileUtils.getFileType("gone.pdf").ordinal(), 10));

        OtherActivity activity = start();

        // Groups come in the order Word, Excel, PDF, text rather than the order in which the files
        // were scanned; the number in each header counts that group's children.
        assertEquals("[Word文档（2）, b.docx, a.doc, Excel表格（1）, e.xls, PDF文档（1）, c.pdf, 文本文件（1）, d.txt]",
                rows(activity).toString());
    }

    @Test
    public void longPressChoosesAndDeleteRemovesTheFileAndItsEmptiedGroup() throws Exception {
        scanned("a.doc", "c.pdf");
        OtherActivity activity = start();
        // Positions are 0 Word header, 1 a.doc, 2 PDF header, 3 c.pdf, so this long-presses c.pdf.
        row(activity, 3).findViewById(R.id.other_child_layout).performLongClick();
        // Run pending main-looper work so the toolbar menu has been updated before it is read.
        idle();
        View delete = actionView(activity, R.id.delete);
        assertTrue(toolbar(activity).getMenu().findItem(R.id.delete).isVisible());

        delete.performClick();
        // The delete finishes asynchronously, so poll until the done dialog appears.
        waitFor(() -> doneDialog() != null);

        assertEquals(activity.getString(R.string.delete_other_ok), doneDialog());
        assertFalse(new File(mRoot + "/c.pdf").exists());
        // The PDF group lost its only child, so its header row goes as well.
        assertEquals("[Word文档（1）, a.doc]", rows(activity).toString());
        // Only the table row for a.doc remains.
        assertEquals(1, CacheDatabase.getLiteOrm().query(MediaFileBean.class).size());
    }

    @Test
    public void aTapOpensAndShareSendsTheOneChosenDocument() throws Exception {
        scanned("a.doc", "c.pdf");
        OtherActivity activity = start();
        // Outside choose mode, a tap on row 1 (a.doc) opens the file with ACTION_VIEW.
        row(activity, 1).findViewById(R.id.other_child_layout).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertTrue(open.getData().toString().endsWith("/a.doc"));

        // Once choose mode is on, the same tap selects a.doc instead of opening it, and share
        // wraps the send intent in a chooser.
        actionView(activity, R.id.choose).performClick();
        row(activity, 1).findViewById(R.id.other_child_layout).performClick();
        actionView(activity, R.id.share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a.doc"));
    }

    @Test
    public void noDocumentsShowTheTip() throws Exception {
        scanned("song.mp3");
        // Waits on the tip text instead of going through start().
        OtherActivity activity = Robolectric.buildActivity(OtherActivity.class).setup().get();
        TextView tip = activity.findViewById(R.id.scan_other_num);
        waitFor(() -> activity.getString(R.string.no_other_tip).equals(tip.getText().toString()));
        assertEquals(View.VISIBLE, tip.getVisibility());
    }

    private OtherActivity start() throws Exception {
        OtherActivity activity = Robolectric.buildActivity(OtherActivity.class).setup().get();
        // Loading completes off the main thread; poll until the loading view is GONE.
        waitFor(() -> activity.findViewById(R.id.other_loading).getVisibility() == View.GONE);
        return activity;
    }

    private static Toolbar toolbar(OtherActivity activity) {
        return activity.findViewById(R.id.toolbar);
    }

    private static View actionView(OtherActivity activity, int id) {
        // Idle first so that pending menu work runs before the item is looked up.
        idle();
        return toolbar(activity).getMenu().findItem(id).getActionView();
    }

    private static View row(OtherActivity activity, int position) {
        return Screens.row((ListView) activity.findViewById(R.id.other_list_view), position);
    }

    /**
     * 功能:组名行和子项行的文字(子项是文件名)
     */
    private static List<String> rows(OtherActivity activity) {
        ListAdapter adapter = ((ListView) activity.findViewById(R.id.other_list_view)).getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = row(activity, i);
            TextView header = row.findViewById(R.id.other_group_name);
            // Header rows have other_group_name; child rows fall back to other_name.
            rows.add((header != null ? header : (TextView) row.findViewById(R.id.other_name)).getText().toString());
        }
        return rows;
    }

    /**
     * 功能:磁盘上的文件和它在扫描表里的行，如 ScanSD 所记
     */
    private void scanned(String... names) throws IOException {
        for (String name : names) {
            String path = mRoot + "/" + name;
            // Each file is 2048 bytes, and its table row records the same size and the type
            // ordinal for its path.
            file(path, 2048);
            CacheDatabase.getLiteOrm().save(new MediaFileBean(path, FileUtils.getFileType(path).ordinal(), 2048));
        }
    }
}
