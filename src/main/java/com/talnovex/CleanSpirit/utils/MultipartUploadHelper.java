/*
 * Uploads one local file to the configured storage bucket with the cloud storage client, reporting
 * progress through the caller's listener and blocking until the put returns.
 */
package com.talnovex.CleanSpirit.utils;

import com.talnovex.CleanSpirit.app.WeChatCacheApplication;
import com.talnovex.CleanSpirit.config.QServiceCfg;
import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.listener.CosXmlProgressListener;
import com.tencent.cos.xml.model.object.PutObjectRequest;

/**
 * 功能:把本地文件上传到云备份桶，阻塞到上传结束
 */
public class MultipartUploadHelper {
    private static final String TAG = "WClean - MultipartUploadHelper";

    /**
     * @param localPath 本地文件
     * @param cosPath   云端对象名
     * @param listener  上传进度
     */
    public void start(String localPath, String cosPath, CosXmlProgressListener listener) {
        PutObjectRequest request = new PutObjectRequest(QServiceCfg.BUCKET, cosPath, localPath);
        request.setProgressListener(listener);
        try {
            // Client and service errors are only logged. start returns normally either way, so the
            // listener is the caller's only sign of how far the upload got.
            QServiceCfg.instance(WeChatCacheApplication.getContext()).cosXmlService.putObject(request);
        } catch (CosXmlClientException e) {
            WLog.d(TAG, "CosXmlClientException =" + e);
        } catch (CosXmlServiceException e) {
            WLog.d(TAG, "CosXmlServiceException =" + e);
        }
    }
}
