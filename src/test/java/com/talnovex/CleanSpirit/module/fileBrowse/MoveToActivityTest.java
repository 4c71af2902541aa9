package com.talnovex.CleanSpirit.module.fileBrowse;

import static com.talnovex.CleanSpirit.module.fileBrowse.S4Storage.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.widget.Dialog.CustomProgressDialog;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class MoveToActivityTest {

    @After
    public void tearDown() {
        destroyAll();
    }

    @Test
    public void copiesIntoTheChosenFolderAndRewritesTheRows() throws Exception {
        file("A/photo/x.jpg", 3000);
        file("B/old.txt", 5000);
        scan();
        MoveToActivity activity = start(MoveToActivity.class, new Intent().putExtra("copy_path", root() + "/A/photo"));
        ListView list = activity.findViewById(R.id.folder_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("B", text(list, 0, R.id.name));
        click(list, 0, R.id.root_layout);
        waitFor(() -> list.getChildCount() == 1 && "/B".equals(activity.getSupportActionBar().getTitle()));

        activity.findViewById(R.id.copy).performClick();
        // The copy dialog's simulated progress thread stops only at exactly 100; under the test clock its
        // sleeps take no time and it would run past 100 for ever, so it is stopped before the looper runs.
        Field builder = MoveToActivity.class.getDeclaredField("builder");
        builder.setAccessible(true);
        ((CustomProgressDialog.Builder) builder.get(activity)).setCurrent(100);
        Thread.sleep(100);
        waitFor(() -> latest().findViewById(R.id.dialog_message) != null
                && "复制成功".equals(((TextView) latest().findViewById(R.id.dialog_message)).getText().toString()));
        Dialog done = latest();
        assertEquals(2, list.getCount());
        assertTrue(exists("B/photo/x.jpg"));
        // the copied entries' rows under their new paths, the source's rows kept, B grown by the copy's 2 KB
        assertEquals(root() + "/B/photo", rows("B/photo").get(0).getPath());
        assertEquals(2, rows("B/photo/x.jpg").get(0).getSize());
        assertEquals(1, rows("A/photo/x.jpg").size());
        assertEquals(4 + 2, rows("B").get(0).getSize());
        done.findViewById(R.id.dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
