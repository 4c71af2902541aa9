/*
 * LiteOrm entity for table close_app that records a closed app's name and package. The database
 * assigns the _id key on insert, and there are no getters, so values come only from the
 * constructor.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:用户关闭过的应用记录
 */
@Table("close_app")
public class CloseAppBean {
    @PrimaryKey(AssignType.AUTO_INCREMENT)
    @Column("_id")
    private long id;

    @Column("_name")
    private String name;

    @Column("_packageName")
    private String packageName;

    public CloseAppBean(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }
}
