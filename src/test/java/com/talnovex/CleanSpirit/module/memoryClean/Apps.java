package com.talnovex.CleanSpirit.module.memoryClean;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Debug;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Installed and running apps for the memory clean tests.
 */
public class Apps {
    private static final List<ActivityManager.RunningAppProcessInfo> sProcesses = new ArrayList<>();

    /** Robolectric's activity manager does not give a process's memory: this one gives the PSS set here. */
    @Implements(ActivityManager.class)
    public static class ShadowPssActivityManager extends ShadowActivityManager {
        static final Map<Integer, Integer> PSS_KB = new HashMap<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                Integer kb = PSS_KB.get(pids[i]);
                infos[i].otherPss = kb == null ? 0 : kb;
            }
            return infos;
        }
    }

    public static void install(String packageName, String label, boolean system, boolean autoStart) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        if (autoStart) {
            info.requestedPermissions = new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED};
        }
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs a user app and runs it with the given memory. */
    public static void run(String packageName, String label, int memoryMb, boolean autoStart) {
        install(packageName, label, false, autoStart);
        run(packageName, memoryMb);
    }

    public static void run(String packageName, int memoryMb) {
        int pid = 100 + sProcesses.size();
        ShadowPssActivityManager.PSS_KB.put(pid, memoryMb * 1024);
        sProcesses.add(new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
        setProcesses();
    }

    public static void stop(String packageName) {
        for (int i = sProcesses.size() - 1; i >= 0; i--) {
            if (sProcesses.get(i).processName.equals(packageName)) {
                sProcesses.remove(i);
            }
        }
        setProcesses();
    }

    public static void reset() {
        sProcesses.clear();
        ShadowPssActivityManager.PSS_KB.clear();
    }

    /** Memory in use, in percent of the total. */
    public static void memoryInUse(int percent) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 1000L * 1024 * 1024;
        info.availMem = info.totalMem * (100 - percent) / 100;
        shadowOf(am()).setMemoryInfo(info);
    }

    private static void setProcesses() {
        shadowOf(am()).setProcesses(new ArrayList<>(sProcesses));
    }

    private static ActivityManager am() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Lets pool threads work and runs what they hand to the main thread, until done or 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
