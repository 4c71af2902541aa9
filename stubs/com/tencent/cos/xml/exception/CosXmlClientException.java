// Stand-in for the Tencent COS XML SDK's CosXmlClientException: the request could not be made (I/O, local file).
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
