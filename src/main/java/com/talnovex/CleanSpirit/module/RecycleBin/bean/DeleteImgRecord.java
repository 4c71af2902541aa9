/*
 * Maps one recycled image to a row of delete_img_record through LiteOrm. The row is keyed by the
 * path of the image's recycle-bin copy.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:回收站里的一张图片：回收站中的副本、原来的路径、删除时间
 */
@Table("delete_img_record")
public class DeleteImgRecord {
    // 回收站中的副本
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_newPath")
    private String newPath;
    // 原来的路径，恢复时复制回去
    @Column("_oldPath")
    private String oldPath;
    // 删除时间，毫秒
    @Column("_deleteDate")
    private long deleteDate;

    /**
     * Creates an empty record whose paths are null and whose time is 0.
     */
    public DeleteImgRecord() {
    }

    /**
     * Sets all three values here. No setters follow, so a record changes only by building a new
     * one.
     */
    public DeleteImgRecord(String newPath, String oldPath, long deleteDate) {
        this.newPath = newPath;
        this.oldPath = oldPath;
        this.deleteDate = deleteDate;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public long getDeleteDate() {
        return deleteDate;
    }
}
