package com.talnovex.CleanSpirit.module.memoryClean;

import com.talnovex.CleanSpirit.module.memoryClean.bean.BackAppBean;

import java.util.ArrayList;

/**
 * 功能:BackAppPresenter在主线程回调的界面
 */
public interface BackAppView {
    /**
     * 后台应用列表，没有应用时为空列表
     */
    public void updateListVew(ArrayList<BackAppBean> list);

    /**
     * 建议处理的应用(开机自启或占用内存较大)，与上面的列表是不同的对象
     */
    public void discoverMaliceApps(ArrayList<BackAppBean> list);
}
