/*
 * Lists, page by page, the users who gave to the item identified by readinfoId, and opens a user's
 * page when a row is tapped. onCreate records an analytics event, reads the id, inflates rootView
 * and then runs initViews and initData. requestData posts the id and the page index mIndex. Its
 * callback either replaces or extends itemList, toggles load-more according to how full the page
 * is, or shows an empty or error page whose retry goes through refresh().
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatix.patiread.adapter.SenderListActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.UserGiveData;
import com.fenvatix.patiread.data.UserGiveListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SenderListActivity extends MybaseActivity {

    public static final String TAG = "com.fenvatix.patiread.SenderListActivity";
    private String readinfoId;
    /**
     * Holds the first page's response. Later pages' users are appended to its userList as well as
     * to itemList.
     */
    private UserGiveListData data;
    /**
     * This screen, used as the Context and finish target inside the anonymous listeners.
     */
    private SenderListActivity activity;
    /**
     * Backing list of mAdapter. It is changed in place and then the adapter is notified.
     */
    private ArrayList<UserGiveData> itemList= new ArrayList<UserGiveData>();
    private SenderListActivityAdapter mAdapter;
    private XListView mXlv;

    public static void showPage(Context context, String readinfoId) {
        Intent intent = new Intent(context, SenderListActivity.class);
        intent.putExtra("readinfoId", readinfoId);
        context.startActivity(intent);
    }

    private View rootView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records the analytics event each time the screen is created.
        MobclickAgent.onEvent(this, "FlowersList");
        this.activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            this.readinfoId = intent.getStringExtra("readinfoId");
        }
        // The layout is inflated without attaching and then handed to setMyContentView. This must
        // come before initViews, which finds every view through rootView.
        rootView = mInflater.inflate(R.layout.activity_senderlist, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        rootView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        mXlv = (XListView) rootView.findViewById(R.id.xlv);

        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override

            public void onRefresh() {
                // Resets to page 1, but itemList is cleared only when that page's response
                // arrives, so the old rows stay visible until then.
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                mIndex++;
                requestData();
            }
        });
        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // List positions include header rows. For example, with one header, position 1
                // opens itemList[0]. Positions outside the list, such as headers or the footer,
                // are ignored.
                int pos = position - mXlv.getHeaderViewsCount();
                if(pos < 0 || pos > itemList.size() - 1){
                    return;
                }
                ReaderMainActivity.Companion.start(activity, itemList.get(pos).userInfo.id);
            }
        });

    }

    @Override
    protected void initData() {
        mAdapter=new SenderListActivityAdapter(activity,itemList);
        mXlv.setAdapter(mAdapter);
        showLoading();
        requestData();

    }

    /**
     * Current page, starting at 1. Load-more increments it, and refresh or a failed load-more
     * brings it back down.
     */
    private int mIndex = 1;

    private void requestData() {

        MyHttpUtils util = new MyHttpUtils();
        util.addBodyParam("readinfoId", this.readinfoId);
        util.addBodyParam("pageNum", "" + mIndex);
        util.addBodyParam("pageSize", "20");
        util.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_GiveUserList(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String data) {
                hideOtherPage();
                mXlv.stopLoadMore();
                JsonObject jsonObject = JsonObject.parse(data);
                JsonObject jData = jsonObject.getJsonObject("data");
                UserGiveListData responseData= UserGiveListData.parser(jData);
                // An empty page 1 shows the empty page with a retry. An empty later page only
                // turns off load-more.
                if (responseData == null || responseData.userList == null || responseData.userList.size() == 0) {
                    if (mIndex <= 1) {
                        showNullContentPage("暂无数据");
                    } else {
                        mXlv.setPullLoadEnable(false);
                    }
                    return;
                }
                if (responseData.userList == null) {
                    responseData.userList = new ArrayList<>();
                }
                // A full page of 20 leaves load-more on. Fewer users, for example 7, means this
                // was the last page, so load-more is turned off.
                if (responseData.userList.size() < 20) {
                    MyLog.i("devlog", "responseData.readList.size() = " + responseData.userList.size());
                    mXlv.setPullLoadEnable(false);
                } else {
                    mXlv.setPullLoadEnable(true);
                }

                // Page 1 replaces both data and itemList. Later pages append to both.
                if (mIndex == 1) {
                    SenderListActivity.this.data = responseData;
                    itemList.clear();
                } else {
                    SenderListActivity.this.data.userList.addAll(responseData.userList);
                }
                SenderListActivity.this.itemList.addAll(responseData.userList);
                mAdapter.notifyDataSetChanged();
                hideOtherPage();
                SenderListActivity.this.stop();
            }

            @Override
            public void fail(int arg1, String arg2) {
                // Undoes the load-more increment so a retry requests the same page, then shows the
                // error message with a retry action.
                if (mIndex > 1) {
                    mIndex--;
                }
                showNullContentPage(arg2);
                stop();
            }
        });
    }

    /**
     * Wraps the base class's empty page so that its retry calls refresh().
     */
    private void showNullContentPage(String errorWord) {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {

            @Override
            public void onRefresh() {
                refresh();
            }
        }, errorWord);
    }

    /**
     * Unlike pull-to-refresh, this clears itemList right away before requesting page 1 again.
     */
    private void refresh() {
        showLoading();
        mIndex = 1;
        itemList.clear();
        requestData();
    }

    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }


}
