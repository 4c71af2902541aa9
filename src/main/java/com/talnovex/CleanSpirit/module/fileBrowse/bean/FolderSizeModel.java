/*
 * Cached result of walking one folder: total bytes, when it was computed and the content-kind
 * bits. The path is a caller-assigned primary key, so saving the same path again replaces the old
 * row. CalculateTask saves one per folder it finishes, and Presenter.intoFolder reads them back so
 * rows show a size before any recomputation.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:文件夹大小缓存, 每个路径一行, 再次保存时覆盖
 */
@Table("folder_size")
public class FolderSizeModel {
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_path")
    private String path;
    @Column("_size")
    private long size;        //字节
    @Column("_time")
    private long time;        //计算的时间, 毫秒
    @Column("_containType")
    private int containType;  //含有的文件种类, 见FolderModel

    public FolderSizeModel() {
    }

    public FolderSizeModel(String path, long size, long time, int containType) {
        this.path = path;
        this.size = size;
        this.time = time;
        this.containType = containType;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public int getContainType() {
        return containType;
    }
}
