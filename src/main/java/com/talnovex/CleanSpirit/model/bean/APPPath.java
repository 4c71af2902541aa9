/*
 * Holds one entry tying a storage folder to the apps that use it, plus a fallback description.
 */
package com.talnovex.CleanSpirit.model.bean;

/**
 * 功能:SD卡上的文件夹属于哪个应用（数据来自 assets/app_path.txt）
 */
public class APPPath {
    // 相对SD卡根目录的路径，开头没有 "/"
    private String path;
    // 应用包名，逗号分隔
    private String packages;
    // 应用名称，逗号分隔，与 packages 一一对应
    private String names;
    // 没有安装这些应用时显示的描述
    private String des;

    public APPPath(String path, String packages, String names, String des) {
        this.path = path;
        this.packages = packages;
        this.names = names;
        this.des = des;
    }

    public String getPath() {
        return path;
    }

    /**
     * Returned unsplit; the i-th package in it matches the i-th name in getNames.
     */
    public String getPackages() {
        return packages;
    }

    public String getNames() {
        return names;
    }

    public String getDes() {
        return des;
    }
}
