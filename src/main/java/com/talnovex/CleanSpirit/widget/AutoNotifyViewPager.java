/*
 * Keeps the last item count the adapter announced and, before each measure and touch pass, calls
 * notifyDataSetChanged itself when the live count differs. The observer refreshes the stored count
 * after every notify, including the one autoNotify makes. A mismatch therefore triggers one
 * notify, and later checks pass.
 */
package com.talnovex.CleanSpirit.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 功能:适配器的数据在别的线程被改动、还没来得及notifyDataSetChanged时，ViewPager会抛出
 * "PagerAdapter changed the adapter's contents without calling notifyDataSetChanged"。
 * 这个ViewPager在布局和触摸前发现数量变了就自动通知适配器。
 */
public class AutoNotifyViewPager extends ViewPager {
    // 适配器上次通知时的数量
    private int mNotifiedCount;

    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Runs on every notifyDataSetChanged of the current adapter.
            mNotifiedCount = getAdapter() == null ? 0 : getAdapter().getCount();
        }
    };

    public AutoNotifyViewPager(Context context) {
        super(context);
    }

    public AutoNotifyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Unregistering first keeps the old adapter's notifies from overwriting the count of the
        // new one.
        if (getAdapter() != null) {
            getAdapter().unregisterDataSetObserver(mObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(mObserver);
            // Seeded when the adapter is attached, so the first layout pass does not notify for no
            // reason.
            mNotifiedCount = adapter.getCount();
        }
    }

    private void autoNotify() {
        PagerAdapter adapter = getAdapter();
        // A null adapter skips the check, so the stale count left after setAdapter(null) is never
        // compared.
        if (adapter != null && adapter.getCount() != mNotifiedCount) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Runs before super, so the pager measures against the notified count.
        autoNotify();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        autoNotify();
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        autoNotify();
        return super.onTouchEvent(ev);
    }
}
