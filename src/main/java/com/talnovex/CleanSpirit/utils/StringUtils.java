package com.talnovex.CleanSpirit.utils;

import java.util.regex.Pattern;

/**
 * 功能:字符串工具
 */
public class StringUtils {
    private static final Pattern CHINESE = Pattern.compile("[\u4e00-\u9fa5]");

    /**
     * 功能:路径的最后一段(文件名)
     */
    public static String getPathFileName(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * 功能:是否含有汉字
     */
    public static boolean containsChinese(String str) {
        return str != null && CHINESE.matcher(str).find();
    }
}
