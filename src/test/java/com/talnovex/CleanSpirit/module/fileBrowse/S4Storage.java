package com.talnovex.CleanSpirit.module.fileBrowse;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.talnovex.CleanSpirit.app.Presenter.ScanSD;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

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
}
