/*
 * Shows the user's 朗读币 trade history as a paged list with pull-to-refresh and load-more. Each
 * request posts pageNum and a fixed page size of 20. A successful first page replaces the list and
 * later pages are appended; because the adapter shares hstList, notifyDataSetChanged shows the new
 * rows. A failed request shows an empty-content page whose retry sends the same page again.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.PatiBAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.PTBTradeHstData;
import com.fenvatix.patiread.data.PatiBData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class PatiBHistoryActivity extends MybaseActivity {
    private XListView listView;
    /**
     * 1-based page to request next; refresh resets it to 1 and load-more increments it before the
     * request.
     */
    int pageNum = 1;
    /**
     * Backing list given to PatiBAdapter in initData. It is cleared and refilled in place and
     * never replaced, so the adapter keeps seeing the current rows.
     */
    List<PTBTradeHstData> hstList = new ArrayList<>();
    PatiBAdapter adapter;
    PatiBData data;
    /**
     * Guards addHeader so the header view is added to the list only once.
     */
    private boolean is_added = false;

    public static void start(Context activity) {
        Intent intent = new Intent(activity, PatiBHistoryActivity.class);
        activity.startActivity(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setMyContentView(R.layout.activity_patib_history);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("朗读币历史记录");
        setBackground(R.color.blue);
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        listView = (XListView) findViewById(R.id.listview);
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                pageNum++;
                requestData();
            }
        });
    }


    @Override
    protected void initData() {
        adapter = new PatiBAdapter(this, hstList);
        listView.setAdapter(adapter);
        showLoading();
        requestData();
    }


    final void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        String pagenum = pageNum + "";
        httpUtils.addBodyParam("pageNum", pagenum);
        httpUtils.addBodyParam("pageSize", "20");
        //发送请求
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getptbTradeHstUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        PatiBHistoryActivity.this.hideOtherPage();
                        stop();
                        JsonObject jsonObject = JsonObject.parse(result);
                        // Page 1 comes from the first load or from a refresh, so the old rows are
                        // dropped before the new ones are added.
                        if (pageNum == 1) {
                            hstList.clear();
                        }
                        data = PatiBData.parse(jsonObject.getJsonObject("data"));
                        // The header total is set only on the first successful response that
                        // carries data. Later refreshes leave it unchanged.
                        addHeader();
                        // A missing or empty page adds nothing and does not notify the adapter.
                        if ((data != null) && (data.hstList != null) && (data.hstList.size() > 0)) {
                            hstList.addAll(data.hstList);
                            adapter.notifyDataSetChanged();
                        }

                    }

                    @Override
                    public void fail(int code, String requestType) {
                        PatiBHistoryActivity.this.hideOtherPage();
                        stop();
                        // Retry shows the loading state again and requests the current pageNum.
                        showNullContentPage(() -> {
                            showLoading();
                            requestData();
                        }, requestType);
                    }
                });
    }

    final void addHeader() {
        if (!is_added && data != null) {
            is_added = true;
            View head = mInflater.inflate(R.layout.header_ptchistory, getContentGroup(), false);
            listView.addHeaderView(head);
            TextView awdTotal = (TextView) head.findViewById(R.id.tv_ptcnum);
            awdTotal.setText(data.ptbAmount);
        }
    }

    /**
     * Ends both the refresh and the load-more indicators, whichever one started the request.
     */
    final void stop() {
        listView.stopLoadMore();
        listView.stopRefresh();
    }

}
