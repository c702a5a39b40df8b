/*
 * Shows a paged message list in a RecyclerView inside a SmartRefreshLayout, with refresh and
 * load-more driving pageIndex. Each reply's "data" field is decoded by Gson into MessageListData.
 * Page 1 replaces the adapter's data and later pages are appended. An empty page or a decoding
 * failure shows a toast and steps pageIndex back. A network failure shows a retry page that
 * requests the failed page again.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.fenvatix.patiread.adapter.MyNewMessageAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.MessageData;
import com.fenvatix.patiread.data.MessageListData;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MyNewMessageActivity extends MyBaseFragmentActivity {

    private Toolbar toolbar;
    //刷新+加载
    SmartRefreshLayout refreshLayout;
    //适配器
    MyNewMessageAdapter adapter;

    //页码
    int pageIndex = 1;

    //info解析参数
    Gson gson = new Gson();
    /**
     * Target type handed to gson.fromJson when decoding the "data" field of each reply.
     */
    Type type = new TypeToken<MessageListData>() {
    }.getType();

    private static final String TAG = "MyNewMessageActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View rootView = mInflater.inflate(R.layout.activity_my_new_message, getContentGroup(), false);
        setMyContentView(rootView);

        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {

        hideTitle();

        toolbar = findViewById(R.id.mnm_tool_bar);
        refreshLayout = findViewById(R.id.mnm_refresh_layout);

        RecyclerView recyclerView = findViewById(R.id.mnm_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyNewMessageAdapter(new ArrayList<MessageData>());
        recyclerView.setAdapter(adapter);

    }

    @Override
    protected void initData() {
        // Starts the first load through the refresh gesture, so it reaches requestMessageData
        // through the listener that initEvent registers.
        refreshLayout.autoRefresh();
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(view -> finish());

        //刷新加载事件
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Incremented before the request; empty, undecodable or failed replies step it
                // back.
                pageIndex++;

                requestMessageData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Page 1 makes the success callback replace the adapter's data with setNewData
                // instead of appending.
                pageIndex = 1;

                requestMessageData();
            }
        });

        //跳转消息界面
        adapter.setOnItemClickListener((adapter, view, position) -> {

            //获取到数据
            MessageData data = (MyNewMessageActivity.this.adapter.getData()).get(position);
            ParserActivityAction.gotoHrefLinkAction(MyNewMessageActivity.this, data.action);
        });

    }

    /**
     * Sends the current pageIndex with a fixed page size of 20; the callbacks update the adapter
     * and correct pageIndex.
     */
    final void requestMessageData() {
        MyHttpUtils mHttpUtils = new MyHttpUtils();
        mHttpUtils.addBodyParam("pageNum", String.valueOf(pageIndex));
        mHttpUtils.addBodyParam("pageSize", "20");

        mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MessageList(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                hideOtherPage();
                // Both indicators are finished because the callback does not know whether a
                // refresh or a load-more started the request.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // A missing "data" field or a malformed body throws and is handled by the
                    // catch below, as is a null listData at the next line.
                    String data = jsonObject.getString("data");
                    MessageListData listData = gson.fromJson(data, type);
                    List<MessageData> dataList = listData.messageList;
                    if (dataList != null && dataList.size() > 0) {
                        if (pageIndex == 1) {
                            adapter.setNewData(listData.messageList);
                        } else {
                            adapter.addData(listData.messageList);
                        }
                    } else {
                        if (pageIndex == 1) {
                            ShowMsg.show(MyNewMessageActivity.this, "暂无数据");
                        } else {
                            ShowMsg.show(MyNewMessageActivity.this, "暂无更多数据！");
                        }
                        // Example: an empty reply for page 4 sets pageIndex back to 3, so the next
                        // load-more asks for page 4 again.
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(MyNewMessageActivity.this, "数据异常，请稍候再试！");
                    // Same rollback as for an empty page, so a bad reply does not skip a page.
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "code = " + code + ",message = " + message);
                // Captured before the rollback below; e.g. a failed page 3 keeps failedPage at 3
                // while pageIndex becomes 2.
                final int failedPage = pageIndex;
                if (pageIndex > 1) {
                    pageIndex--;
                }
                hideOtherPage();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Retrying from the error page restores the page number that failed, so a failed
                // load-more is repeated and not skipped.
                showNullContentPage(() -> {
                    // The retry swaps the error page for the loading view before the request goes
                    // out.
                    hideOtherPage();
                    showLoading();
                    pageIndex = failedPage;
                    requestMessageData();
                }, message);

            }
        });

    }

    public static void start(Context context) {
        Intent intent = new Intent(context, MyNewMessageActivity.class);
        context.startActivity(intent);
    }
}
