/*
 * One row of the recycle-bin list, with its values fixed at construction: the copy's path, the
 * path to restore to, the source app and a ready-made elapsed-time text.
 */
package com.talnovex.CleanSpirit.module.RecycleBin.bean;

/**
 * 功能:回收站列表的一行
 */
public class RecycleBean {
    // 回收站里的副本路径
    private String newPath;
    // 删除前的路径(恢复到这里)
    private String oldPath;
    // 文件来源(所属应用)
    private String form;
    // 删除了多久
    private String timeDes;

    public RecycleBean(String newPath, String oldPath, String form, String timeDes) {
        this.newPath = newPath;
        this.oldPath = oldPath;
        this.form = form;
        this.timeDes = timeDes;
    }

    public String getNewPath() {
        return newPath;
    }

    public String getOldPath() {
        return oldPath;
    }

    public String getForm() {
        return form;
    }

    public String getTimeDes() {
        return timeDes;
    }
}
