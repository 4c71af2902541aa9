/*
 * One mutable row of the browse list. Path, type and size are set at construction. Presenter later
 * fills in size, owning app and content-kind bits as it computes sizes, and multi-select toggles
 * the check flag. The natural order puts the largest rows first.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

import android.support.annotation.NonNull;

/**
 * 功能:文件夹列表中的一行(文件夹或文件)
 */
public class FolderModel implements Comparable<FolderModel> {
    private String path;     //绝对路径
    private FileType type;
    private long size;       //大小,字节
    private boolean check;   //多选时是否选中
    private String appName = "";  //所属的app, 没有时为空
    private int containType; //文件夹里含有的文件种类, SDCardUtils.IMAGE/VIDEO/MUSIC/DOC 按位或

    public FolderModel(String path, FileType type, long size) {
        this.path = path;
        this.type = type;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public FileType getType() {
        return type;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getContainType() {
        return containType;
    }

    public void setContainType(int containType) {
        this.containType = containType;
    }

    /**
     * 大的排在前面, 一样大时按名字排
     */
    @Override
    public int compareTo(@NonNull FolderModel o) {
        if (size != o.size) {
            // Compares the two sizes instead of subtracting them, so no long result is narrowed to
            // int; sizes 500 and 200 return -1, putting 500 first.
            return size > o.size ? -1 : 1;
        }
        // Equal sizes fall back to case-insensitive path order, so identical paths that differ
        // only in case compare as 0.
        return path.compareToIgnoreCase(o.path);
    }
}
