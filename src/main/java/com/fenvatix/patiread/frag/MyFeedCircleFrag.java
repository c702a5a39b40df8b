/*
 * Shows a paged list of feed items for one class, fetched by POST from the class feed URL 20 items
 * at a time. onActivityCreated installs the layout as content, then initViews binds the list and
 * its pull and load-more listeners, then initData attaches an adapter over the shared list. On
 * success, page 1 replaces the list and later pages append to it. A non-empty noResultsDesc shows
 * the error page instead. refresh, from IFeed, switches class, resets to page 1 and shows the
 * loading page while it reloads.
 */
package com.fenvatix.patiread.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.FeedAdapter;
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

public class MyFeedCircleFrag extends BaseFragment2 implements IFeed{

    private XListView mXlv;

    private FeedAdapter mAdapter;
    /**
     * Starts at 1. onLoadMore increments it before each request, so pages go 1, 2, 3.
     */
    private int pageNum = 1;
    /**
     * The same list object is handed to the adapter and changed in place. notifyDataSetChanged
     * then redraws it.
     */
    private List<FeedData> list = new ArrayList<>();
    /**
     * Sent with every request. It stays "1" until refresh sets a new value.
     */
    private String class_id = "1";

    public static MyFeedCircleFrag newInstance() {
        MyFeedCircleFrag fragment = new MyFeedCircleFrag();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content must be installed before initViews, so the list view is inside the root when
        // findViewById searches it.
        setContentView(mInflater.inflate(R.layout.frag_myclass, null));
        initViews();
        initData();
    }

    @Override
    protected void initData() {
        hideTitle();
        mAdapter = new FeedAdapter(getActivity(),list);
        mXlv.setAdapter(mAdapter);
    }

    @Override
    protected void initViews() {
        mXlv = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        mXlv.setPullLoadEnable(true);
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

    public void requestData(){
        MyHttpUtils http = new MyHttpUtils();
        // The page number is sent as a decimal string, and the page size is fixed at 20.
        http.addBodyParam("pageNum",""+pageNum);
        http.addBodyParam("pageSize","20");
        http.addBodyParam("class_id",class_id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getClassFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // The loading page and the list's pull and load indicators are cleared before
                // parsing, whatever the response holds.
                hideOtherPage();
                stop();
                JsonObject object = JsonObject.parse(result);
                // Example: after a refresh, page 1 clears the list first. Load more then asks for
                // page 2 and adds its items after the existing 20.
                if(pageNum == 1){
                    list.clear();
                }
                // A non-empty description means no items. The error page shows that text, and
                // tapping it shows the loading page and requests the same pageNum again.
                String noResultsDesc = object.getJsonObject("data").getString("noResultsDesc");
                if(!TextUtils.isEmpty(noResultsDesc)){
                    showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            showLoading();
                            requestData();
                        }
                    },noResultsDesc);
                }else {
                    JsonArray array = object.getJsonObject("data").getJsonArray("feedList");
                    // If feedList is missing, the null check adds nothing, but the adapter is
                    // still notified.
                    for(int i=0;array!=null && i<array.size();i++){
                        list.add(FeedData.parse((JsonObject) array.get(i)));
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int code, String message) {
                // The server's message goes on the error page. pageNum is not rolled back, so a
                // retry asks for the same page that failed.
                hideOtherPage();
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        showLoading();
                        requestData();
                    }
                },message);
                stop();
            }
        });
    }

    private void stop(){
        // Both indicators are ended, since either a refresh or a load-more may have started this
        // request.
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    @Override
    public void refresh(String class_id) {
        this.class_id = class_id;
        // Resets to page 1 and shows the loading page. The old items stay in the list until a
        // successful response clears them.
        pageNum = 1;
        hideOtherPage();
        showLoading();
        requestData();
    }

    @Override
    public void setHeight(int height) {
        // Builds RelativeLayout params with full width and the given height in pixels. The null
        // check ignores calls made before initViews.
        RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        if(mXlv!=null) {
            mXlv.setLayoutParams(p);
        }
    }
}
