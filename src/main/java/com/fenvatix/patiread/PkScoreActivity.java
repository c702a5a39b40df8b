/*
 * Shows the user's challenge record: a win, loss and win-rate header above a paged history list
 * that supports pull-to-refresh and load-more. requestData posts the current page to the server,
 * and its callback rebuilds the header on page 1, appends each page to the list shared with the
 * adapter, and turns load-more off once the reported total is reached. The share info that arrives
 * with each response is kept for the two share buttons, which do nothing until some has arrived.
 * Both success and failure stop the list's refresh and load-more spinners, and failure shows a
 * retry page.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.PkHistoryAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MyPkInfoData;
import com.fenvatix.patiread.data.PkHistoryData;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

public class PkScoreActivity extends MybaseActivity {

    /**
     * Hint put in the error area when the record list is still empty after a page loads; tapping
     * it opens the challenge page.
     */
    private static final String PK_HINT_TEXT = "赶快去“发现”发起你的挑战吧！";


    private PkScoreActivity activity;

    LinearLayout llError;
    TextView tvError;
    XListView listView;

    private TextView tvWinnum;  //胜利数
    private TextView tvFailnum; //失败数
    private TextView tvWinrate;  //胜率

    /**
     * Backing list shared with the adapter, so changes must be followed by notifyDataSetChanged to
     * show up.
     */
    List<PkHistoryData> list = new ArrayList<>();
    PkHistoryAdapter adapter;

    /**
     * One-based page sent with each request; pull-to-refresh resets it to 1 and load-more
     * increments it before requesting.
     */
    int pageNum = 1;
    MyPkInfoData data;
    /**
     * Replaced only by a non-null shareInfo in a response, so a reply without one keeps the
     * previous value.
     */
    ShareData shareInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        View rootView = mInflater.inflate(R.layout.activity_pkscore, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("战绩");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        setRightButton(R.layout.sharebutton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(null == shareInfo){
                    return;
                }
                new SocialShare(activity).show(shareInfo.title, shareInfo.content, shareInfo.image_url, shareInfo.click_url);
            }
        });

        Toolbar toolbar = (Toolbar) findViewById(R.id.pk_score_tool_bar);
        toolbar.setNavigationOnClickListener(v ->  activity.finish());

        ImageView pkShareVew = (ImageView)findViewById(R.id.pk_score_share_view);
        pkShareVew.setOnClickListener(v -> {
            if(null == shareInfo){
                return;
            }
            new SocialShare(activity).show(shareInfo.title, shareInfo.content, shareInfo.image_url, shareInfo.click_url);
        });

        llError = (LinearLayout) findViewById(R.id.ll_error);
        tvError = (TextView) findViewById(R.id.tv_error);
        tvWinnum = (TextView) findViewById(R.id.tv_winnum);
        tvFailnum = (TextView) findViewById(R.id.tv_failnum);
        tvWinrate = (TextView) findViewById(R.id.tv_winrate);

        listView = (XListView) findViewById(R.id.listview);

        //连底部空白
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, AppTools.dip2px(activity,90));
        View v=new View(activity);
        v.setLayoutParams(lp);
        listView.addFooterView(v);

        Button btn = (Button) findViewById(R.id.bt_gotopk);
        btn.setOnClickListener(view -> { AsyncPKActivity.startPage(activity); });

        // Load-more is re-enabled on every refresh because paging restarts at page 1 and the total
        // check runs again.
        listView.setPullLoadEnable(true);
        listView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                listView.setPullLoadEnable(true);
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The failure callback does not step this back, so retrying from the error page
                // asks for the same page number again.
                pageNum++;
                requestData();
            }
        });
    }

    @Override
    protected void initData() {
        adapter = new PkHistoryAdapter(this, list);
        listView.setAdapter(adapter);
        showLoading();
        requestData();
    }

    /**
     * Sends the page number and a fixed page size of 20 as a POST, then merges the reply into the
     * list and header on the main flow described above.
     */
    final void requestData() {
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("pageNum", "" + pageNum);
        utils.addBodyParam("pageSize", "" + 20);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getMyPkInfoUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                hideOtherPage();
                stop();
                JsonObject object = JsonObject.parse(result);
                JsonObject dataObj = object.getJsonObject("data");
                // With no data object the spinners are already stopped, but the list and header
                // keep their old contents.
                if (null == dataObj) {
                    return;
                }
                data = MyPkInfoData.parse(dataObj);
                if(null != data.shareInfo){
                    shareInfo = data.shareInfo;
                }
                // Only page 1 clears the list and refreshes the header; later pages just append.
                if (pageNum == 1) {
                    list.clear();
                    setData();
                }
                // Returning here also skips the empty-list check, so the hint is not shown for a
                // reply without a list.
                if(null == data.list){
                    return;
                }
                list.addAll(data.list);
                // Example with total "45": pages of 20 bring the list to 20, 40, then 45, and at
                // 45 load-more is turned off. A total that is not a number is caught, leaving
                // load-more on.
                try {
                    int total = Integer.valueOf(data.total);
                    if (list.size() >= total) {
                        listView.setPullLoadEnable(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (list.size() == 0) {
                    listView.setVisibility(View.GONE);
                    llError.setVisibility(View.VISIBLE);
                    tvError.setText(PK_HINT_TEXT);
                    tvError.setOnClickListener(view -> AsyncPKActivity.startPage(PkScoreActivity.this));
                } else {
                    // The adapter is only notified when there is something to show; the empty case
                    // swaps the list for the hint instead.
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void fail(int errno, String strMsg) {
                hideOtherPage();
                stop();
                // The retry callback calls requestData again with the current pageNum.
                showNullContentPage(() -> requestData(), strMsg);
            }
        });
    }

    /**
     * Called on both success and failure so whichever spinner started the request is cleared.
     */
    final void stop(){
        listView.stopRefresh();
        listView.stopLoadMore();
    }

    final void setData(){
        tvWinnum.setText(data.win_num);
        tvFailnum.setText(data.fail_num);
        // win_rate is put into {0}, so a value of "60" shows as "胜率：60%".
        tvWinrate.setText(MessageFormat.format("胜率：{0}%", data.win_rate));
    }

    public static void start(Context context){
        context.startActivity(new Intent(context, PkScoreActivity.class));
    }
}
