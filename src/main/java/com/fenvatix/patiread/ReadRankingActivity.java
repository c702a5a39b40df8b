/*
 * Shows a paged reading leaderboard with a header for the current user's own rank, score and
 * level. Pages of 20 entries are POSTed for; the pull-to-refresh and load-more listener sets
 * pageNum, and the response callback reads it to decide between clearing the list and appending to
 * it. The header is filled only from a first-page response, and load-more is turned off once the
 * list reaches the reported total. A failed request or a null payload switches to a titled
 * empty-content page whose retry restarts at page one.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.ReadRankingActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadRankingPageData;
import com.fenvatix.patiread.data.UserTotalRankingData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class ReadRankingActivity extends MybaseActivity {

    private ReadRankingActivity activity;
    private TextView to_nex_level_textview;
    private TextView name_textview;
    private TextView scroe_textview, ranking_textview;
    private AvatarView head_imageview;
    private ImageView level_imageview;

    /**
     * Shared with the adapter and changed in place, so notifyDataSetChanged shows the new rows
     * without handing over a new list.
     */
    private List<UserTotalRankingData> list = new ArrayList<UserTotalRankingData>();
    private ReadRankingActivityAdapter adapter;

    /**
     * One-based page number, reset to 1 on refresh and raised on load-more; the success callback
     * checks it to tell a first page from an appended one.
     */
    private int pageNum = 1;

    private View rootView;
    /**
     * Latest parsed response, which refresh checks to decide whether a loading view is needed.
     */
    private ReadRankingPageData data;
    private ImageView back_imageview;
    private XListView listView;
    private LinearLayout llError;
    private TextView tvError;

    public static void start(Context context) {
        Intent intent = new Intent(context, ReadRankingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Inflated without attaching, then handed to the base class through setMyContentView.
        rootView = mInflater.inflate(R.layout.activity_read_ranking,
                getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        // The title bar stays hidden on the list screen and is shown only by the empty-content
        // page.
        hideTitle();
        llError = (LinearLayout) rootView.findViewById(R.id.ll_error);
        tvError = (TextView) rootView.findViewById(R.id.tv_error);
        back_imageview = (ImageView) rootView.findViewById(R.id.back_imageview);
        back_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        head_imageview = (AvatarView) rootView.findViewById(R.id.head_imageview);
        level_imageview = (ImageView) rootView.findViewById(R.id.level_imageview);
        ranking_textview = (TextView) rootView.findViewById(R.id.ranking_textview);
        scroe_textview = (TextView) rootView.findViewById(R.id.scroe_textview);
        name_textview = (TextView) rootView.findViewById(R.id.name_textview);
        to_nex_level_textview = (TextView) rootView.findViewById(R.id.to_nex_level_textview);
        listView = (XListView) rootView.findViewById(R.id.listview);
        // Refresh turns this back on, because a successful load may have switched it off after
        // reaching the total.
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
                // The page number is raised before the request, so the callback's pageNum != 1
                // branch appends rather than clears.
                pageNum++;
                requestData();
            }
        });

    }


    @Override
    protected void initData() {
        // The adapter receives the same list instance that requestData later fills.
        adapter = new ReadRankingActivityAdapter(activity, list);
        listView.setAdapter(adapter);
        showLoading();
        requestData();
    }

    private void requestData() {
        // Hides the title again in case an earlier empty-content page showed it.
        hideTitle();
        MyHttpUtils task = new MyHttpUtils();
        task.addBodyParam("pageNum", "" + pageNum);
        task.addBodyParam("pageSize", "20");
        task.send(HttpRequest.HttpMethod.POST,
                RequstManagerWrapper.get_ReadRankingListUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String json) {
                        // Also closes the dialog that the inline retry shows before calling
                        // requestData again.
                        mDialog.cancel();
                        hideOtherPage();
                        // Ends any running pull-to-refresh or load-more animation before the
                        // result is applied.
                        stop();
                        JsonObject root = JsonObject.parse(json);
                        data = ReadRankingPageData.parser(root.getJsonObject("data"));
                        if (data == null) {
                            showNullContentPage("暂无数据");
                            return;
                        }
                        // Only page one clears the old rows and fills the header, so later pages
                        // leave the header unchanged.
                        if (pageNum == 1) {
                            list.clear();
                            setData();
                        }
                        // A null ranking list gives the empty page on any page, and in that case
                        // nothing is appended.
                        if (null == data.rankingList) {
                            showNullContentPage("暂无数据");
                            return;
                        }
                        list.addAll(data.rankingList);
                        try {
                            // For example, with a total of "45" the list grows to 20, then 40,
                            // then 45; 45 >= 45 turns load-more off. A non-numeric total makes the
                            // Integer constructor throw, and the catch below handles it.
                            int total = new Integer(data.rankingTotal);
                            if (list.size() >= total) {
                                listView.setPullLoadEnable(false);
                            }
                        } catch (Exception e) {
                            // a missing or non-numeric total keeps loading enabled
                        }
                        // An empty but valid list shows the inline error view with tap-to-retry
                        // instead of the empty-content page.
                        if (list.size() == 0) {
                            listView.setVisibility(View.GONE);
                            llError.setVisibility(View.VISIBLE);
                            tvError.setText("大王，暂时没有排行榜");
                            tvError.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The retry reuses the current pageNum rather than resetting
                                    // it.
                                    mDialog.show();
                                    requestData();
                                }
                            });
                        } else {
                            listView.setVisibility(View.VISIBLE);
                            llError.setVisibility(View.GONE);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void fail(int code, String errorMsg) {
                        mDialog.cancel();
                        hideOtherPage();
                        stop();
                        // Falls back to the default empty message when the failure carries no
                        // text.
                        if (TextUtils.isEmpty(errorMsg)) {
                            showNullContentPage("暂无数据");
                        } else {
                            showNullContentPage(errorMsg);
                        }
                    }
                }
        );
    }

    private void setData(){
        // Reads data.userinfo directly; this runs only for a first page whose data is non-null.
        head_imageview.setAvatarHead(data.userinfo, 75, 55);
        int level_id = MainTabReadPageData.getLevelImageViewId(data.userinfo.level);
        level_imageview.setImageResource(level_id);
        // The view that follows the rank number is hidden when the rank equals the fixed
        // not-ranked text.
        if(TextUtils.equals("未上榜", data.ranking)){
            findViewById(R.id.ranking_textview_behind).setVisibility(View.GONE);
        }else{
            findViewById(R.id.ranking_textview_behind).setVisibility(View.VISIBLE);
        }
        ranking_textview.setText(data.ranking);
        name_textview.setText(data.userinfo.nick);
        scroe_textview.setText(data.score);
        to_nex_level_textview.setText(data.valueToNextLevel);
    }

    /**
     * Sets up the title bar with its own back button and delegates to the base class's empty page,
     * wiring its refresh to restart from page one.
     */
    private void showNullContentPage(String text) {
        showTitle();
        setTitleStr("排行榜");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, text);
    }

    private void refresh() {
        // The loading view is shown only when nothing has loaded yet; otherwise the current
        // content stays up during the reload.
        if (data == null) {
            showLoading();
        }
        pageNum = 1;
        requestData();
    }

    /**
     * Both stop calls are made because the callback cannot tell whether a refresh or a load-more
     * started the request.
     */
    private void stop() {
        listView.stopRefresh();
        listView.stopLoadMore();

    }

}
