/*
 * Shows a list of consumption records handed in through the intent: start() packs the list as
 * parcelables under the "list" key and initData reads it back from the same key. The toolbar
 * navigation closes the screen and both refresh gestures are switched off. When the list is
 * missing or empty, an empty view reading 暂无记录 is shown instead.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.RecordsOfConsumptionAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.data.MyAccountBean;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class RecordsOfConsumptionActivity extends MyBaseFragmentActivity {


    private Toolbar toolbar;
    private SmartRefreshLayout refreshLayout;
    private RecordsOfConsumptionAdapter adapter;
    private TextView errorTextView;
    private View emptyView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = mInflater.inflate(R.layout.activity_records_of_consumption, getContentGroup(), false);
        setMyContentView(view);
        initViews();
        initData();
        initEvent();


    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = findViewById(R.id.roc_tool_bar);
        refreshLayout = findViewById(R.id.roc_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.roc_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with an empty list so the adapter exists before initData fills it.
        adapter = new RecordsOfConsumptionAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);


        // Inflated against the RecyclerView's parent for layout params without being attached,
        // then handed to the adapter as its empty view.
        emptyView = LayoutInflater.from(this).inflate(R.layout.load_error2, (ViewGroup) recyclerView.getParent(), false);
        ConstraintLayout emptyLayout = emptyView.findViewById(R.id.error_root_layout2);
        emptyLayout.setBackgroundColor(getResources().getColor(R.color.main_tabloid_bg_color));
        errorTextView = (TextView) emptyView.findViewById(R.id.error_loading_text);
        errorTextView.setText("暂无记录");
        adapter.setEmptyView(emptyView);

    }

    @Override
    protected void initData() {
        List<MyAccountBean.HstListBean> hstListBeans = getIntent().getParcelableArrayListExtra("list");
        // A missing extra (null) and an empty list both end in an empty data set showing the
        // message with an exclamation mark.
        if (hstListBeans != null && hstListBeans.size() > 0) {
            adapter.setNewData(hstListBeans);
        } else {
            //什么都没有请求到
            errorTextView.setText("暂无记录！");
            adapter.setNewData(new ArrayList<>());
        }

    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(view -> finish());
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
            }
        });

        emptyView.setOnClickListener(view -> refreshLayout.autoRefresh());
    }

    /**
     * The list is sent as parcelable HstListBean items and read back in initData under the same
     * "list" key.
     */
    public static void start(Context context, ArrayList<MyAccountBean.HstListBean> hstListBeans) {
        Intent intent = new Intent(context, RecordsOfConsumptionActivity.class);
        intent.putParcelableArrayListExtra("list", hstListBeans);
        context.startActivity(intent);
    }
}
