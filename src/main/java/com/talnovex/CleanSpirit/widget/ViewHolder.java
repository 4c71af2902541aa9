/*
 * Caches child views by id in a SparseArray kept as the row's tag, so repeated calls skip
 * findViewById. The tag must hold nothing else, or the cast fails.
 */
package com.talnovex.CleanSpirit.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * 功能:行内子view的查找缓存，缓存放在行view的tag里
 */
public class ViewHolder {

    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View view, int id) {
        SparseArray<View> viewHolder = (SparseArray<View>) view.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            view.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = view.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
