/*
 * LiteOrm row in table white_clean holding a whitelisted path and its display name.
 */
package com.talnovex.CleanSpirit.module.setting.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:清理白名单的一条记录，扫描垃圾时会跳过这个路径。
 * 同一路径可以被加入多次，所以主键是自增的id，而不是路径。
 */
@Table("white_clean")
public class WhiteCleanBean {

    /**
     * Filled in by the database on insert; FolderAdapter treats any row with a matching _path as
     * already added, however many such rows there are.
     */
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    private long id;

    /** 绝对路径 */
    @Column("_path")
    private String path;

    /** 列表里显示的名字 */
    @Column("_name")
    private String name;

    public WhiteCleanBean(String path, String name) {
        this.path = path;
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }
}
