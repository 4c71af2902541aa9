/*
 * Builds a request signature as a lowercase hexadecimal MD5 of the timestamp followed by a fixed
 * key.
 */
package com.talnovex.CleanSpirit.utils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 功能:请求签名
 */
public class MD5Util {
    // 与服务端约定的签名密钥
    private static final String SIGN_KEY = "CleanSpirit";

    /**
     * 功能:签名 = md5(timestamp + 密钥)，32位小写十六进制
     */
    public static String getSign(String timestamp) {
        // The timestamp comes first and the key second.
        return md5(timestamp + SIGN_KEY);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // "& 0xff" treats each byte as unsigned, so each byte gives two hex digits and 16
                // bytes make 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
