/*
 * Robolectric tests for the file search screen. Each test creates files through StorageScreens,
 * starts the activity and sets conditions on screen: name text, type and size dialogs, and date
 * pickers. It then runs the search and reads the file names of the results. Tests cover opening
 * results, deleting them by checkbox, choose-all and gallery events, and the extra question asked
 * before an app's folder is deleted. The type, size and date filters are also tested, with their
 * no-limit values.
 */
package com.talnovex.CleanSpirit.module.search;

import static com.talnovex.CleanSpirit.Screens.waitForAdvancingClock;
import static com.talnovex.CleanSpirit.module.fileBrowse.StorageScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talnovex.CleanSpirit.R;
import com.talnovex.CleanSpirit.module.fileBrowse.StorageScreens;
import com.talnovex.CleanSpirit.model.event.DeleteSingeImageEvent;
import com.talnovex.CleanSpirit.module.image.gallery.FullScreenImageGalleryActivity;
import com.talnovex.CleanSpirit.module.search.bean.SearchBean;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * The tall screen lets all result rows be laid out as children at once, which search() waits for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h800dp")
public class SearchActivityTest {
    private SearchActivity activity;
    private ListView list;

    @After
    public void tearDown() {
        destroyAll();
    }

    private void start() {
        activity = StorageScreens.start(SearchActivity.class, null);
        list = activity.findViewById(R.id.search_list);
    }

    /** Runs the search with the conditions on screen and returns the result names, sorted. */
    private List<String> search() throws Exception {
        activity.findViewById(R.id.search_btn2).performClick();
        // The cancel button is visible while the search runs.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cancel_btn).getVisibility());
        // Waits with the clock advancing until the bottom bar shows and every result row is laid
        // out.
        waitForAdvancingClock(() -> activity.findViewById(R.id.bottom_layout).isShown() && list.getChildCount() == list.getCount());
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) {
            names.add(name(i));
        }
        // Sorted because the tests do not depend on result order.
        Collections.sort(names);
        return names;
    }

    private String name(int row) {
        return ((SearchBean) list.getItemAtPosition(row)).getFile().getName();
    }

    private void click(String name, int id) {
        // Clicks the given view in every row whose file has that name.
        for (int i = list.getCount() - 1; i >= 0; i--) {
            if (name(i).equals(name)) {
                StorageScreens.click(list, i, id);
            }
        }
    }

    /** Picks an item of the list dialog that the button opens, then its positive button. */
    private void pick(int button, int item) {
        activity.findViewById(button).performClick();
        ((AlertDialog) latest()).getListView().performItemClick(null, item, item);
        press(DialogInterface.BUTTON_POSITIVE);
    }

    /** Sets the date of a date button's picker to daysAgo before today (-1 keeps the picker's own date). */
    private void date(int button, int daysAgo) {
        activity.findViewById(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The picker is shown as a DialogFragment tagged "datePicker", which is only found after
        // the looper idles.
        DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, -daysAgo);
        // For -1 the calendar is not applied, so the picker keeps its own date.
        if (daysAgo >= 0) {
            dialog.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void searchesByNameOpensActsOnAndDeletesResults() throws Exception {
        file("docs/Report.txt", 2000);
        file("pics/report.jpg", 3000);
        file("pics/report2.jpg", 3000);
        file("other.txt", 10);
        start();
        activity.findViewById(R.id.search_btn2).performClick();
        // Searching with no name typed only shows the search tip toast.
        assertEquals(activity.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());

        ((EditText) activity.findViewById(R.id.search_file_name)).setText("REPORT");
        // Matching ignores case: "REPORT" finds Report.txt, report.jpg and report2.jpg but not
        // other.txt.
        assertEquals(Arrays.asList("Report.txt", "report.jpg", "report2.jpg"), search());
        assertEquals(View.GONE, activity.findViewById(R.id.search_progress).getVisibility());
        click("report.jpg", R.id.root_layout);
        Intent gallery = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullScreenImageGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(Arrays.asList("file://" + root() + "/pics/report.jpg"), gallery.getStringArrayListExtra("images"));

        click("Report.txt", R.id.checkbox);
        // Checking a row shows a menu of delete, share and details.
        assertEquals(Arrays.asList("删除", "分享", "详情："), menu());
        choose("删除");
        waitForAdvancingClock(() -> "删除完成".equals(message(latest())));
        assertFalse(exists("docs/Report.txt"));
        // Only the two images remain.
        assertEquals(2, list.getCount());

        // the gallery deleted an image: its row goes
        EventBus.getDefault().post(new DeleteSingeImageEvent("file://" + root() + "/pics/report2.jpg"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());

        // Choose mode, then check all, then delete on the single remaining result.
        activity.findViewById(R.id.choose_model).performClick();
        activity.findViewById(R.id.check_all).performClick();
        activity.findViewById(R.id.delete).performClick();
        waitForAdvancingClock(() -> list.getCount() == 0 && "删除完成".equals(message(latest())));
        assertFalse(exists("pics/report.jpg"));
        // other.txt never matched, so it is not deleted.
        assertTrue(exists("other.txt"));

        ((EditText) activity.findViewById(R.id.search_file_name)).setText("nothing");
        assertEquals(Collections.emptyList(), search());
        // The empty tip is added to the list's parent as its second child.
        TextView tip = (TextView) ((ViewGroup) list.getParent()).getChildAt(1);  // the inflated empty tip
        assertTrue(tip.isShown());
        assertEquals(activity.getString(R.string.no_search_result), tip.getText().toString());
    }

    @Test
    public void deletingAnAppsFolderAsksFirstAndGoesOnWhenTold() throws Exception {
        file("sina/weibo.txt", 100);
        file("asina.txt", 10);
        start();
        ((EditText) activity.findViewById(R.id.search_file_name)).setText("sina");
        // The folder sina itself is a result; weibo.txt does not match the name.
        assertEquals(Arrays.asList("asina.txt", "sina"), search());
        activity.findViewById(R.id.choose_model).performClick();
        activity.findViewById(R.id.check_all).performClick();
        activity.findViewById(R.id.delete).performClick();
        // Deleting this folder stops to ask, with a message about the app's folder.
        waitForAdvancingClock(() -> message(latest()).contains("微博的文件夹"));
        assertEquals(1, list.getCount());  // while it asks, asina.txt's row has gone from the list view
        press(DialogInterface.BUTTON_NEGATIVE);  // stop: sina and its row stay
        // Refusing skips only sina; the delete still ends with the done message.
        waitForAdvancingClock(() -> "删除完成".equals(message(latest())));
        assertEquals("sina", name(0));
        assertEquals(1, list.getCount());
        click("sina", R.id.checkbox);
        choose("删除");
        waitForAdvancingClock(() -> message(latest()).contains("微博的文件夹"));
        press(DialogInterface.BUTTON_POSITIVE);
        waitForAdvancingClock(() -> "删除完成".equals(message(latest())));
        assertFalse(exists("sina"));
    }

    @Test
    public void typeDateAndSizeBoundsWithTheirNoLimitValues() throws Exception {
        long day = 24L * 3600 * 1000;
        // a.mp3 and c.mp3 are 2 MB, but a.mp3 was modified 10 days ago; b.mp3 is 100 bytes, and
        // d.jpg is not music.
        file("a.mp3", 2 * 1024 * 1024).setLastModified(System.currentTimeMillis() - 10 * day);
        file("b.mp3", 100);
        file("c.mp3", 2 * 1024 * 1024);
        file("d.jpg", 100);
        start();
        // Item 1 of the type dialog is music.
        pick(R.id.file_type_btn, 1);  // music
        assertEquals("音乐", ((TextView) activity.findViewById(R.id.file_type_btn)).getText().toString());
        assertEquals(Arrays.asList("a.mp3", "b.mp3", "c.mp3"), search());
        pick(R.id.size_btn2, 1);  // smaller than 1MB
        assertEquals(Arrays.asList("b.mp3"), search());
        pick(R.id.size_btn2, 0);  // no limit
        // Only the 2 MB files pass a bound of bigger than 1 MB.
        pick(R.id.size_btn1, 1);  // bigger than 1MB
        assertEquals(Arrays.asList("a.mp3", "c.mp3"), search());
        date(R.id.date_btn2, 2);  // modified up to 2 days ago
        // c.mp3 was modified today, after the end date, so only a.mp3 remains.
        assertEquals(Arrays.asList("a.mp3"), search());
        date(R.id.date_btn1, -1); // from the day before the end date on
        // a.mp3, at 10 days old, is before the start date, so nothing is left.
        assertEquals(Collections.emptyList(), search());
        activity.findViewById(R.id.file_type_btn).performClick();
        press(DialogInterface.BUTTON_NEGATIVE);  // cancel clears the types, and the button says so
        assertEquals("不限", ((TextView) activity.findViewById(R.id.file_type_btn)).getText().toString());
    }
}
