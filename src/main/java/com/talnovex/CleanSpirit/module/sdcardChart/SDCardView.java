/*
 * Receives the computed storage segments so the screen can display them.
 */
package com.talnovex.CleanSpirit.module.sdcardChart;

import com.talnovex.CleanSpirit.module.sdcardChart.bean.SpaceBean;

import java.util.ArrayList;

public interface SDCardView {
    public void onUpdateChart(ArrayList<SpaceBean> datas);
}
