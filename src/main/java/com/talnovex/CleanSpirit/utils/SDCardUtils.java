package com.talnovex.CleanSpirit.utils;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.content.ContextCompat;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.model.bean.APPPath;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 功能:存储卡的路径、容量，文件夹所属的应用，保存到相册
 */
public class SDCardUtils {
    private static final String TAG = "WClean - SDCardUtils";
    // 文件夹包含的文件种类，按位组合
    public static final int IMAGE = 1;
    public static final int VIDEO = 1 << 1;
    public static final int MUSIC = 1 << 2;
    public static final int DOC = 1 << 3;

    // 文件夹与应用的对应表
    private static final String APP_PATH_FILE = "app_path.txt";
    public static List<APPPath> appPathList = loadAppPaths();

    /**
     * 功能:内部存储的根目录，末尾没有 "/"
     */
    public static String getSDCardPath() {
        return noEndSlash(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * 功能:外置存储卡的根目录，末尾没有 "/"；没有外置卡时返回 null
     */
    public static String getExtSDCardPath() {
        Context context = WeChatCacheApplication.getContext();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // 第一个是内部存储，其余的是可移除的卡：/storage/XXXX-XXXX/Android/data/<包名>/files
        for (int i = 1; i < dirs.length; i++) {
            if (dirs[i] == null) {
                continue;
            }
            String path = dirs[i].getAbsolutePath();
            int index = path.indexOf("/Android/data/");
            if (index > 0) {
                return path.substring(0, index);
            }
        }
        return null;
    }

    public static boolean hasExtSdPath() {
        return getExtSDCardPath() != null;
    }

    /**
     * 功能:文件是否在外置存储卡上
     */
    public static boolean isExtSDCarFile(String path) {
        String ext = getExtSDCardPath();
        return ext != null && path != null && (path.equals(ext) || path.startsWith(ext + "/"));
    }

    /**
     * 功能:内部存储的总容量，字节
     */
    public static long getAllSize() {
        StatFs stat = new StatFs(getSDCardPath());
        return (long) stat.getBlockCount() * stat.getBlockSize();
    }

    /**
     * 功能:内部存储的可用空间，字节
     */
    public static long getAvailableSize() {
        StatFs stat = new StatFs(getSDCardPath());
        return (long) stat.getAvailableBlocks() * stat.getBlockSize();
    }

    /**
     * 功能:相对根目录的文件夹（如 "tencent/MicroMsg"，不分大小写）对应的应用，没有时返回空表
     */
    public static List<APPPath> getAppPathByPath(String path) {
        List<APPPath> list = new ArrayList<>();
        for (APPPath appPath : appPathList) {
            if (appPath.getPath().equalsIgnoreCase(path)) {
                list.add(appPath);
            }
        }
        return list;
    }

    /**
     * 功能:把图片复制到相册（DCIM/Camera），返回新路径；失败时返回 null
     */
    public static String copyMediaToGallery(String path) {
        return copyToGallery(path);
    }

    /**
     * 功能:把视频复制到相册（DCIM/Camera），返回新路径；失败时返回 null
     */
    public static String copyVideoToGallery(String path) {
        return copyToGallery(path);
    }

    private static String copyToGallery(String path) {
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        String name = new File(path).getName();
        File target = new File(camera, name);
        if (target.exists()) {
            target = new File(camera, System.currentTimeMillis() + "_" + name);
        }
        return FileUtils.copyFile(path, target.getPath()) ? target.getPath() : null;
    }

    /**
     * 每行一个文件夹：相对路径|包名,包名|名称,名称|描述；# 开头的是注释
     */
    private static List<APPPath> loadAppPaths() {
        List<APPPath> list = new ArrayList<>();
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    WeChatCacheApplication.getContext().getAssets().open(APP_PATH_FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.split("\\|", -1);
                    if (parts.length == 4) {
                        list.add(new APPPath(parts[0], parts[1], parts[2], parts[3]));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            WLog.d(TAG, "read " + APP_PATH_FILE + " fail: " + e.getMessage());
        }
        return list;
    }

    private static String noEndSlash(String path) {
        while (path.length() > 1 && path.endsWith("/")) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }
}
