// Stand-in for the Tencent COS XML SDK's CosXmlRequest: a request on one object (bucket and object key).
package com.tencent.cos.xml.model;

import java.util.Set;

public abstract class CosXmlRequest {
    protected final String bucket;
    protected final String cosPath;
    private long mSignDuration = 600;

    protected CosXmlRequest(String bucket, String cosPath) {
        this.bucket = bucket;
        this.cosPath = cosPath;
    }

    public String getBucket() {
        return bucket;
    }

    public String getCosPath() {
        return cosPath;
    }

    /**
     * 功能:签名有效时长（秒）；参与签名的参数与头不在这个替身里使用
     */
    public void setSign(long signDuration, Set<String> parameters, Set<String> headers) {
        mSignDuration = signDuration;
    }

    public long getSignDuration() {
        return mSignDuration;
    }
}
