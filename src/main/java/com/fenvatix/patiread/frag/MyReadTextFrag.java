/*
 * Shows a paged list of reading items for one class, fetched by POST from the class read URL 20
 * items at a time. onActivityCreated installs the layout, then initViews configures the list and
 * its listeners, then initData attaches an adapter over the shared list. On success, page 1
 * replaces the list and later pages append the parsed readList entries. There is no no-results
 * check here: an empty or missing readList just leaves the list as it is. refresh, from IFeed,
 * switches class, clears the list and reloads with the loading page.
 */
package com.fenvatix.patiread.frag;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.HomeFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class MyReadTextFrag extends BaseFragment2 implements IFeed{

    private XListView mXlv;
    private HomeFragmentAdapter mAdapter;

    /**
     * Starts at 1. onLoadMore increments it before each request.
     */
    private int pageNum=1;
    /**
     * Shared with the adapter and changed in place.
     */
    private List<ReadInfoBaseData> list = new ArrayList<>();
    /**
     * Sent with every request. It stays "1" until refresh changes it.
     */
    private String class_id = "1";

    public static MyReadTextFrag newInstance() {
        MyReadTextFrag fragment = new MyReadTextFrag();
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The content is installed before initViews so the list view can be found in the root.
        setContentView(mInflater.inflate(R.layout.frag_myclass, null));
        initViews();
        initData();
    }

    @Override
    protected void initData() {
        hideTitle();
        mAdapter = new HomeFragmentAdapter(getActivity(),list);
        mXlv.setAdapter(mAdapter);
    }

    @Override
    protected void initViews() {
        mXlv = (XListView) findViewById(R.id.id_stickynavlayout_innerscrollview);
        mXlv.setDividerHeight(0);
        mXlv.setPullLoadEnable(true);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Back to page 1, so the success handler clears the list first.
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
        // The page number is sent as a string, and the page size is fixed at 20.
        http.addBodyParam("pageNum",""+pageNum);
        http.addBodyParam("pageSize","20");
        http.addBodyParam("class_id",class_id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getClassReadListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                // The loading page and the indicators are cleared before parsing.
                hideOtherPage();
                stop();
                JsonObject object = JsonObject.parse(result);
                // Example: a refresh loads page 1 into an emptied list. Load more then appends
                // page 2 after those items.
                if(pageNum == 1){
                    list.clear();
                }
                JsonArray array = object.getJsonObject("data").getJsonArray("readList");
                // A missing readList adds nothing, and the adapter is still notified.
                for(int i=0;array!=null && i<array.size();i++){
                    list.add(ReadInfoBaseData.parser((JsonObject) array.get(i)));
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void fail(int code, String message) {
                // Shows the server message, with a tap to retry. Retry asks for the same pageNum,
                // including a load-more page that failed.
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
        // Ends both indicators, since either a refresh or a load-more may be active.
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    @Override
    public void refresh(String class_id) {
        this.class_id = class_id;
        pageNum = 1;
        // Unlike the other feeds, the list is emptied before the request, so old items are gone
        // even if the request fails.
        list.clear();
        showLoading();
        requestData();
    }

    @Override
    public void setHeight(int height) {
        // Full width and the given height in pixels, as RelativeLayout params. The call is ignored
        // until initViews has set mXlv.
        RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, height);
        if(mXlv!=null) {
            mXlv.setLayoutParams(p);
        }
    }
}
