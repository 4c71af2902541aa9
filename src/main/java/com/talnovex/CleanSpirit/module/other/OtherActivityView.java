/*
 * Callbacks for the document screen: a progress indicator, a running count while scanning, the
 * grouped result or an error when nothing is found, a list refresh after selection changes, and
 * deletion progress.
 */
package com.talnovex.CleanSpirit.module.other;

import android.util.SparseArray;

import com.talnovex.CleanSpirit.model.bean.OtherData;

import java.util.ArrayList;

/**
 * 功能:文档页，OtherActivityPresenter 在主线程回调
 */
public interface OtherActivityView {
    void showProgress();

    void hideProgress();

    /**
     * 功能:没有找到文档
     */
    void showError();

    /**
     * 功能:已经找到num个文档
     */
    void scanOtherFileNum(int num);

    /**
     * 功能:按种类分组的文档，key 是种类(FileType 的序号)
     */
    void showVideoList(SparseArray<ArrayList<OtherData>> list);

    void refreshList();

    void onDeleteNum(int num);

    void onDeleteOne();

    void onDeleteOver();
}
