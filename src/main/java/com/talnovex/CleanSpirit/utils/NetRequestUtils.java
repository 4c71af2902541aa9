/*
 * Sends HTTP GET or form POST requests and turns the response into a string or a Gson-parsed
 * object. getHttp and postHttp wrap the shared request in an Observable. sendPost runs it at once
 * on the calling thread, and encodeForm URL-encodes POST parameters before they are sent.
 */
package com.talnovex.CleanSpirit.utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * 功能:网络请求，返回解析好的 JSON 对象
 */
public class NetRequestUtils {
    private static final String TAG = "WClean - NetRequestUtils";
    /**
     * One Gson instance is shared by all calls.
     */
    private static final Gson sGson = new Gson();

    /**
     * 功能:GET 请求，结果用 Gson 解析成 cls
     */
    public static <T> Observable<T> getHttp(final String url, final Class<T> cls) {
        // fromCallable sends nothing until subscription. Each subscription sends the request
        // again, and network or parse errors reach onError.
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return sGson.fromJson(request(url, null), cls);
            }
        });
    }

    /**
     * 功能:POST 表单请求，结果用 Gson 解析成 cls
     *
     * @param params 表单参数，如 "&timestamp=...&openId=..."
     */
    public static <T> Observable<T> postHttp(final String url, final String params, final Class<T> cls) {
        return Observable.fromCallable(new Callable<T>() {
            @Override
            public T call() throws Exception {
                return sGson.fromJson(request(url, params), cls);
            }
        });
    }

    /**
     * 功能:同步 POST 表单请求，返回应答文本，失败返回 null
     */
    public static String sendPost(String url, String params) {
        try {
            // Only IOException becomes null. This covers non-200 replies, which request turns into
            // an IOException.
            return request(url, params);
        } catch (IOException e) {
            WLog.d(TAG, "sendPost " + url + " : " + e);
            return null;
        }
    }

    /**
     * 功能:发请求并读出应答；params 为 null 时是 GET，否则把它作为表单 POST
     */
    private static String request(String url, String params) throws IOException {
        // The connection is closed in the finally block whether reading succeeds or throws.
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(20000);
            // With null params the connection keeps its default GET method and sends no body.
            if (params != null) {
                byte[] body = encodeForm(params).getBytes("UTF-8");
                conn.setRequestMethod("POST");
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                // The length is the UTF-8 byte count, not the character count, so a body with
                // Chinese text is declared correctly.
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream out = conn.getOutputStream();
                out.write(body);
                out.close();
            }
            int code = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes, is treated as failure.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
            in.close();
            // The whole body is buffered and decoded as UTF-8, whatever charset the server
            // declares.
            return bytes.toString("UTF-8");
        } finally {
            conn.disconnect();
        }
    }

    /**
     * 功能:把 "&a=1&b=路径" 这样的参数逐个值做 URL 编码
     */
    private static String encodeForm(String params) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        // Empty pieces are skipped, so the leading "&" in "&a=1" adds nothing.
        for (String pair : params.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            // Only the first "=" splits a pair, so the value may contain "=". A piece with no "="
            // is encoded whole.
            int eq = pair.indexOf('=');
            if (sb.length() > 0) {
                sb.append('&');
            }
            if (eq < 0) {
                sb.append(URLEncoder.encode(pair, "UTF-8"));
            } else {
                // Key and value are encoded separately: "&a=1&b=x y/z" becomes "a=1&b=x+y%2Fz".
                sb.append(URLEncoder.encode(pair.substring(0, eq), "UTF-8")).append('=')
                        .append(URLEncoder.encode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return sb.toString();
    }
}
