/*
 * Reads running user apps and their memory use, then hands the results to a BackAppView.
 * initSafeAppList loads whitelisted packages from the database into a set that readBackApps
 * consults, so it must run before getBackApps for the white flags to be set. getBackApps does the
 * ActivityManager and PackageManager work on a pool thread and stores the memory usage percentage.
 * Back on the main thread it picks out the suggested apps. isPackageRunning is static so
 * SuggestPresenter can share it, and the accessibility check only reads system settings.
 */
package com.talnovex.CleanSpirit.module.memoryClean.persenter;

import android.Manifest;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.talnovex.CleanSpirit.module.memoryClean.BackAppView;
import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;
import com.talnovex.CleanSpirit.module.memoryClean.model.MyAccessibilityService;
import com.talnovex.CleanSpirit.module.setting.bean.WhiteAppBean;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:读取后台运行的应用及其内存，加速白名单，运行状态与辅助功能开关
 */
public class BackAppPresenter {
    private static final String TAG = "WClean - BackAppPresenter";

    private BackAppView mView;
    private Context mContext;
    /**
     * 加速白名单中的包名
     */
    private Set<String> mSafeApps = new HashSet<>();

    /**
     * All later system queries in getBackApps and readBackApps use this stored context.
     */
    public BackAppPresenter(BackAppView view, Context context) {
        mView = view;
        mContext = context;
    }

    /**
     * 功能:读取加速白名单，白名单中的应用默认不勾选
     */
    public void initSafeAppList(Context context) {
        // A fresh set is built and then swapped in whole, so duplicate rows collapse and removed
        // entries disappear. A null query result leaves the set empty, and then no app is marked
        // white.
        Set<String> safeApps = new HashSet<>();
        List<WhiteAppBean> list = CacheDatabase.getLiteOrm().query(WhiteAppBean.class);
        if (list != null) {
            for (WhiteAppBean bean : list) {
                safeApps.add(bean.getPackeName());
            }
        }
        mSafeApps = safeApps;
    }

    /**
     * 功能:在线程池中读取后台应用，回到主线程后先更新列表，再报告建议处理的应用。
     * 同时把内存使用百分比存入memory_progress
     */
    public void getBackApps(final Context context) {
        // subscribeOn moves the memory and package reads onto a ThreadPoolUtils thread. observeOn
        // returns the result to the main thread, where views may be touched.
        Observable.create(new Observable.OnSubscribe<ArrayList<BackAppBean>>() {
            @Override
            public void call(Subscriber<? super ArrayList<BackAppBean>> subscriber) {
                ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
                ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                am.getMemoryInfo(memoryInfo);
                // The guard skips division by zero. Multiplying before dividing keeps precision:
                // with 4 GB total and 1 GB available, 3 GB * 100 / 4 GB stores 75.
                if (memoryInfo.totalMem > 0) {
                    int progress = (int) ((memoryInfo.totalMem - memoryInfo.availMem) * 100 / memoryInfo.totalMem);
                    SPUtils.put(mContext, "memory_progress", progress);
                }

                // Only one list is emitted, so the main-thread action runs once per getBackApps
                // call.
                subscriber.onNext(readBackApps(am));
            }
        }).subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<BackAppBean>>() {
                    @Override
                    public void call(ArrayList<BackAppBean> list) {
                        // The default threshold is 80 * 1024 * 1024 = 83,886,080 bytes. The cast
                        // to Long needs the stored value, if any, to be a long.
                        long bigSize = (Long) SPUtils.get(mContext, "big_memory_app_size", (long) 80 * 1024 * 1024);
                        // suggest is a separate list, but it holds the same bean instances as the
                        // full list.
                        ArrayList<BackAppBean> suggest = new ArrayList<>();
                        for (BackAppBean bean : list) {
                            // A whitelisted app is never suggested. Otherwise an app qualifies if
                            // it starts at boot or exceeds the threshold: a 90 MB app qualifies,
                            // and so does a 10 MB app with the boot permission.
                            if (!bean.isWhite() && (bean.isMaliceApp() || bean.getSize() > bigSize)) {
                                suggest.add(bean);
                            }
                        }
                        // The full list always goes to the view before the suggestions, so the
                        // view can rely on this order.
                        mView.updateListVew(list);
                        mView.discoverMaliceApps(suggest);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged; the view gets no callback in that case.
                        WLog.d(TAG, throwable.getMessage());
                    }
                });
    }

    /**
     * 功能:正在运行的用户应用，一个包一行，内存为其各进程之和
     */
    private ArrayList<BackAppBean> readBackApps(ActivityManager am) {
        PackageManager pm = mContext.getPackageManager();
        // LinkedHashMap keeps packages in the order they are first seen, so the result is not
        // sorted by size.
        Map<String, Long> sizes = new LinkedHashMap<>();
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                long size = 0;
                android.os.Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{process.pid});
                if (infos != null && infos.length > 0 && infos[0] != null) {
                    // getTotalPss is in kilobytes, so 20,480 KB becomes 20,971,520 bytes. If no
                    // memory info comes back, the process counts as 0.
                    size = infos[0].getTotalPss() * 1024L;
                }
                for (String packageName : getPackages(process)) {
                    Long old = sizes.get(packageName);
                    // A package with several processes gets the sum of their sizes. A process
                    // listing several packages adds its full size to each of them.
                    sizes.put(packageName, (old == null ? 0 : old) + size);
                }
            }
        }

        ArrayList<BackAppBean> list = new ArrayList<>();
        for (Map.Entry<String, Long> entry : sizes.entrySet()) {
            String packageName = entry.getKey();
            // This app leaves itself out of its own list.
            if (packageName.equals(mContext.getPackageName())) {
                continue;
            }
            PackageInfo info;
            try {
                info = pm.getPackageInfo(packageName, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed between listing and lookup is skipped.
                continue;
            }
            // Apps flagged FLAG_SYSTEM, and packages without an ApplicationInfo, are left out, so
            // only user apps remain.
            if (info.applicationInfo == null || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            // 申请了开机广播权限的即开机自启
            boolean malice = info.requestedPermissions != null
                    && Arrays.asList(info.requestedPermissions).contains(Manifest.permission.RECEIVE_BOOT_COMPLETED);
            String name = String.valueOf(pm.getApplicationLabel(info.applicationInfo));
            // Icons are cached as <package>.png in the app's files directory. An existing file is
            // reused, so each package's icon is drawn only once, and the adapters load it from
            // this path.
            String iconPath = mContext.getFilesDir() + "/" + packageName + ".png";
            if (!new File(iconPath).exists()) {
                saveIcon(info.applicationInfo.loadIcon(pm), iconPath);
            }
            // The white flag comes from mSafeApps at read time, so a later whitelist change does
            // not touch beans already built.
            list.add(new BackAppBean(name, packageName, iconPath, entry.getValue(),
                    mSafeApps.contains(packageName), malice));
        }
        return list;
    }

    /**
     * Prefers the process's package list. Without one, it falls back to the process name and cuts
     * any suffix after the first colon.
     */
    private static List<String> getPackages(ActivityManager.RunningAppProcessInfo process) {
        if (process.pkgList != null && process.pkgList.length > 0) {
            return Arrays.asList(process.pkgList);
        }
        // 进程名如 com.xx.app:push
        String name = process.processName == null ? "" : process.processName;
        int index = name.indexOf(':');
        // "com.xx.app:push" gives "com.xx.app". A name that starts with a colon, index 0, is kept
        // whole, and a null name becomes "".
        return Arrays.asList(index > 0 ? name.substring(0, index) : name);
    }

    private void saveIcon(Drawable icon, String path) {
        if (icon == null) {
            return;
        }
        // A drawable without an intrinsic size reports 0 or less, so it is drawn at 96 by 96
        // pixels.
        int w = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : 96;
        int h = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : 96;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        icon.setBounds(0, 0, w, h);
        icon.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // The bitmap is written as a PNG. A write failure is only logged and leaves no usable
            // file, so the next read tries again.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            WLog.d(TAG, e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 功能:应用是否仍有进程在运行
     */
    public boolean checkPackageIsRunning(Context context, String packageName) {
        return isPackageRunning(context, packageName);
    }

    /**
     * Uses the same package matching as readBackApps, so a package counts as running while any of
     * its processes appears in the running list.
     */
    public static boolean isPackageRunning(Context context, String packageName) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (getPackages(process).contains(packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 功能:本应用的辅助功能服务是否已在系统设置中开启
     */
    public boolean isAccessibilitySettingsOn(Context context) {
        // ACCESSIBILITY_ENABLED must be exactly 1. A missing setting reads as 0, which means off.
        int enabled = Settings.Secure.getInt(context.getContentResolver(),
                Settings.Secure.ACCESSIBILITY_ENABLED, 0);
        if (enabled != 1) {
            return false;
        }
        String services = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
        if (TextUtils.isEmpty(services)) {
            return false;
        }
        // Entries in the enabled list are colon-separated "package/class" names. They are compared
        // case-insensitively with this app's package plus the canonical name of
        // MyAccessibilityService.
        String service = context.getPackageName() + "/" + MyAccessibilityService.class.getCanonicalName();
        TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(':');
        splitter.setString(services);
        while (splitter.hasNext()) {
            if (splitter.next().equalsIgnoreCase(service)) {
                return true;
            }
        }
        return false;
    }
}
