package com.talnovex.CleanSpirit.module.search.view;

import com.talnovex.CleanSpirit.module.search.bean.SearchBean;

import java.util.List;

/**
 * 功能:搜索页面, 回调都在主线程
 */
public interface SearchView {
    /**
     * 搜索完成
     */
    void onSearch(List<SearchBean> list);

    /**
     * 搜索进度 0~100
     */
    void onProgress(int progress);
}
