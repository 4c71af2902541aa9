/*
 * A floating button that meets the materialsheetfab AnimatedFab contract by setting translation
 * and visibility directly, without calling FloatingActionButton's own show and hide.
 */
package com.talnovex.CleanSpirit.widget;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.util.AttributeSet;
import android.view.View;

import com.gordonwong.materialsheetfab.AnimatedFab;

/**
 * 功能:可以展开成菜单(MaterialSheetFab)的浮动按钮
 */
public class Fab extends FloatingActionButton implements AnimatedFab {

    public Fab(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 功能:显示按钮
     */
    @Override
    public void show() {
        // Showing with no offset resets any translation left from an earlier show.
        show(0, 0);
    }

    /**
     * 功能:在偏移后的位置显示按钮
     *
     * @param translationX x方向偏移
     * @param translationY y方向偏移
     */
    @Override
    public void show(float translationX, float translationY) {
        setTranslationX(translationX);
        setTranslationY(translationY);
        setVisibility(View.VISIBLE);
    }

    /**
     * 功能:隐藏按钮(菜单展开时)
     */
    @Override
    public void hide() {
        // INVISIBLE keeps the button's space in the layout, unlike GONE.
        setVisibility(View.INVISIBLE);
    }
}
