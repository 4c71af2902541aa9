package com.talnovex.CleanSpirit.module.fileBrowse;

import static com.talnovex.CleanSpirit.Screens.waitForAdvancingClock;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.flyco.dialog.entity.DialogMenuItem;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.talnovex.CleanSpirit.app.Presenter.ScanSD;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Test files on the storage, the app's scan of them, screens started for a test and what they show.
 */
public class StorageScreens {
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

    public static String root() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /** Makes root/relPath holding size bytes, with its folders. */
    public static File file(String relPath, int size) throws Exception {
        File file = new File(root(), relPath);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        return file;
    }

    /** The scan's FileBean rows of root/relPath. */
    public static List<FileBean> rows(String relPath) {
        return CacheDatabase.getLiteOrm().query(QueryBuilder.create(FileBean.class).where("_path = ?", root() + "/" + relPath));
    }

    public static boolean exists(String relPath) {
        return new File(root(), relPath).exists();
    }

    /** A fresh, not started scanner (the singleton may hold an earlier test's scan). */
    public static void resetScan() throws Exception {
        Field instance = ScanSD.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the app's storage scan and waits for it. */
    public static void scan() throws Exception {
        resetScan();
        ScanSD.getInstance().startScan();
        waitForAdvancingClock(() -> ScanSD.getInstance().isScanOver());
    }

    /** Starts a screen; destroyAll closes it after the test so it stops receiving events. */
    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        sStarted.add(controller);
        return controller.get();
    }

    public static void destroyAll() {
        for (ActivityController<?> controller : sStarted) {
            controller.pause().stop().destroy();
        }
        sStarted.clear();
    }

    public static String text(ListView list, int row, int id) {
        return ((TextView) view(list, row, id)).getText().toString();
    }

    public static View view(ListView list, int row, int id) {
        return list.getChildAt(row - list.getFirstVisiblePosition()).findViewById(id);
    }

    public static void click(ListView list, int row, int id) {
        view(list, row, id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Dialog latest() {
        return ShadowDialog.getLatestDialog();
    }

    public static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Clicks a button of the latest (AlertDialog) dialog. */
    public static void press(int which) {
        ((AlertDialog) latest()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The labels of the row menu on screen. */
    public static List<String> menu() {
        ListView menu = findList(latest().getWindow().getDecorView());
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < menu.getCount(); i++) {
            labels.add(((DialogMenuItem) menu.getItemAtPosition(i)).mOperName);
        }
        return labels;
    }

    /** Chooses an item of the row menu on screen. */
    public static void choose(String label) {
        int i = menu().indexOf(label);
        findList(latest().getWindow().getDecorView()).performItemClick(null, i, i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView list = findList(((ViewGroup) view).getChildAt(i));
            if (list != null) {
                return list;
            }
        }
        return null;
    }
}
