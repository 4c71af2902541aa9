/*
 * Computes a payment request signature by joining the sorted parameters with an API key and taking
 * an uppercase MD5.
 */
package com.talnovex.CleanSpirit.utils;

import java.security.MessageDigest;
import java.util.Map;
import java.util.SortedMap;

/**
 * 功能:微信支付签名
 */
public class PayCommonUtil {
    // 商户平台设置的 API 密钥
    private static final String API_KEY = "YOUR_API_KEY";

    /**
     * 功能:微信支付签名：参数按名排序，空值、sign、key 不参与，拼成 a=1&b=2&key=API密钥 后 MD5 转大写
     */
    public static String createSign(String charset, SortedMap<String, Object> params) {
        // The SortedMap supplies the keys in ascending order, which fixes the order of the joined
        // string.
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String k = entry.getKey();
            Object v = entry.getValue();
            // Example: {a=1, b="", c=2} gives "a=1&c=2&", and the key is then appended.
            if (v != null && !"".equals(v) && !"sign".equals(k) && !"key".equals(k)) {
                sb.append(k).append('=').append(v).append('&');
            }
        }
        // The key part comes last, with no "&" after it.
        sb.append("key=").append(API_KEY);
        try {
            // The charset given by the caller encodes the text. An unknown name, like any other
            // failure, surfaces as IllegalStateException.
            byte[] digest = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(charset));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02X", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
