/*
 * Downloads a file from a URL into a local path on the calling thread, optionally posting
 * percentage events on EventBus while it reads.
 */
package com.talnovex.CleanSpirit.utils;

import com.talnovex.CleanSpirit.module.update.model.DownloadProgressEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * 功能:把云端文件下载（恢复）到本地路径
 */
public class ResetFileUitls {
    private static final String TAG = "WClean - ResetFileUitls";

    /**
     * 功能:同步下载
     *
     * @param url          文件地址
     * @param localPath    保存到的本地路径
     * @param postProgress 是否发送 DownloadProgressEvent（0-100）
     * 失败时不留下半个文件
     */
    public static void download(String url, String localPath, boolean postProgress) {
        File file = new File(localPath);
        HttpURLConnection conn = null;
        try {
            URL u = new URL(url);
            // Rebuilding through the multi-argument URI constructor percent-encodes characters
            // that are illegal in a URL, such as spaces or Chinese text in the path or query, and
            // drops any fragment.
            u = new URI(u.getProtocol(), u.getUserInfo(), u.getHost(), u.getPort(), u.getPath(), u.getQuery(), null).toURL();
            conn = (HttpURLConnection) u.openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(30000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                WLog.d(TAG, "download " + url + " : HTTP " + conn.getResponseCode());
                // On a non-200 reply the method returns without creating or deleting the file.
                return;
            }
            // getContentLength is -1 when the length is unknown; progress then stays 0.
            long total = conn.getContentLength();
            if (file.getParentFile() != null) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                long done = 0;
                int lastProgress = -1;
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Example: with a 200000-byte body, the first 8192-byte chunk gives 4.
                    int progress = total > 0 ? (int) (done * 100 / total) : 0;
                    // An event is posted only when the whole percentage changes, so at most one
                    // event goes out per step from 0 to 100.
                    if (postProgress && progress != lastProgress) {
                        lastProgress = progress;
                        EventBus.getDefault().post(new DownloadProgressEvent(progress));
                    }
                }
            } finally {
                out.close();
                in.close();
            }
        } catch (Exception e) {
            WLog.d(TAG, "download " + url + " : " + e);
            // Any exception, including a bad URL, removes localPath. The method itself returns
            // normally either way.
            file.delete();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
