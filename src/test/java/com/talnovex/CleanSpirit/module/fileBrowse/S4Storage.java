package com.talnovex.CleanSpirit.module.fileBrowse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.flyco.dialog.entity.DialogMenuItem;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test files on the storage, the app's scan of them, and screens started for a test.
 */
public class S4Storage {
    private static final List<ActivityController<?>> sStarted = new ArrayList<>();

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

    /** Runs the app's storage scan afresh (the singleton may hold an earlier test's scan) and waits for it. */
    public static void scan() throws Exception {
        Field instance = ScanSD.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        ScanSD.getInstance().startScan();
        waitFor(() -> ScanSD.getInstance().isScanOver());
    }

    /** Idles the main looper until the condition holds (pool threads run meanwhile). */
    public static void waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
        }
    }

    /** Chooses an item of the row menu on screen. */
    public static void choose(String label) {
        ListView menu = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        for (int i = 0; i < menu.getCount(); i++) {
            if (((DialogMenuItem) menu.getItemAtPosition(i)).mOperName.equals(label)) {
                menu.performItemClick(null, i, i);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError(label);
    }

    public static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
