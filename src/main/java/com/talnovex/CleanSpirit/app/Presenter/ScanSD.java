/*
 * Walks internal storage and then the external card, if one exists, on a single pool thread. It
 * builds rows in memory and writes them through LiteOrm in batches. startScan runs scan once. scan
 * clears the old tables, calls the recursive scanFolder on each root, flushes what remains, then
 * raises both completion flags and posts ScanSDCardOKEvent. scanFolder returns each folder's byte
 * total to its caller, so a folder's row is added only after its whole subtree is done. addMedia
 * sorts each file and, for videos, posts ScanOneVideoEvent at once.
 */
package com.talnovex.CleanSpirit.app.Presenter;

import android.media.MediaMetadataRetriever;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.app.bean.FileBean;
import com.talnovex.CleanSpirit.app.bean.MediaFileBean;
import com.talnovex.CleanSpirit.app.bean.ScanSDCardOKEvent;
import com.talnovex.CleanSpirit.model.bean.VideoData;
import com.talnovex.CleanSpirit.model.event.ScanOneVideoEvent;
import com.talnovex.CleanSpirit.module.fileBrowse.bean.FileType;
import com.talnovex.CleanSpirit.utils.CommonUtils;
import com.talnovex.CleanSpirit.utils.FileUtils;
import com.talnovex.CleanSpirit.utils.SDCardUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;
import com.talnovex.CleanSpirit.utils.db.CacheDatabase;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 功能:扫描内部存储和外置存储卡，把每个文件和文件夹记入 FileBean（大小 KB，文件夹是其中文件之和），
 * 把媒体和文档记入 MediaFileBean（大小字节）；每扫到一个视频发 ScanOneVideoEvent，完成时发 ScanSDCardOKEvent
 */
public class ScanSD {
    private static final String TAG = "WClean - ScanSD";
    // 微信的文件夹
    private static final String MICRO_MSG = "tencent/MicroMsg";
    // 攒够这么多行再写一次数据库
    private static final int BATCH = 500;

    private static ScanSD mInstance;

    /**
     * Set once under startScan's lock and never cleared, so a second scan cannot start in the same
     * process.
     */
    private volatile boolean mStarted;
    /**
     * Written on the scanning thread and read from other threads, hence volatile.
     */
    private volatile boolean mScanOver;
    private volatile boolean mScanMicromsgOver;
    /**
     * Rows not yet saved. Only the scanning thread touches the two lists, and flush empties both.
     */
    private final List<FileBean> mFileBeans = new ArrayList<>();
    private final List<MediaFileBean> mMediaBeans = new ArrayList<>();
    /**
     * Count of videos found so far, sent with each ScanOneVideoEvent as its running number.
     */
    private int mVideoNum;

    public static synchronized ScanSD getInstance() {
        if (mInstance == null) {
            mInstance = new ScanSD();
        }
        return mInstance;
    }

    public boolean isScanOver() {
        return mScanOver;
    }

    /**
     * 功能:微信的文件夹（tencent/MicroMsg）是否已经扫描完
     */
    public boolean isScanMicromsgOver() {
        return mScanMicromsgOver;
    }

    /**
     * 功能:在线程池里开始扫描，只扫一次
     */
    public synchronized void startScan() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                scan();
            }
        });
    }

    private void scan() {
        long start = System.currentTimeMillis();
        // 上次的扫描结果作废
        CacheDatabase.getLiteOrm().delete(FileBean.class);
        CacheDatabase.getLiteOrm().delete(MediaFileBean.class);
        // Internal storage goes first, so its rows and video events come before the external
        // card's.
        scanFolder(new File(SDCardUtils.getSDCardPath()));
        String extPath = SDCardUtils.getExtSDCardPath();
        if (extPath != null) {
            scanFolder(new File(extPath));
        }
        // Writes the last partial batch, fewer than 500 file rows, that scanFolder left unsaved.
        flush();
        // Raised here as well, so the flag becomes true even when no MicroMsg folder was found.
        mScanMicromsgOver = true;
        mScanOver = true;
        WLog.d(TAG, "scan over in " + (System.currentTimeMillis() - start) + " ms");
        // Posted only after the final flush, so subscribers reading the tables see every row.
        EventBus.getDefault().post(new ScanSDCardOKEvent());
    }

    /**
     * 功能:扫描一个文件夹，记下其中每一项，返回其中所有文件的字节数
     */
    private long scanFolder(File folder) {
        // Null when the path is not a directory or cannot be read; such a folder counts as 0 bytes
        // and adds no rows.
        File[] files = folder.listFiles();
        if (files == null) {
            return 0;
        }
        long total = 0;
        for (File file : files) {
            // 不跟随链接，免得重复计算或者绕圈
            if (isLink(file)) {
                continue;
            }
            long size;
            if (file.isDirectory()) {
                // A folder's size is the sum of the bytes of all files beneath it, found by
                // recursing before its own row is added.
                size = scanFolder(file);
            } else {
                size = file.length();
                addMedia(file);
            }
            total += size;
            // Stored in KB by integer division: a 1,500-byte file gives 1 and a 900-byte file
            // gives 0, while a folder holding two 900-byte files divides its 1,800-byte total once
            // and gives 1.
            mFileBeans.add(new FileBean(file.getPath(), folder.getPath(), size / 1024));
            // Matched case-insensitively at the end of the path, so a folder named
            // Tencent/micromsg also flushes and raises the flag.
            if (file.isDirectory() && file.getPath().toLowerCase(Locale.US)
                    .endsWith("/" + MICRO_MSG.toLowerCase(Locale.US))) {
                // 先写入数据库，页面读到的微信数据才完整
                flush();
                mScanMicromsgOver = true;
            } else if (mFileBeans.size() >= BATCH) {
                flush();
            }
        }
        return total;
    }

    /**
     * Resolves the parent's real path first, so links higher up do not count. It then compares the
     * child's real path with its plain path inside that parent; any difference means the child
     * itself is a symbolic link. An I/O error also counts as a link, so that entry is skipped.
     */
    private static boolean isLink(File file) {
        try {
            File inCanonicalDir = new File(file.getParentFile().getCanonicalFile(), file.getName());
            return !inCanonicalDir.getCanonicalFile().equals(inCanonicalDir.getAbsoluteFile());
        } catch (IOException e) {
            return true;
        }
    }

    private void addMedia(File file) {
        FileType type = FileUtils.getFileType(file);
        switch (type) {
            case VIDEO:
                // Counted before posting, so the first video carries 1.
                mVideoNum++;
                // The duration is read here on the scanning thread, opening each video with
                // MediaMetadataRetriever before the event is posted.
                EventBus.getDefault().post(new ScanOneVideoEvent(new VideoData(file.getPath(), getThumbPath(file.getPath()),
                        getDuration(file.getPath()), file.length(), file.lastModified()), mVideoNum));
                // 视频也记入 MediaFileBean
            case IMAGE:
            case MUSIC:
            case WORD:
            case XLS:
            case PDF:
            case PPT:
            case TXT:
                // The type is stored as its ordinal, so reordering the FileType constants changes
                // what saved rows mean. The size here is in bytes, not in KB as in FileBean.
                mMediaBeans.add(new MediaFileBean(file.getPath(), type.ordinal(), file.length()));
                break;
            default:
                break;
        }
    }

    private void flush() {
        // Saves file rows, then media rows, and clears both lists only after the two saves return.
        CacheDatabase.getLiteOrm().save(mFileBeans);
        CacheDatabase.getLiteOrm().save(mMediaBeans);
        mFileBeans.clear();
        mMediaBeans.clear();
    }

    /**
     * 功能:视频缩略图的位置：内部存储上在视频旁边（.mp4 换成 .thm），外置卡上在应用的缓存目录
     */
    private static String getThumbPath(String path) {
        String thumb;
        if (!SDCardUtils.isExtSDCarFile(path)) {
            // Every ".mp4" in the path is replaced, so "/v/a.mp4" gives "/v/a.thm". A path without
            // it gets ".thm" appended, as in "/v/a.avi.thm".
            thumb = path.contains(".mp4") ? path.replace(".mp4", ".thm") : path + ".thm";
        } else {
            thumb = WeChatCacheApplication.getContext().getCacheDir() + "/" + CommonUtils.getFileName(path) + ".thm";
        }
        return "file://" + thumb;
    }

    /**
     * 功能:视频时长，如 "01:05"；读不出时是 "00:00"
     */
    private static String getDuration(String path) {
        long ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            if (duration != null) {
                // Text that cannot be parsed throws NumberFormatException, a RuntimeException
                // caught below, which leaves ms at 0.
                ms = Long.parseLong(duration);
            }
        } catch (RuntimeException e) {
            WLog.d(TAG, "no duration of " + path);
        } finally {
            try {
                // Released in finally so the retriever is freed on every path; a failure while
                // releasing is only logged.
                retriever.release();
            } catch (Exception e) {
                WLog.d(TAG, e.getMessage());
            }
        }
        long seconds = ms / 1000;
        // Gives whole minutes and leftover seconds: 65000 ms gives 65 s and "01:05". Past 99
        // minutes the minutes take more digits, so 6000 s gives "100:00".
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}
