/*
 * Builds one Tencent COS client and caches it together with the host taken from the CLOUD_FILE_URL
 * setting.
 */
package com.talnovex.CleanSpirit.config;

import android.content.Context;

import com.talnovex.CleanSpirit.utils.SPUtils;
import com.tencent.cos.xml.CosXmlService;
import com.tencent.cos.xml.CosXmlServiceConfig;

/**
 * 功能:腾讯云 COS 服务配置；存储地址取设置 CLOUD_FILE_URL
 */
public class QServiceCfg {
    public static final String BUCKET = "backup-cloud";

    private static QServiceCfg sInstance;

    public CosXmlService cosXmlService;

    private final String mHost;

    /**
     * Uses the application context, so the cached client holds no Activity.
     */
    private QServiceCfg(Context context, String host) {
        mHost = host;
        CosXmlServiceConfig config = new CosXmlServiceConfig.Builder().setHost(host).builder();
        cosXmlService = new CosXmlService(context.getApplicationContext(), config);
    }

    /**
     * 功能:取 COS 服务；存储地址设置改变后重新创建
     */
    public static synchronized QServiceCfg instance(Context context) {
        // The setting is read on every call. If it differs from the cached host, a new client
        // replaces the old one, but instances fetched earlier keep the old client.
        String host = (String) SPUtils.get(context, "CLOUD_FILE_URL", "http://cloud-files.example/");
        if (sInstance == null || !sInstance.mHost.equals(host)) {
            sInstance = new QServiceCfg(context, host);
        }
        return sInstance;
    }
}
