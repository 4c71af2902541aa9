/*
 * Wraps one File found by search together with its multi-select check flag, which starts
 * unchecked.
 */
package com.talnovex.CleanSpirit.module.search.bean;

import java.io.File;

/**
 * 功能:一条搜索结果
 */
public class SearchBean {
    private File file;
    private boolean check; //多选时是否选中

    public SearchBean(File file) {
        this.file = file;
    }

    public File getFile() {
        return file;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
