// Stand-in for TwinklingRefreshLayout (com.lcodecore:tkrefreshlayout): wraps a RecyclerView and asks its listener
// for more items (onLoadMore) when the list is scrolled to its end, until finishLoadmore(); no pull-to-refresh here.
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class TwinklingRefreshLayout extends FrameLayout {

    private RefreshListenerAdapter mListener;
    private boolean mEnableLoadmore = true;
    private boolean mLoadingMore = false;

    public TwinklingRefreshLayout(Context context) {
        super(context);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        if (recyclerView.getAdapter() != null && recyclerView.getAdapter().getItemCount() > 0
                                && !recyclerView.canScrollVertically(1)) {
                            startLoadMore();
                        }
                    }
                });
            }
        }
    }

    public void setEnableRefresh(boolean enable) {
        // this stand-in has no pull-to-refresh: nothing to switch
    }

    public void setEnableLoadmore(boolean enable) {
        mEnableLoadmore = enable;
    }

    public void setOnRefreshListener(RefreshListenerAdapter listener) {
        mListener = listener;
    }

    /**
     * 功能:上拉加载更多（列表到底时调用）
     */
    public void startLoadMore() {
        if (mEnableLoadmore && !mLoadingMore && mListener != null) {
            mLoadingMore = true;
            mListener.onLoadMore(this);
        }
    }

    public void finishLoadmore() {
        // Only clears the flag, so the next scroll to the end can call onLoadMore again; the
        // library's layout also hides its loading footer here, and this stub has no footer.
        mLoadingMore = false;
    }
}
