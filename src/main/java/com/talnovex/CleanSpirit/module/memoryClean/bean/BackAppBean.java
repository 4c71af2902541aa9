/*
 * Carries one running app's name, package, icon file path, memory in bytes, whitelist flag and
 * boot-start flag between the presenter, the list screens and Parcel transport. The Parcel
 * constructor reads fields in exactly the order writeToParcel writes them, and compareTo puts
 * larger sizes first. After construction, only the whitelist flag can change.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 功能:一个正在后台运行的应用，按占用内存从大到小排序
 */
public class BackAppBean implements Parcelable, Comparable<BackAppBean> {
    private String mName;
    private String mPackageName;
    private String mIconPath;
    /**
     * 占用内存，单位字节
     */
    private long mSize;
    /**
     * 在加速白名单中：列表中不勾选，一键关闭时跳过
     */
    private boolean mIsWhite;
    /**
     * 开机自启的应用
     */
    private boolean mIsMaliceApp;

    public BackAppBean(String name, String packageName, String iconPath, long size, boolean isWhite, boolean isMaliceApp) {
        mName = name;
        mPackageName = packageName;
        mIconPath = iconPath;
        mSize = size;
        mIsWhite = isWhite;
        mIsMaliceApp = isMaliceApp;
    }

    /**
     * Fields must be read in the same order writeToParcel writes them. Each boolean travels as one
     * byte, 1 for true and 0 for false, and any nonzero byte reads back as true.
     */
    protected BackAppBean(Parcel in) {
        mName = in.readString();
        mPackageName = in.readString();
        mIconPath = in.readString();
        mSize = in.readLong();
        mIsWhite = in.readByte() != 0;
        mIsMaliceApp = in.readByte() != 0;
    }

    public static final Creator<BackAppBean> CREATOR = new Creator<BackAppBean>() {
        @Override
        public BackAppBean createFromParcel(Parcel in) {
            return new BackAppBean(in);
        }

        @Override
        public BackAppBean[] newArray(int size) {
            return new BackAppBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mPackageName);
        dest.writeString(mIconPath);
        dest.writeLong(mSize);
        dest.writeByte((byte) (mIsWhite ? 1 : 0));
        dest.writeByte((byte) (mIsMaliceApp ? 1 : 0));
    }

    /**
     * Compares other against this, which gives descending size. If this is 100 MB and other is 50
     * MB, Long.compare(50 MB, 100 MB) is negative, so this sorts first.
     */
    @Override
    public int compareTo(BackAppBean other) {
        return Long.compare(other.mSize, mSize);
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public long getSize() {
        return mSize;
    }

    public boolean isWhite() {
        return mIsWhite;
    }

    /**
     * This is the only setter. A bean held in more than one list shows the new flag in every list
     * that holds it.
     */
    public void setWhite(boolean white) {
        mIsWhite = white;
    }

    public boolean isMaliceApp() {
        return mIsMaliceApp;
    }
}
