/*
 * Carries one scanned video: its path, thumbnail URI, formatted duration, byte size and
 * modification time, plus a selection flag. Only the selection flag can change after construction.
 */
package com.talnovex.CleanSpirit.model.bean;

/**
 * 功能:扫描到的一个视频
 */
public class VideoData {
    // 视频的绝对路径
    private String path;
    // 缩略图，"file://" 开头，给 Picasso 加载
    private String thumbImagePath;
    // 时长，如 "01:05"
    private String duration;
    // 大小，单位字节
    private long size;
    // 最后修改时间，毫秒
    private long lastModified;
    /**
     * False until setSelect changes it.
     */
    private boolean isSelect;

    /**
     * Names four orderings over lastModified and size, each one descending or ascending.
     */
    public enum SORT_TYPE {
        BY_LAST_MODIFIED_DES, BY_LAST_MODIFIED_ASC, BY_SIZE_DES, BY_SIZE_ASC
    }

    public VideoData(String path, String thumbImagePath, String duration, long size, long lastModified) {
        this.path = path;
        this.thumbImagePath = thumbImagePath;
        this.duration = duration;
        this.size = size;
        this.lastModified = lastModified;
    }

    public String getPath() {
        return path;
    }

    public String getThumbImagePath() {
        return thumbImagePath;
    }

    public String getDuration() {
        return duration;
    }

    public long getSize() {
        return size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
