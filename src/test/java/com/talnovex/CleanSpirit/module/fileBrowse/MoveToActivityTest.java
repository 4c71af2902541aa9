package com.talnovex.CleanSpirit.module.fileBrowse;

import static com.talnovex.CleanSpirit.module.fileBrowse.S4Storage.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MoveToActivityTest {

    @After
    public void tearDown() {
        S4Storage.destroyAll();
    }

    private static List<FileBean> rows(String relPath) {
        return CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", S4Storage.root() + "/" + relPath));
    }

    @Test
    public void copiesIntoTheChosenFolderAndRewritesTheRows() throws Exception {
        S4Storage.file("A/photo/x.jpg", 3000);
        S4Storage.file("B/old.txt", 5000);
        S4Storage.scan();
        Intent intent = new Intent().putExtra("copy_path", S4Storage.root() + "/A/photo");
        final MoveToActivity activity = S4Storage.start(MoveToActivity.class, intent);
        final ListView list = activity.findViewById(R.id.folder_list);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("B", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).findViewById(R.id.root_layout).performClick();
        waitFor(() -> list.getChildCount() == 1 && "/B".equals(activity.getSupportActionBar().getTitle()));

        activity.findViewById(R.id.copy).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message) != null
                && "复制成功".equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString()));
        Dialog done = ShadowDialog.getLatestDialog();
        assertEquals(2, list.getCount());
        assertTrue(new File(S4Storage.root(), "B/photo/x.jpg").exists());
        // the copied entries' rows under their new paths, the source's rows kept, B and its parent grown by 2 KB
        assertEquals(S4Storage.root() + "/B/photo", rows("B/photo").get(0).getPath());
        assertEquals(2, rows("B/photo/x.jpg").get(0).getSize());
        assertEquals(1, rows("A/photo/x.jpg").size());
        assertEquals(4 + 2, rows("B").get(0).getSize());
        done.findViewById(R.id.dialog_positive).performClick();
        assertTrue(activity.isFinishing());
    }
}
