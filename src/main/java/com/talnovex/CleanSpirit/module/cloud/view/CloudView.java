package com.talnovex.CleanSpirit.module.cloud.view;

import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;

/**
 * 功能:云备份列表页面
 */
public interface CloudView {
    /**
     * 功能:收到一页备份文件（主线程）
     */
    void onGetBackupFile(BackupFileRet backupFileRet);
}
