package com.talnovex.CleanSpirit.module.fileBrowse.bean;

/**
 * 功能:文件类型。ordinal() 存在 MediaFileBean 的 _type 列里，不要改变顺序
 */
public enum FileType {
    FOLDER, IMAGE, VIDEO, MUSIC, WORD, XLS, PDF, PPT, TXT, APK, OTHER
}
