/*
 * Shows a paged feed list for one user, fetched by POST from the user feed URL 20 items at a time,
 * sending queryUserId and type along with the page. onActivityCreated installs the layout, then
 * initViews finds the list and sets its listeners, then initData attaches the adapter and turns on
 * load-more. On success, page 1 replaces the list and later pages append to it. A non-empty
 * noResultsDesc shows the error page. refresh(queryUserId, type) stores both values, resets to
 * page 1 and reloads with the loading page.
 */
package com.fenvatix.patiread.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.MyFeedMessageAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MyFeedMessageFrag extends BaseFragment2 {
    private XListView mXlv;
    private MyFeedMessageAdapter mAdapter;
    /**
     * Starts at 1. onLoadMore increments it before requesting, giving pages 1, 2, 3.
     */
    private int pageNum = 1;
    /**
     * The same list object is shared with the adapter and edited in place.
     */
    private List<FeedData> list = new ArrayList<>();
    /**
     * queryUserId and type are only set by refresh. They are null until it runs.
     */
    private String queryUserId;
    private String type;

    public static MyFeedMessageFrag newInstance() {
        MyFeedMessageFrag fragment = new MyFeedMessageFrag();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content goes in first, so findViewById in initViews can reach the list view.
        setContentView(mInflater.inflate(R.layout.frag_myclass, null));
        initViews();
        initData();
    }

    @Override
    protected void initData() {
        mAdapter = new MyFeedMessageAdapter(getActivity(), list);
        mXlv.setAdapter(mAdapter);
        mXlv.setPullLoadEnable(true);
    }

    @Override
    protected void initViews() {
        hideTitle();
        mXlv = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        // Removes the divider lines between rows.
        mXlv.setDividerHeight(0);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh goes back to page 1, so the success handler clears the list
                // before adding items.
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

    public void requestData() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("pageNum", "" + pageNum);
        http.addBodyParam("pageSize", "20");
        // queryUserId and type are sent as given, null included if refresh has not run.
        http.addBodyParam("queryUserId", queryUserId);
        http.addBodyParam("type",type);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getUserFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // The loading page and the indicators are cleared before parsing, for every
                // response.
                hideOtherPage();
                stop();
                JsonObject object = JsonObject.parse(result);
                // Example: page 1 clears the list and fills up to 20 items. Page 2 then appends
                // its items after those.
                if (pageNum == 1) {
                    list.clear();
                }
                String noResultsDesc = object.getJsonObject("data").getString("noResultsDesc");
                // A non-empty description means there are no items. The error page shows it, and a
                // tap reloads the same pageNum.
                if (!TextUtils.isEmpty(noResultsDesc)) {
                    showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            showLoading();
                            requestData();
                        }
                    }, noResultsDesc);
                } else {
                    JsonArray array = object.getJsonObject("data").getJsonArray("feedList");
                    // A missing feedList adds nothing, but the adapter is still notified.
                    for (int i = 0; array != null && i < array.size(); i++) {
                        list.add(FeedData.parse((JsonObject) array.get(i)));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int code, String message) {
                hideOtherPage();
                // The server's message is shown, and a tap retries. pageNum keeps any increment
                // made by load-more, so the retry asks for the same page.
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        showLoading();
                        requestData();
                    }
                }, message);
                stop();
            }
        });
    }

    private void stop() {
        // Ends both indicators, because either one may have started the request.
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    public void refresh(String queryUserId,String type) {
        this.queryUserId = queryUserId;
        this.type = type;
        // Unlike the class feed, this skips hideOtherPage. showLoading alone hides the error page
        // and the content.
        pageNum = 1;
        showLoading();
        requestData();
    }
}
