/*
 * Adds no overrides, so browsing, sizing and deleting all behave as in Presenter.
 */
package com.talnovex.CleanSpirit.module.fileBrowse.presenter;

import com.talnovex.CleanSpirit.module.fileBrowse.view.IView;

/**
 * 功能:复制到文件夹页面, 浏览文件夹和计算大小同文件浏览
 */
public class MovePresenter extends Presenter {

    public MovePresenter(IView view) {
        super(view);
    }
}
