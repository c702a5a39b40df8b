// Stand-in for SmartRefreshLayout 1.x's RefreshLayout interface: what the listeners receive and
// callers drive (start, finish, enable, listen).
package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public interface RefreshLayout {

    /** Opens the header and calls onRefresh; false when refresh is disabled or busy. */
    boolean autoRefresh();

    /** Closes the header after a refresh. */
    RefreshLayout finishRefresh();

    /** Closes the footer after a load-more. */
    RefreshLayout finishLoadMore();

    RefreshLayout setEnableRefresh(boolean enabled);

    RefreshLayout setEnableLoadMore(boolean enabled);

    RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener);
}
