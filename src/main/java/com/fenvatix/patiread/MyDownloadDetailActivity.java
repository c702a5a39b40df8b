/*
 * Shows the downloaded-chapter list for one book, with a header of book details above the rows.
 * onCreate inflates the layout into the base class's content group and then runs initViews,
 * initData and initEvent in that order; initEvent registers listeners on views that initViews
 * binds, so swapping those calls would throw a NullPointerException. The edit toggle flips isEdit
 * and swaps the bottom area between the spacer with the download-more button and the control bar.
 * The refresh and load-more callbacks end at once without loading anything, and the adapter starts
 * with an empty list.
 */
package com.fenvatix.patiread;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Space;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyDownloadDetailAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

/**
 * 我的缓存详情
 **/
public class MyDownloadDetailActivity extends MyBaseFragmentActivity {

    private Toolbar toolbar;
    private TextView titleView;
    private TextView editView;
    private SmartRefreshLayout refreshLayout;
    private Space bottomSpace;
    private TextView downloadMoreView;
    private RelativeLayout bottomControlLayout;
    private TextView controlView;
    private TextView allClassNumberView;
    private TextView multipleClickView;
    /**
     * Created in initViews with an empty list, and the book header is set on it before it is
     * attached to the recycler view.
     */
    private MyDownloadDetailAdapter adapter;
    /**
     * These header views are looked up on headerView, not on the activity, because the header is
     * inflated apart from the activity's view tree and only joins it through the adapter.
     */
    private ImageView bookCoverView;
    private TextView bookNameView;
    private TextView bookAuthorView;
    private TextView bookStatusView;
    private TextView bookAllClassNumberView;
    private TextView bookDownloadClassNumberView;
    private TextView bookSizeNumberView;

    //编辑状态 默认未编辑
    private boolean isEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content group is passed only to supply layout parameters; attachToRoot is false
        // because setMyContentView does the attaching.
        View view = mInflater.inflate(R.layout.activity_my_download_detail, getContentGroup(), false);

        setMyContentView(view);

        // initViews must run before initEvent, since every listener in initEvent is set on a field
        // that initViews assigns.
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {

        toolbar = (Toolbar) findViewById(R.id.mdd_tool_bar);
        titleView = (TextView) findViewById(R.id.mdd_title_view);
        editView = (TextView) findViewById(R.id.mdd_edit_view);
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.mdd_refresh_layout);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.mdd_recycler_view);
        bottomSpace = (Space) findViewById(R.id.mdd_bottom_space);
        downloadMoreView = (TextView) findViewById(R.id.mdd_download_more_view);
        bottomControlLayout = (RelativeLayout) findViewById(R.id.mdd_bottom_control_layout);
        controlView = (TextView) findViewById(R.id.mdd_control_view);
        allClassNumberView = (TextView) findViewById(R.id.mdd_all_class_number_view);
        multipleClickView = (TextView) findViewById(R.id.mdd_multiple_click_view);

        // A RecyclerView lays out no rows until it has a layout manager, so this must be set
        // before the adapter can show anything.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        //添加头布局
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_my_download_detail_header, recyclerView, false);

        bookCoverView = (ImageView) headerView.findViewById(R.id.item_mdl_book_image_view);
        bookNameView = (TextView) headerView.findViewById(R.id.item_mdl_book_name_view);
        bookAuthorView = (TextView) headerView.findViewById(R.id.item_mdl_book_author_name_view);
        bookStatusView = (TextView) headerView.findViewById(R.id.item_mdl_book_update_status_view);
        bookAllClassNumberView = (TextView) headerView.findViewById(R.id.item_mdl_all_class_number_view);
        bookDownloadClassNumberView = (TextView) headerView.findViewById(R.id.item_mdl_download_class_number_view);
        bookSizeNumberView = (TextView) headerView.findViewById(R.id.item_mdl_download_class_size_view);

        // The list starts empty, so the header is the only content until rows are added to the
        // adapter.
        adapter = new MyDownloadDetailAdapter(R.layout.item_my_download_detail_layout, new ArrayList<>());
        // The header is set before setAdapter, so the recycler view gets it on its first layout.
        adapter.setHeaderView(headerView);
        recyclerView.setAdapter(adapter);


    }

    @Override
    protected void initData() {

    }

    private void initEvent() {
        final MyDownloadDetailActivity activity = this;
        toolbar.setNavigationOnClickListener(view -> activity.finish());   //返回按钮点击事件

        //编辑点击事件
        editView.setOnClickListener(view -> {
            //如果是编辑状态  此时点击事件改为取消编辑
            if (isEdit) {
                // Leaving edit mode brings back the spacer and the download-more button and hides
                // the control bar.
                isEdit = false;
                editView.setText("编辑");
                bottomSpace.setVisibility(View.VISIBLE);
                downloadMoreView.setVisibility(View.VISIBLE);
                bottomControlLayout.setVisibility(View.GONE);
            } else {
                // Entering edit mode does the reverse: the spacer and download-more button are
                // gone (taking no space) and the control bar is shown.
                isEdit = true;
                editView.setText("取消编辑");
                bottomSpace.setVisibility(View.GONE);
                downloadMoreView.setVisibility(View.GONE);
                bottomControlLayout.setVisibility(View.VISIBLE);
            }
        });

        // Both callbacks call finish at once, so the pull indicator closes straight away rather
        // than staying open.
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

        // Opens the outside download list with a new empty list.
        downloadMoreView.setOnClickListener(view -> OutsideDownloadListActivity.start(activity, new ArrayList<>()));

        controlView.setOnClickListener(view -> {

        });

        multipleClickView.setOnClickListener(view -> {

        });

        adapter.setOnItemClickListener((baseQuickAdapter, view, i) -> {

        });
    }
}
