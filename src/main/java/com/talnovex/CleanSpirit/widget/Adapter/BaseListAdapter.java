/*
 * Base ListView adapter that keeps a list owned by the caller and leaves row building to bindView.
 * Callers register click and long-click listeners per child view id. getView calls bindView, then
 * walks both listener maps and rewires each matching child of the returned row, so each callback
 * receives that row's position and the item at that position. Listeners should be registered
 * before rows are bound, because rows bound earlier keep their old wiring until they are bound
 * again.
 */
package com.talnovex.CleanSpirit.widget.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能:列表适配器基类。持有调用者的list(不复制)，子类只需实现bindView；
 * 登记过id的子view被点击/长按时，回调所在行的view、被点的view、位置和该行的数据
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected LayoutInflater mInflater;
    /**
     * Starts empty so getCount works before setList. After setList it is the caller's list itself,
     * so changes made outside appear on the next notify.
     */
    protected List<T> mList = new ArrayList<>();
    /**
     * Keyed by view id, so registering a second listener for the same id replaces the first.
     */
    private Map<Integer, onInternalClickListener> mClickListeners = new HashMap<>();
    private Map<Integer, onInternalLongClickListener> mLongClickListeners = new HashMap<>();

    public BaseListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * 功能:生成并绑定一行
     */
    public abstract View bindView(int position, View convertView, ViewGroup parent);

    public void setList(List<T> list) {
        // The list must not be null, since getCount calls size on it.
        mList = list;
        notifyDataSetChanged();
    }

    public List<T> getList() {
        return mList;
    }

    public void remove(int position) {
        // Removes the item from the caller's list too and shifts later positions down by one.
        mList.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change when items are removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Listeners are rewired on every bind, because a recycled convertView still carries
        // handlers that captured the position it showed before.
        final View row = bindView(position, convertView, parent);
        // When a subclass's getCount is not the list size, a position past the end yields null
        // values instead of an IndexOutOfBoundsException.
        final Object values = position < mList.size() ? mList.get(position) : null;
        for (Map.Entry<Integer, onInternalClickListener> entry : mClickListeners.entrySet()) {
            View child = row.findViewById(entry.getKey());
            // Rows whose layout lacks the id are skipped.
            if (child == null) continue;
            final onInternalClickListener listener = entry.getValue();
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClickListener(row, v, position, values);
                }
            });
        }
        for (Map.Entry<Integer, onInternalLongClickListener> entry : mLongClickListeners.entrySet()) {
            View child = row.findViewById(entry.getKey());
            if (child == null) continue;
            final onInternalLongClickListener listener = entry.getValue();
            child.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    listener.onLongClickListener(row, v, position, values);
                    // Returning true consumes the long press, so no click fires after it.
                    return true;
                }
            });
        }
        return row;
    }

    /**
     * 功能:登记行内某个id的view的点击回调
     */
    public void setOnInViewClickListener(Integer viewId, onInternalClickListener listener) {
        mClickListeners.put(viewId, listener);
    }

    /**
     * 功能:登记行内某个id的view的长按回调
     */
    public void setOnInViewLongClickListener(Integer viewId, onInternalLongClickListener listener) {
        mLongClickListeners.put(viewId, listener);
    }

    public interface onInternalClickListener {
        void onClickListener(View parentV, View v, Integer position, Object values);
    }

    public interface onInternalLongClickListener {
        void onLongClickListener(View parentV, View v, Integer position, Object values);
    }
}
