/*
 * Maps one media or document file found by the scan to a row of media_file_bean, holding its path,
 * FileType ordinal and byte size.
 */
package com.talnovex.CleanSpirit.app.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:SD卡扫描到的媒体和文档文件（图片、视频、音乐、文档），以路径为主键
 */
@Table("media_file_bean")
public class MediaFileBean {
    /**
     * The key is set by the code from the file path rather than generated, so one path gives one
     * row.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_path")
    private String path;
    // FileType.ordinal()
    @Column("_type")
    private int type;
    // 大小，单位字节
    @Column("_size")
    private long size;

    public MediaFileBean() {
    }

    public MediaFileBean(String path, int type, long size) {
        this.path = path;
        this.type = type;
        this.size = size;
    }

    public String getPath() {
        return path;
    }
}
