// Stand-in for the Tencent COS XML SDK's CosXmlService: puts and deletes objects on the file store named by its
// config, over plain HTTP (PUT / DELETE <host><object key>), telling the progress listener as the bytes go out.
package com.tencent.cos.xml;

import android.content.Context;

import com.tencent.cos.xml.exception.CosXmlClientException;
import com.tencent.cos.xml.exception.CosXmlServiceException;
import com.tencent.cos.xml.model.CosXmlResult;
import com.tencent.cos.xml.model.object.DeleteObjectRequest;
import com.tencent.cos.xml.model.object.PutObjectRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

public class CosXmlService {
    private static final int CHUNK = 64 * 1024;

    private final CosXmlServiceConfig config;

    public CosXmlService(Context context, CosXmlServiceConfig config) {
        this.config = config;
    }

    public CosXmlResult putObject(PutObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        File file = new File(request.getSrcPath());
        long total = file.length();
        HttpURLConnection conn = null;
        try (InputStream in = new FileInputStream(file)) {
            conn = open(request.getCosPath(), "PUT");
            conn.setDoOutput(true);
            conn.setFixedLengthStreamingMode(total);
            long sent = 0;
            try (OutputStream out = conn.getOutputStream()) {
                byte[] buf = new byte[CHUNK];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                    if (request.getProgressListener() != null) {
                        request.getProgressListener().onProgress(sent, total);
                    }
                }
            }
            return answer(conn);
        } catch (IOException e) {
            throw new CosXmlClientException("put " + request.getCosPath() + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public CosXmlResult deleteObject(DeleteObjectRequest request) throws CosXmlClientException, CosXmlServiceException {
        HttpURLConnection conn = null;
        try {
            conn = open(request.getCosPath(), "DELETE");
            return answer(conn);
        } catch (IOException e) {
            throw new CosXmlClientException("delete " + request.getCosPath() + " failed", e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Requests go out unsigned, with no Authorization header, whereas the COS SDK signs each
     * request with its credentials.
     */
    private HttpURLConnection open(String cosPath, String method) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(config.getHost()
                + URLEncoder.encode(cosPath, "UTF-8").replace("+", "%20")).openConnection();
        conn.setRequestMethod(method);
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(30000);
        return conn;
    }

    /**
     * Only the status code is checked and no reply body is read, whereas the SDK parses the
     * store's XML error reply into the service exception.
     */
    private CosXmlResult answer(HttpURLConnection conn) throws IOException, CosXmlServiceException {
        int code = conn.getResponseCode();
        if (code / 100 != 2) {
            throw new CosXmlServiceException("HTTP " + code + " from the file store");
        }
        return new CosXmlResult(code);
    }
}
