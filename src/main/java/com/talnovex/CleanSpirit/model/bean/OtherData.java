/*
 * Pairs a document path with a selection flag. The flag starts false and can be read through the
 * public field or through the accessors.
 */
package com.talnovex.CleanSpirit.model.bean;

/**
 * 功能:文档页的一个文档
 */
public class OtherData {
    // 文件路径
    public String path;
    // 是否被选中(多选)
    public boolean isSelect;

    public OtherData(String path) {
        this.path = path;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
