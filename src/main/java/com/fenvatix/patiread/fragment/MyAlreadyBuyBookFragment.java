/*
 * Shows the bought books as a vertical list built in code, loaded by one POST request for page 1.
 * onActivityCreated builds the views before starting the load, so the adapter exists by the time
 * the response arrives. On success the adapter's data is replaced. Missing data, an empty list or
 * a failed request shows the empty-content page instead, and its retry action runs the same
 * request again. Tapping an item opens the detail screen for that item's id.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.fenvatix.patiread.OutsideReadingDetailActivity;
import com.fenvatix.patiread.adapter.MyAlreadyBuyBookFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.ExtraReadingOutlineData;
import com.fenvatix.patiread.data.MySubscriptionListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 已购买的书籍：一页列出，点击进入书籍详情
 */
public class MyAlreadyBuyBookFragment extends BaseFragment {
    private static final String TAG = "MyAlreadyBuyBookFragment";

    private MyAlreadyBuyBookFragmentAdapter adapter;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        RecyclerView recyclerView = new RecyclerView(getActivity());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new MyAlreadyBuyBookFragmentAdapter(getActivity(), new ArrayList<ExtraReadingOutlineData>());
        recyclerView.setAdapter(adapter);
        setContentView(recyclerView);
        // Looks the item up by position in the adapter's current data list.
        adapter.setOnItemClickListener((baseQuickAdapter, view, position) ->
                OutsideReadingDetailActivity.start(getActivity(), adapter.getData().get(position).id));
    }

    @Override
    protected void initData() {
        showLoading();
        requestBookData();
    }

    /**
     * 获取已经购买的书籍
     */
    private void requestBookData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        // Only the first page is requested, and no further pages are loaded.
        httpUtils.addBodyParam("pageNum", "1");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getMyBuyBookUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                // Clears the loading page before showing either the results or the empty page.
                hideOtherPage();
                MySubscriptionListData data = MySubscriptionListData.parser(JsonObject.parse(response).getJsonObject("data"));
                // Null data and an empty list both lead to the empty page. Its text falls back to
                // the built-in message when there is no data or no noResultsDesc.
                if (data == null || data.list.isEmpty()) {
                    // Retry shows loading again and repeats this same request.
                    showNullContentPage(() -> {
                        showLoading();
                        requestBookData();
                    }, data == null || data.noResultsDesc == null ? "您还没有购买书籍" : data.noResultsDesc);
                    return;
                }
                adapter.setNewData(data.list);
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败，code = " + code + ",message = " + message);
                hideOtherPage();
                // The failure message itself becomes the empty-page text.
                showNullContentPage(() -> {
                    showLoading();
                    requestBookData();
                }, message);
            }
        });
    }
}
