// Stand-in for the Tencent COS XML SDK's CosXmlResult: the file store's HTTP answer.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public int httpCode;

    public CosXmlResult(int httpCode) {
        this.httpCode = httpCode;
    }
}
