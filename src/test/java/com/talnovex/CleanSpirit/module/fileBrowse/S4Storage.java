package com.talnovex.CleanSpirit.module.fileBrowse;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;

import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Test files on the storage and the scan's FileBean rows for them.
 */
public class S4Storage {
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

    /** Fills the scan's rows for everything on the storage. */
    public static void scan() {
        scan(new File(root()));
    }

    private static long scan(File file) {
        long size = file.length();
        File[] children = file.listFiles();
        if (children != null) {
            size = 0;
            for (File child : children) {
                size += scan(child);
            }
        }
        if (!file.getPath().equals(root())) {
            CacheDatabase.getLiteOrm().save(new FileBean(file.getPath(), file.getParent(), size / 1024));
        }
        return size;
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
