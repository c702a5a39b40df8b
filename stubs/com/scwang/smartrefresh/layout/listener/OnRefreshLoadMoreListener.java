// Stand-in for SmartRefreshLayout 1.x's OnRefreshLoadMoreListener: told when a pull (or
// autoRefresh) asks for fresh data and when a pull at the bottom asks for the next page.
package com.scwang.smartrefresh.layout.listener;

import android.support.annotation.NonNull;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnRefreshLoadMoreListener {

    void onRefresh(@NonNull RefreshLayout refreshLayout);

    void onLoadMore(@NonNull RefreshLayout refreshLayout);
}
