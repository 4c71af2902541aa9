/*
 * Classifies files by their extension, copies files, and moves images into a trash folder in the
 * app's private storage. moveImgToTrash copies with copyFile and records the trash copy in the
 * database; deleting the original is left to the caller.
 */
package com.talnovex.CleanSpirit.utils;

import android.content.Context;

import com.talnovex.CleanSpirit.module.RecycleBin.bean.DeleteImgRecord;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 功能:文件类型、复制文件、把图片移到回收站
 */
public class FileUtils {
    private static final String TAG = "WClean - FileUtils";
    // 回收站文件夹，在应用的私有目录里
    private static final String TRASH = "trash";

    /**
     * Entries are lowercase, and extensions are lowered before being looked up.
     */
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv",
            "rmvb", "rm", "mpg", "mpeg", "m4v", "ts", "webm");
    private static final List<String> MUSIC = Arrays.asList("mp3", "wav", "wma", "aac", "flac", "ogg", "m4a",
            "amr", "ape", "mid");
    private static final List<String> WORD = Arrays.asList("doc", "docx", "wps");
    private static final List<String> XLS = Arrays.asList("xls", "xlsx");
    private static final List<String> PPT = Arrays.asList("ppt", "pptx");

    public static FileType getFileType(String path) {
        return getFileType(new File(path));
    }

    /**
     * 功能:文件夹是 FOLDER，文件按扩展名判断，不认识的是 OTHER
     */
    public static FileType getFileType(File file) {
        // Folders are checked first, so a folder named "pics.jpg" is still FOLDER.
        if (file.isDirectory()) {
            return FileType.FOLDER;
        }
        String name = file.getName();
        // The text after the last dot is used: "a.tar.gz" gives "gz", ".png" is IMAGE, and "note."
        // gives "" and so OTHER.
        int dot = name.lastIndexOf('.');
        if (dot < 0) {
            return FileType.OTHER;
        }
        // Locale.US keeps the lowering independent of the device language, so "PHOTO.JPG" matches
        // "jpg".
        String ext = name.substring(dot + 1).toLowerCase(Locale.US);
        if (IMAGE.contains(ext)) {
            return FileType.IMAGE;
        } else if (VIDEO.contains(ext)) {
            return FileType.VIDEO;
        } else if (MUSIC.contains(ext)) {
            return FileType.MUSIC;
        } else if (WORD.contains(ext)) {
            return FileType.WORD;
        } else if (XLS.contains(ext)) {
            return FileType.XLS;
        } else if (ext.equals("pdf")) {
            return FileType.PDF;
        } else if (PPT.contains(ext)) {
            return FileType.PPT;
        } else if (ext.equals("txt")) {
            return FileType.TXT;
        } else if (ext.equals("apk")) {
            return FileType.APK;
        }
        return FileType.OTHER;
    }

    /**
     * 功能:复制文件，需要时建立目标文件夹。成功返回 true
     */
    public static boolean copyFile(String src, String dst) {
        File dstFile = new File(dst);
        File parent = dstFile.getParentFile();
        if (parent != null && !parent.exists()) {
            // The mkdirs result is ignored. If the folder is still missing, opening the output
            // throws and the method returns false.
            parent.mkdirs();
        }
        try {
            InputStream in = new FileInputStream(src);
            // Nested finally blocks close both streams even when a read or write throws. true is
            // returned only after both are closed.
            try {
                OutputStream out = new FileOutputStream(dstFile);
                try {
                    byte[] buffer = new byte[64 * 1024];
                    int len;
                    while ((len = in.read(buffer)) != -1) {
                        out.write(buffer, 0, len);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            return true;
        } catch (IOException e) {
            WLog.d(TAG, "copy " + src + " fail: " + e.getMessage());
            return false;
        }
    }

    /**
     * 功能:把图片复制到回收站并记下（DeleteImgRecord），原文件由调用者删除
     */
    public static void moveImgToTrash(Context context, String path, String fileName) {
        File trash = new File(context.getFilesDir(), TRASH);
        // 加上时间，同名的图片不会互相覆盖
        String newPath = new File(trash, System.currentTimeMillis() + "_" + fileName).getPath();
        if (copyFile(path, newPath)) {
            // A record is saved only when the copy succeeded, and it keeps both the trash path and
            // the original path.
            CacheDatabase.getLiteOrm().save(new DeleteImgRecord(newPath, path, System.currentTimeMillis()));
        }
    }
}
