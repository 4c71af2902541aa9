package com.talnovex.CleanSpirit;

import android.content.Context;

import com.talnovex.CleanSpirit.utils.SPUtils;

import standin.StandInServer;

/** The stand-in server on a free loopback port, with the app's server settings pointed at it. */
public class StandIn {

    public static StandInServer start(Context context, long quota) throws Exception {
        StandInServer server = new StandInServer(0, null, quota).start();
        SPUtils.put(context, "SERVER_URL", server.baseUrl() + "csServer/");
        SPUtils.put(context, "WX_API_URL", server.baseUrl());
        SPUtils.put(context, "CLOUD_FILE_URL", server.baseUrl() + "files/");
        return server;
    }
}
