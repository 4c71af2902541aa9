/*
 * Base for a sectioned list that is flattened into rows, where each section takes one header row
 * followed by its children. Subclasses supply the sections, the child counts, the child data and
 * the two kinds of views. getRowView maps a flat row index to a section and a position within it,
 * builds a header or a child view, and wires the registered child listeners on child rows.
 * Registered observers hear of changes only when notifyDataSetChanged is called.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

/**
 * 功能:分组列表适配器基类，交给 PinnedHeaderListView 显示：每组一行组名，下面是该组的子项。
 * getCount() 是所有子项的个数(不含组名行)；登记过id的子项内view被点击/长按时，
 * 回调子项所在行的view、被点的view、组号、组内位置和该子项的数据
 */
public abstract class BaseSectionAdapter {
    protected Context mContext;
    protected LayoutInflater mInflater;
    /**
     * Holds the registered DataSetObservers; notifyDataSetChanged forwards to each of them.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();
    private final Map<Integer, onInternalChildClickListener> mChildClickListeners = new HashMap<>();
    private final Map<Integer, onInternalChildLongClickLister> mChildLongClickListeners = new HashMap<>();

    public BaseSectionAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getChild(int section, int position);

    public abstract View getChildView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /**
     * 功能:所有组的子项总数
     */
    public int getCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            count += getCountForSection(i);
        }
        return count;
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    /**
     * 功能:列表的行数(组名行加子项行)
     */
    public int getRowCount() {
        int count = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            // Each section counts its header row plus its children. Sections sized 2, 0 and 3 give
            // 3 + 1 + 4 = 8 rows.
            count += 1 + getCountForSection(i);
        }
        return count;
    }

    /**
     * 功能:第row行所在的组
     */
    public int getSectionForRow(int row) {
        // Walks the sections, subtracting each one's row count until row falls inside one. With
        // sizes 2, 0 and 3, row 4 becomes 1 after section 0, then 0 after section 1, and lands in
        // section 2. Each call costs one pass over the sections.
        for (int i = 0; i < getSectionCount(); i++) {
            int rows = 1 + getCountForSection(i);
            if (row < rows) {
                return i;
            }
            row -= rows;
        }
        // A row past the end maps to the last section. With no sections this returns -1.
        return getSectionCount() - 1;
    }

    /**
     * 功能:第row行在组内的位置，组名行为-1
     */
    public int getPositionInSection(int row) {
        for (int i = 0; i < getSectionCount(); i++) {
            int rows = 1 + getCountForSection(i);
            if (row < rows) {
                // Row 0 of a section is its header, hence -1. In the example above, row 4 gives -1
                // and row 5 gives child 0 of section 2.
                return row - 1;
            }
            row -= rows;
        }
        // Rows past the end report -1, so isSectionHeader treats them as headers.
        return -1;
    }

    public boolean isSectionHeader(int row) {
        return getPositionInSection(row) < 0;
    }

    /**
     * 功能:生成第row行：组名行或子项行(并给登记过的子view挂上点击/长按)
     */
    public View getRowView(int row, View convertView, ViewGroup parent) {
        final int section = getSectionForRow(row);
        final int position = getPositionInSection(row);
        // Header rows get no listeners; only child rows are wired.
        if (position < 0) {
            return getSectionHeaderView(section, convertView, parent);
        }
        final View child = getChildView(section, position, convertView, parent);
        // Read once per bind, so callbacks get the item this row showed when it was bound.
        final Object values = getChild(section, position);
        // Rewired on every bind, because recycled views carry handlers that captured an old
        // section and position.
        for (Map.Entry<Integer, onInternalChildClickListener> entry : mChildClickListeners.entrySet()) {
            View v = child.findViewById(entry.getKey());
            if (v == null) continue;
            final onInternalChildClickListener listener = entry.getValue();
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onChildClickListener(child, v, section, position, values);
                }
            });
        }
        for (Map.Entry<Integer, onInternalChildLongClickLister> entry : mChildLongClickListeners.entrySet()) {
            View v = child.findViewById(entry.getKey());
            if (v == null) continue;
            final onInternalChildLongClickLister listener = entry.getValue();
            v.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onChildLongClickListener(child, v, section, position, values);
                    // Returning true consumes the long press, so no click follows it.
                    return true;
                }
            });
        }
        return child;
    }

    /**
     * 功能:登记子项内某个id的view的点击回调
     */
    public void setOnInChildViewClickListener(Integer viewId, onInternalChildClickListener listener) {
        // One listener per view id; a later registration for the same id replaces the earlier one.
        mChildClickListeners.put(viewId, listener);
    }

    /**
     * 功能:登记子项内某个id的view的长按回调
     */
    public void setOnInChildViewLongClickListener(Integer viewId, onInternalChildLongClickLister listener) {
        mChildLongClickListeners.put(viewId, listener);
    }

    public interface onInternalChildClickListener {
        void onChildClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values);
    }

    public interface onInternalChildLongClickLister {
        void onChildLongClickListener(View parentV, View v, Integer groupPosition, Integer childPosition, Object values);
    }
}
