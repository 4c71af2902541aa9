/*
 * Small string helpers: taking the last path segment, detecting CJK ideographs, and re-decoding
 * text whose GB2312 bytes were read as ISO-8859-1.
 */
package com.talnovex.CleanSpirit.utils;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

/**
 * 功能:字符串工具
 */
public class StringUtils {
    /**
     * Matches one character in the range U+4E00 to U+9FA5, so find() succeeds when a single such
     * character appears anywhere.
     */
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 功能:路径的最后一段(文件名)
     */
    public static String getPathFileName(String path) {
        // With no slash, lastIndexOf gives -1, so the whole string is returned. A trailing slash
        // gives an empty string, and a null path throws.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 功能:是否含有汉字
     */
    public static boolean containsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }

    /**
     * 功能:路径或url的最后一段(文件名，含扩展名)
     */
    public static String getUrlFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    /**
     * 功能:把按 ISO-8859-1 误解码的 GB2312 文字(ID3v1 标签里常见)重新按 GB2312 解码；
     * 正常的文字(有大于 0xFF 的字符，或全是 ASCII，或不是合法的 GB2312 字节，如 Latin-1 的 "Café")和 null 原样返回
     */
    public static String toGb2312(String str) {
        if (str == null) {
            return null;
        }
        boolean high = false;
        for (int i = 0; i < str.length(); i++) {
            char c = str.charAt(i);
            // A char above 0xFF cannot come from ISO-8859-1 decoding, so the text is taken as
            // already correct.
            if (c > 0xFF) {
                return str;
            }
            if (c > 0x7F) {
                high = true;
            }
        }
        // Pure ASCII reads the same in both charsets, so there is nothing to re-decode.
        if (!high) {
            return str;
        }
        try {
            // ISO-8859-1 maps each char back to its single original byte. A freshly created
            // decoder reports malformed input by throwing rather than substituting, which sends
            // invalid byte runs to the catch.
            return Charset.forName("GB2312").newDecoder().decode(ByteBuffer.wrap(str.getBytes(StandardCharsets.ISO_8859_1))).toString();
        } catch (CharacterCodingException e) {
            return str;
        }
    }
}
