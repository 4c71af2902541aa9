/*
 * LiteOrm row in table white_app that pairs a package name with the app label captured when the
 * app was added.
 */
package com.talnovex.CleanSpirit.module.setting.bean;

import com.litesuits.orm.db.annotation.Column;
import com.litesuits.orm.db.annotation.PrimaryKey;
import com.litesuits.orm.db.annotation.Table;
import com.litesuits.orm.db.enums.AssignType;

/**
 * 功能:加速白名单里的一个应用，内存清理时不会结束它。以包名为主键，同一应用只有一条。
 */
@Table("white_app")
public class WhiteAppBean {

    /**
     * Assigned by the caller rather than by the database, so the package name itself is the key.
     */
    @PrimaryKey(AssignType.BY_MYSELF)
    @Column("_packageName")
    private String packageName;

    /** 加入时的应用名称 */
    @Column("_appName")
    private String appName;

    public WhiteAppBean(String packageName, String appName) {
        this.packageName = packageName;
        this.appName = appName;
    }

    public String getPackeName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }
}
