/*
 * Maps one scanned file or folder to a row of the file_bean table through LiteOrm annotations.
 * Each row holds the item's path, its parent folder and its size. The path is the key, so each
 * path has at most one row.
 */
package com.talnovex.CleanSpirit.app.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:SD卡扫描结果，每个文件和文件夹一行，以路径为主键
 */
@Table("file_bean")
public class FileBean {
    // 绝对路径
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_path")
    private String path;
    // 所在文件夹的绝对路径，末尾没有 "/"
    @Column("_parent")
    private String parent;
    // 大小，单位 KB；文件夹是其中所有文件之和
    @Column("_size")
    private long size;

    /**
     * Lets an instance be created empty and then filled through the setters.
     */
    public FileBean() {
    }

    public FileBean(String path, String parent, long size) {
        this.path = path;
        this.parent = parent;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
