/*
 * CalculateTask posts this on the main thread with the row's current list index, after writing
 * that row's size and content bits.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.bean;

/**
 * 功能:列表中一行的大小已算好(大小已写入该行的FolderModel)
 */
public class FolderSizeEvent {
    private int index; //在列表中的位置

    public FolderSizeEvent(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
