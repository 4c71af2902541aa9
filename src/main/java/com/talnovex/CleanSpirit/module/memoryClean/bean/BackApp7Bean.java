/*
 * Immutable row data for one listed user app: an icon file path, a display name and a package
 * name, all set once in the constructor and only read back through getters.
 */
package com.talnovex.CleanSpirit.module.memoryClean.bean;

/**
 * 功能:Android 7以上列出的一个用户应用
 */
public class BackApp7Bean {
    private String mIconPath;
    private String mName;
    private String mPackageName;

    public BackApp7Bean(String iconPath, String name, String packageName) {
        mIconPath = iconPath;
        mName = name;
        mPackageName = packageName;
    }

    public String getIconPath() {
        return mIconPath;
    }

    public String getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
