/*
 * A grid layout manager with spanCount columns and GridLayoutManager's default vertical
 * orientation; it adds nothing else.
 */
package com.talnovex.CleanSpirit.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 功能:网格布局，spanCount 列
 */
public class WrapContentLinearLayoutManager extends GridLayoutManager {

    public WrapContentLinearLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
