/*
 * Creates video thumbnail files on the shared thread pool and announces each new one on the
 * default EventBus. generateVideoThumb removes duplicate requests by thumbnail path and hands the
 * work to generate, which grabs a frame, scales it and writes the file. Callers learn of the
 * result only through the posted event, never through a return value.
 */
package com.talnovex.CleanSpirit.utils;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;

import com.talnovex.CleanSpirit.model.event.CreateVideoThumbEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * 功能:视频缩略图
 */
public class VideoThumbUtil {
    private static final int THUMB_SIZE = 180;
    // 正在生成的缩略图，列表反复绑定同一行时不重复生成
    private static final Set<String> sPending = Collections.synchronizedSet(new HashSet<String>());

    /**
     * 功能:在线程池里取视频的一帧，缩成180x180存成JPEG(质量100)，已存在的不重做也不覆盖；
     * 生成后发出 CreateVideoThumbEvent(thumbPath)
     *
     * @param thumbPath 缩略图路径(可带 "file://" 前缀，事件里原样带回)
     * @param videoPath 视频路径
     */
    public static void generateVideoThumb(final String thumbPath, final String videoPath) {
        if (!sPending.add(thumbPath)) {
            return;
        }
        ThreadPoolUtils.getThread().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    generate(thumbPath, videoPath);
                } finally {
                    // Removing the path in finally, even after an exception, lets a later bind
                    // retry a path whose generation failed.
                    sPending.remove(thumbPath);
                }
            }
        });
    }

    private static void generate(String thumbPath, String videoPath) {
        // File needs a plain path, so the prefix is stripped here while the event keeps the
        // original string.
        File thumb = new File(thumbPath.replace("file://", ""));
        // An existing file is never overwritten, and no event is posted for it.
        if (thumb.exists()) {
            return;
        }
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime();
        } catch (RuntimeException e) {
            // 视频文件坏了，取不到帧
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                // 释放失败不影响结果
            }
        }
        // No frame, from a broken or unsupported video, means no file and no event.
        if (bitmap == null) {
            return;
        }
        // The recycle option frees the full-size frame once the 180x180 crop is made.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, THUMB_SIZE, THUMB_SIZE, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        try (FileOutputStream out = new FileOutputStream(thumb)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            // Deleting a partly written file stops the exists check from treating it as a finished
            // thumbnail later.
            thumb.delete();
            return;
        }
        // The event is posted from the pool thread, so subscribers that touch views must arrange
        // to run on the main thread.
        EventBus.getDefault().post(new CreateVideoThumbEvent(thumbPath));
    }
}
