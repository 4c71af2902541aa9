/*
 * Asks the server for one page of cloud backups and hands the parsed reply to the CloudView on the
 * main thread. The request runs on the shared pool. onDestroy clears the view, so any reply
 * arriving afterwards is dropped.
 */
package com.talnovex.CleanSpirit.module.cloud.presenter;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.module.cloud.bean.BackupFileRet;
import com.talnovex.CleanSpirit.module.cloud.view.CloudView;
import com.talnovex.CleanSpirit.utils.MD5Util;
import com.talnovex.CleanSpirit.utils.NetRequestUtils;
import com.talnovex.CleanSpirit.utils.SPUtils;
import com.talnovex.CleanSpirit.utils.ThreadPoolUtils;
import com.talnovex.CleanSpirit.utils.WLog;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 功能:取云端备份文件列表
 */
public class CloudPresenter {
    private static final String TAG = "WClean - CloudPresenter";

    private CloudView mView;

    public CloudPresenter(CloudView view) {
        mView = view;
    }

    public void onDestroy() {
        mView = null;
    }

    /**
     * 功能:取一页备份文件
     *
     * @param fileType 备份文件类型 1:图片 3:文档
     * @param pageSize 每页个数
     * @param offset   已显示的个数
     */
    public void getBackupFile(int fileType, int pageSize, int offset) {
        // Empty when no OPEN_ID has been saved; the request is still sent.
        String openId = (String) SPUtils.get(WeChatCacheApplication.getContext(), "OPEN_ID", "");
        // In milliseconds. The same value is passed to MD5Util.getSign, and both the value and the
        // sign go in the body.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String url = SPUtils.get(WeChatCacheApplication.getContext(), "SERVER_URL", "http://203.0.113.10:8080/csServer/") + "cloud/list";
        // The body is form-style text. offset is the count already shown, so after two pages of 20
        // the next call passes offset 40 and pageSize 20.
        NetRequestUtils.postHttp(url, "&timestamp=" + timestamp + "&sign=" + MD5Util.getSign(timestamp)
                + "&openId=" + openId + "&fileType=" + fileType + "&offset=" + offset + "&pageSize=" + pageSize, BackupFileRet.class)
                .subscribeOn(Schedulers.from(ThreadPoolUtils.getThread()))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BackupFileRet>() {
                    @Override
                    public void call(BackupFileRet backupFileRet) {
                        // Skips the callback when the view is gone after onDestroy or when the
                        // reply is null.
                        if (mView != null && backupFileRet != null) {
                            mView.onGetBackupFile(backupFileRet);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Failures are only logged and the view gets no callback at all, so it
                        // must not wait for one.
                        WLog.d(TAG, "getBackupFile " + throwable.getMessage());
                    }
                });
    }
}
