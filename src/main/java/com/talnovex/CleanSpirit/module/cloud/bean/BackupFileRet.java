/*
 * Parsed reply for one page of cloud backups: a list pairing each file's local path before backup
 * with its cloud object name.
 */
package com.talnovex.CleanSpirit.module.cloud.bean;

import java.util.List;

/**
 * 功能:云备份文件列表应答 {"code":0,"data":[{"localPath":..,"cloudPath":..},..]}
 */
public class BackupFileRet {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    /**
     * Each entry feeds the gallery adapter, which shows the local file when it exists and the
     * cloud copy otherwise.
     */
    public static class DataBean {
        // 备份前的本地路径
        private String localPath;
        // 云端对象名
        private String cloudPath;

        public String getLocalPath() {
            return localPath;
        }

        public String getCloudPath() {
            return cloudPath;
        }
    }
}
