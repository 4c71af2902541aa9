/*
 * Reports whether the device currently has a connected network.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 功能:网络状态
 */
public class NetUtils {

    /**
     * 功能:是否已连接网络
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns false when the connectivity service is unavailable.
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo gives null when there is no active network, which also counts as
        // not connected.
        return info != null && info.isConnected();
    }
}
