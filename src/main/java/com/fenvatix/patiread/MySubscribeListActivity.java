/*
 * Shows the user's subscriptions as a paged list inside a pull-to-refresh layout. A refresh sets
 * pageIndex to 1 and a load-more raises it by one, and both then call requestSubscribeList. That
 * method posts pageNum with a fixed pageSize of 20. A successful page 1 replaces the adapter's
 * rows, and a later page appends to them. When page 1 fails or comes back empty, an empty page
 * with a retry hook is shown; a failing later page shows a toast and steps pageIndex back.
 * EventBus events, registered in onCreate and unregistered in onDestroy, schedule a reload, remove
 * the row last opened or refresh at once.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MySubscribeListAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ExtraReadingOutlineData;
import com.fenvatix.patiread.data.MySubscriptionListData;
import com.fenvatix.patiread.event.AddSubscribeEvent;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.UnSubscribeEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我的订阅
 */
public class MySubscribeListActivity extends MybaseActivity {

    private static final String TAG = "MySubscribeListActivity";
    private SmartRefreshLayout refreshLayout; // 刷新组件
    private MySubscribeListAdapter adapter;

    /**
     * One-based number of the page last requested. Refresh and the add event set it to 1,
     * load-more raises it, and a failed later page lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Adapter index of the row last opened in detail. -1 means no row, so an unsubscribe event
     * then removes nothing.
     */
    private int clickPosition = -1; // 点击的位置

    private TextView errorTextView;
    private View emptyView; // 空数据视图

    /**
     * Set by the add-subscribe event while this screen may be hidden, and consumed once by
     * onResume to reload the list.
     */
    private boolean isCanRefresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = mInflater.inflate(R.layout.activity_my_subscribe_list, getContentGroup(), false);
        setMyContentView(contentView);

        // Pairs with the unregister in onDestroy, so events reach this screen only while it
        // exists.
        EventBus.getDefault().register(this);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isCanRefresh) {
            // Clearing the flag first makes each add event cause one reload, not one on every
            // later resume.
            isCanRefresh = false;
            refreshLayout.autoRefresh();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        setTitleStr("我的订阅");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 添加按钮
        setTitleRightInfo("添加", "#FF27AAFD", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OutsideReadingActivity.start(MySubscribeListActivity.this, "");
            }
        });

        // Both list gestures are handled by the listener that initEvent installs on this layout.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.msl_refresh_layout);

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.msl_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // The adapter starts empty, so the first request takes the branch that shows the loading
        // view.
        adapter = new MySubscribeListAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        // Starts the first load through the refresh listener, so it goes down the page-1 path that
        // replaces the list.
        refreshLayout.autoRefresh();
    }

    private void initEvent() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request is sent. If the request fails, the page is stepped
                // back: with pages 1 to 3 loaded, asking for 4 and failing leaves pageIndex at 3.
                pageIndex++;
                requestSubscribeList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestSubscribeList();
            }
        });

        // 点击事件
        adapter.setOnItemClickListener((adapter, view, position) -> {
            // Remembered so that a later UnSubscribeEvent removes this exact row.
            clickPosition = position;
            ExtraReadingOutlineData model = this.adapter.getData().get(clickPosition);
            OutsideReadingDetailActivity.start(MySubscribeListActivity.this, model.id);
        });
    }

    /**
     * 获取订阅列表
     */
    private void requestSubscribeList() {

        // The loading view is shown only when no rows are listed. Paging or refreshing a filled
        // list skips it.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            showLoading();
        }

        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", String.valueOf(pageIndex));
        httpUtils.addBodyParam("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.POST,
                RequstManagerWrapper.getSubscribeListUrl(), new MyHttpUtils.OnNetCallBack() {

                    @Override
                    public void success(String data) {
                        hideOtherPage();

                        // Both finish calls are made whichever gesture started the request, so
                        // neither indicator is left running.
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        try {
                            JsonObject jsonObject = JsonObject.parse(data);
                            MySubscriptionListData model = MySubscriptionListData.parser(jsonObject.getJsonObject("data"));
                            List<ExtraReadingOutlineData> listData = model.list;

                            if (listData != null && listData.size() > 0) {
                                // Page 1 replaces the rows so a refresh drops stale entries; later
                                // pages are added after the rows already shown.
                                if (pageIndex == 1) {
                                    adapter.setNewData(listData);
                                } else {
                                    adapter.addData(listData);
                                }
                            }else {
                                if (pageIndex == 1) {
                                    // 数据为空
                                    showNullContentPage(new onRefreshContentListener() {
                                        @Override
                                        public void onRefresh() {
                                            requestSubscribeList();
                                        }
                                    }, "请赶快添加你感兴趣的书籍吧！");
                                    // Clears any stale rows, so the next request sees an empty
                                    // adapter and shows the loading view.
                                    adapter.setNewData(new ArrayList<>());
                                } else {
                                    MToast.toast(MySubscribeListActivity.this, "暂无更多数据！");
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            // A parse error is handled like a network failure: an error page on
                            // page 1, or a toast on later pages.
                            if (pageIndex == 1) {
                                showNullContentPage(new onRefreshContentListener() {
                                    @Override
                                    public void onRefresh() {
                                        requestSubscribeList();
                                    }
                                }, "数据异常，请稍候再试！");
                                adapter.setNewData(new ArrayList<>());
                            } else {
                                MToast.toast(MySubscribeListActivity.this, "数据异常，请稍候再试！");
                            }

                            // Steps back so the next load-more asks for the same page again. Page
                            // 1 never drops below 1.
                            if (pageIndex > 1) pageIndex--;
                        }
                    }

                    @Override
                    public void fail(int code, String message) {

                        MyLog.e(TAG, "code = " + code + ",message = " + message);
                        refreshLayout.finishRefresh();
                        refreshLayout.finishLoadMore();

                        // Page 1 shows a retry page with a fixed text; later pages show the
                        // server's message as a toast.
                        if (pageIndex == 1) {
                            showNullContentPage(new onRefreshContentListener() {
                                @Override
                                public void onRefresh() {
                                    requestSubscribeList();
                                }
                            }, "加载数据失败，请稍候再试！");
                            adapter.setNewData(new ArrayList<>());
                        } else {
                            MToast.toast(MySubscribeListActivity.this, message);
                        }

                        if (pageIndex > 1) pageIndex--;
                    }
                });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddSubscribeEvent(AddSubscribeEvent event) {
        // Only marks the list for a reload, which onResume carries out when the user returns here.
        isCanRefresh = true;
        pageIndex = 1;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUnSubscribeEvent(UnSubscribeEvent event) {

        // The -1 guard skips removal when no row was opened. Resetting it stops a repeated event
        // from removing a different row.
        if (clickPosition >= 0) {
            adapter.remove(clickPosition);
            clickPosition = -1;
        }

        // Shows the empty page when the last row has been removed.
        if (adapter.getData().size() <= 0) {
            showNullContentPage(new onRefreshContentListener() {
                @Override
                public void onRefresh() {
                    requestSubscribeList();
                }
            }, "请赶快添加你感兴趣的书籍吧！");
        }
    }

    /**
     * With no thread mode given, EventBus calls this on the thread that posted the event.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event) {
        refreshLayout.autoRefresh();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event) {
        refreshLayout.autoRefresh();
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MySubscribeListActivity.class);
        context.startActivity(intent);
    }
}
