/*
 * Shows the list of cached books in a pull-to-refresh recycler view. onCreate inflates the layout
 * into the base content group, then calls initViews, initData and initEvent in turn. initEvent
 * sets listeners on the toolbar and refresh layout that initViews found, so it must run after
 * initViews.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.utils.AppTools;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

/**
 * 我的缓存活动
 **/
public class MyDownloadListActivity extends MyBaseFragmentActivity {

    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = mInflater.inflate(R.layout.activity_my_download_list, getContentGroup(), false);
        setMyContentView(view);

        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        // Hides the title that the base class provides, before this layout's own views are bound.
        hideTitle();
        toolbar = (Toolbar) findViewById(R.id.mdl_tool_bar);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.mdl_refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mdl_recycler_view);

        // The recycler view needs a linear layout manager to lay out its rows as a vertical list.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Draws horizontal dividers between rows in the main tabloid background color. The margin
        // is 10 dp, passed through AppTools.dip2px.
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(this)
                .margin(AppTools.dip2px(this, 10.0F))
                .colorResId(R.color.main_tabloid_bg_color)
                .build());

    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        final MyDownloadListActivity activity = this;
        toolbar.setNavigationOnClickListener(view -> activity.finish());   //返回按钮点击事件

        // Both callbacks finish at once, so a pull closes the indicator without fetching anything.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                refreshLayout.finishLoadMore();//加载完成
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                refreshLayout.finishRefresh();
            }
        });
    }

    /**
     * Starts this screen from any caller's Context. No extras are added, because this activity
     * reads none.
     */
    public static void start(Context context) {
        final Intent intent = new Intent(context, MyDownloadListActivity.class);
        context.startActivity(intent);
    }
}
