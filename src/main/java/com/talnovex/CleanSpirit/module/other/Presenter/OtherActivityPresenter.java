/*
 * Operations the document screen drives: scanOtherPath loads and groups documents,
 * updateAllSelectStatus sets every item's selection, delete removes the selected items, and
 * onDestroy detaches the screen.
 */
package com.talnovex.CleanSpirit.module.other.Presenter;

import android.content.Context;

import com.talnovex.CleanSpirit.model.bean.OtherData;

import java.util.ArrayList;

/**
 * 功能:文档页的加载、全选和删除
 */
public interface OtherActivityPresenter {
    /**
     * 功能:取出扫描到的文档，按种类分组交给view
     */
    void scanOtherPath(Context context);

    void updateAllSelectStatus(ArrayList<ArrayList<OtherData>> list, boolean isSelect);

    /**
     * 功能:删除选中的文档，把它们从childList中去掉，去掉变空的分组(groupList同步)
     */
    void delete(ArrayList<ArrayList<OtherData>> childList, ArrayList<Integer> groupList);

    void onDestroy();
}
