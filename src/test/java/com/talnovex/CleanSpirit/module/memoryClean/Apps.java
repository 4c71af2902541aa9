/*
 * Fakes installed and running apps for the memory-clean screen tests. Packages go into
 * Robolectric's package manager. Running processes live in a static list, and their memory lives
 * in a pid-to-KB map. Each change is pushed into the shadow ActivityManager, and
 * ShadowPssActivityManager reads the map back as process memory. Since the state is static, tests
 * call reset() first. The waiting helpers sleep and drain the main looper so that background work
 * and its callbacks finish before the asserts.
 */
package com.talnovex.CleanSpirit.module.memoryClean;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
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

/** Installed and running apps, and waiting for the app's threads, for the screen tests. */
public class Apps {
    /**
     * Processes in the order run() added them; each change hands the shadow a copy, so later edits
     * here do not alter what it already holds.
     */
    private static final List<RunningAppProcessInfo> PROCESSES = new ArrayList<>();
    /**
     * Memory per pid in KB. stop() leaves entries here, so the next pid (100 plus this map's size)
     * is not reused before reset(): after three runs and a stop, the next pid is 103.
     */
    private static final Map<Integer, Integer> PSS_KB = new HashMap<>();

    /** Robolectric gives no process memory: this gives the PSS set by run(). */
    @Implements(ActivityManager.class)
    public static class ShadowPssActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            // One MemoryInfo per requested pid, in the same order. The whole figure goes into
            // otherPss, and a pid that run() never gave reports 0; 200 MB becomes 204800.
            Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                infos[i] = new Debug.MemoryInfo();
                infos[i].otherPss = PSS_KB.containsKey(pids[i]) ? PSS_KB.get(pids[i]) : 0;
            }
            return infos;
        }
    }

    /**
     * The label is a fixed non-localized label. system sets FLAG_SYSTEM. autoStart makes the
     * package request RECEIVE_BOOT_COMPLETED; otherwise it requests no permissions.
     */
    public static void install(String packageName, String label, boolean system, boolean autoStart) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        info.requestedPermissions = autoStart ? new String[]{Manifest.permission.RECEIVE_BOOT_COMPLETED} : null;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Installs a user app and runs it with the given memory. */
    public static void run(String packageName, int memoryMb, boolean autoStart) {
        // The label is the upper-cased package name, so com.a shows as COM.A, the text the
        // floating window test expects.
        install(packageName, packageName.toUpperCase(), false, autoStart);
        run(packageName, memoryMb);
    }

    /**
     * Needs the package installed for it to be recognised. The process name and its only package
     * are both packageName, which stop() matches on.
     */
    public static void run(String packageName, int memoryMb) {
        int pid = 100 + PSS_KB.size();
        PSS_KB.put(pid, memoryMb * 1024);
        PROCESSES.add(new RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
        shadowOf(am()).setProcesses(new ArrayList<>(PROCESSES));
    }

    /**
     * Removes every process with this name but keeps its PSS entry, so pids stay unique.
     */
    public static void stop(String packageName) {
        PROCESSES.removeIf(p -> p.processName.equals(packageName));
        shadowOf(am()).setProcesses(new ArrayList<>(PROCESSES));
    }

    /**
     * Both collections are static and shared by all tests in the JVM, so call this before each
     * test.
     */
    public static void reset() {
        PROCESSES.clear();
        PSS_KB.clear();
    }

    /**
     * Takes a percentage: totalMem is 1000 and availMem drops 10 per point, so memoryInUse(95)
     * leaves availMem 50, which is 95 % in use.
     */
    public static void memoryInUse(int memoryInUse) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = 1000;
        info.availMem = 1000 - memoryInUse * 10;
        shadowOf(am()).setMemoryInfo(info);
    }

    private static ActivityManager am() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** Lets pool threads work and runs what they hand to the main thread, until done or 10 s. */
    public static void waitFor(Callable<Boolean> done) throws Exception {
        // On timeout it returns without failing, and the caller's asserts then report the failure.
        long end = System.currentTimeMillis() + 10000;
        // A do-while: even when done is already true, one sleep and idle still run, so a condition
        // of true runs exactly one round.
        do {
            // The sleep gives background threads time, and idle() then runs what they posted to
            // the main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        } while (!done.call() && System.currentTimeMillis() < end);
    }

    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started screen, waiting for it. */
    public static Intent awaitStarted() throws Exception {
        // Peeks, so the intent stays queued for nextStarted() to take.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return nextStarted();
    }

    /** The package of the next started app-details page. */
    public static String nextDetails() {
        Intent intent = nextStarted();
        // Fails the test when the next screen is not the system app-details page.
        if (!"com.android.settings.applications.InstalledAppDetails".equals(intent.getComponent().getClassName())) {
            throw new AssertionError("not a details page: " + intent);
        }
        // For data package:com.a this returns com.a.
        return intent.getData().getSchemeSpecificPart();
    }
}
