// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (com.lcodecore:tkrefreshlayout): the listener
// whose onLoadMore the layout calls when the user reaches the end of its list.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
