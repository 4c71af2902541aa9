/*
 * Helpers for Robolectric UI tests: they run the paused main looper, poll for background results,
 * write sized files and read lists and dialogs. Results from other threads reach the UI through
 * the main looper, so both wait helpers drain it before every check. The row helpers bind rows
 * through the list's adapter instead of reading the children shown on screen.
 */
package com.talnovex.CleanSpirit;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * 功能:界面测试共用：跑主线程、等线程池的工作、造文件、读完成对话框、读列表的行、找对话框里的文字
 */
public class Screens {

    public static void idle() {
        // Runs the main-looper tasks that are due now, without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * 功能:等线程池里的工作做完(结果经主线程到达)，最多10秒
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            idle();
            if (condition.call()) {
                return;
            }
            // The timeout is checked after the condition, so a condition met on the last round
            // still passes. Past 10 seconds the test fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            // The real sleep gives background threads time to finish and post their results.
            Thread.sleep(20);
        }
    }

    /**
     * 功能:同waitFor，但每轮把主线程的时钟往前推20毫秒(布局、延迟的消息才会执行)，最多10秒
     */
    public static void waitForAdvancingClock(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Unlike idle(), this moves the looper clock forward 20 ms each round and runs
            // whatever comes due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    public static void file(String path, int size) throws IOException {
        // Creates missing parent folders, then writes size zero bytes, replacing any earlier file.
        // The path must have a parent folder.
        new File(path).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[size]);
        }
    }

    /**
     * 功能:正在显示的完成对话框(BaseActivity.loadingOver)的文字，没有时为null
     */
    public static String doneDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null unless the latest dialog is showing and has a dialog_message view, so other
        // dialogs read as none.
        if (dialog == null || !dialog.isShowing() || dialog.findViewById(R.id.dialog_message) == null) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString();
    }

    /** The row at position, bound by the list's adapter, as the list would show it. */
    public static View row(ListView list, int position) {
        // A null convertView binds a new view on each call, separate from the list's on-screen
        // children.
        return list.getAdapter().getView(position, null, list);
    }

    public static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Position of the first row whose TextView id shows text, or -1. */
    public static int find(ListView list, int id, String text) {
        // Binds each row in turn and compares the text exactly. A list without an adapter gives
        // -1.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            if (text(row(list, i), id).equals(text)) {
                return i;
            }
        }
        return -1;
    }

    public static void tap(ListView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    public static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    /** Whether the latest dialog is showing a text view with this text. */
    public static boolean dialogShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), text);
    }

    /** Clicks the latest dialog's button that shows this text. */
    public static void clickDialogButton(String text) {
        View button = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
        button.performClick();
        // Idling afterwards runs what the click posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasText(View view, String text) {
        return find(view, text) != null;
    }

    private static View find(View view, String text) {
        // Depth-first search: a view is checked before its children, and children in index order.
        // Buttons match too, since Button extends TextView; with no match, the caller's
        // performClick throws.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
