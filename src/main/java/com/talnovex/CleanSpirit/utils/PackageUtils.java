/*
 * Lists the installed packages through a lazily created singleton that holds no state of its own,
 * using the application context.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.pm.PackageInfo;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;

import java.util.List;

/**
 * 功能:已安装应用的信息
 */
public class PackageUtils {
    private static PackageUtils instance;

    private PackageUtils() {
    }

    public static synchronized PackageUtils getInstance() {
        if (instance == null) {
            instance = new PackageUtils();
        }
        return instance;
    }

    /**
     * 功能:已安装的全部应用的包信息
     */
    public List<PackageInfo> getPackageInfo() {
        // Flag 0 asks only for the basic package fields, without activities, permissions or other
        // extra parts.
        return WeChatCacheApplication.getContext().getPackageManager().getInstalledPackages(0);
    }
}
