/*
 * Shows the ranking for one reading text. The id passed to start is posted to the ranking
 * endpoint. The parsed page then fills a top-three podium, the current user's own row and a list
 * adapter that shares this activity's list. onCreate runs initViews and then initData, which shows
 * a loading state and calls requestData. A non-empty response goes through setData; an empty
 * response or a failure falls back to the base class's null-content page, whose refresh repeats
 * the request. data is replaced on each successful response and is read only by setData.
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

import com.fenvatix.patiread.adapter.SingleReadRankingAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.SingleRankingPageData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class SingleReadRankingActivity extends MybaseActivity {
    private SingleReadRankingActivity activity;

    private XListView listView;

    private View rootView;

    private LinearLayout ll_error;

    private TextView tv_error;

    /**
     * The "id" extra key must match the one onCreate reads back; this is the only place the value
     * enters the activity.
     */
    public static void start(Context context, String id) {
        Intent intent = new Intent(context, SingleReadRankingActivity.class);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }

    private String id;

    private LinearLayout first_layout;

    private LinearLayout second_layout;

    private LinearLayout third_layout;

    private LinearLayout my_ranking_layout;

    private RoundImageView first_head_imageview;

    private RoundImageView second_head_imageview;

    private RoundImageView third_head_imageview;

    private ImageView first_crown_imageview;

    private ImageView second_crown_imageview;

    private ImageView third_crown_imageview;

    private View first_head_bg_view;

    private View second_head_bg_view;

    private View third_head_bg_view;

    private TextView first_name_textview;

    private TextView second_name_textview;

    private TextView third_name_textview;

    private TextView first_num_textview;

    private TextView second_num_textview;

    private TextView third_num_textview;

    private TextView name_textview;

    private TextView ranking_textview;

    private TextView listen_num_textview;

    private TextView comment_num_textview;

    private TextView flower_num_textview;

    private TextView score_int_textview;

    private TextView score_float_textview;

    /**
     * Handed to the adapter by reference, so rows appear by adding to this list and calling
     * notifyDataSetChanged. requestData appends to it, and nothing in this class clears it.
     */
    private ArrayList<ReadInfoBaseData> list = new ArrayList<>();

    private SingleReadRankingAdapter adapter;

    private SingleRankingPageData data;

    private int pageNum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The id is read before any request is made, because requestData sends it as the
        // readtextId body parameter.
        id = getIntent().getStringExtra("id");

        // Inflated with attachToRoot false so that setMyContentView does the attaching. Every view
        // lookup below goes through rootView.
        rootView = mInflater.inflate(R.layout.activity_read_ranking_single, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        // The layout carries its own title text and back button, so the base title bar is hidden.
        // showNullContentPage turns the base title back on for the empty state.
        hideTitle();
        TextView title = (TextView) rootView.findViewById(R.id.text_title_textview);
        title.setText("排行榜");
        rootView.findViewById(R.id.back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        first_layout = (LinearLayout) rootView.findViewById(R.id.first_layout);
        second_layout = (LinearLayout) rootView.findViewById(R.id.second_layout);
        third_layout = (LinearLayout) rootView.findViewById(R.id.third_layout);
        my_ranking_layout = (LinearLayout) rootView.findViewById(R.id.my_ranking_layout);

        ll_error = (LinearLayout) rootView.findViewById(R.id.ll_error);

        first_head_imageview = (RoundImageView) rootView.findViewById(R.id.first_head_imageview);
        second_head_imageview = (RoundImageView) rootView.findViewById(R.id.second_head_imageview);
        third_head_imageview = (RoundImageView) rootView.findViewById(R.id.third_head_imageview);

        first_crown_imageview = (ImageView) rootView.findViewById(R.id.first_crown_imageview);
        second_crown_imageview = (ImageView) rootView.findViewById(R.id.second_crown_imageview);
        third_crown_imageview = (ImageView) rootView.findViewById(R.id.third_crown_imageview);

        first_head_bg_view = rootView.findViewById(R.id.first_head_bg_view);
        second_head_bg_view = rootView.findViewById(R.id.second_head_bg_view);
        third_head_bg_view = rootView.findViewById(R.id.third_head_bg_view);

        first_name_textview = (TextView) rootView.findViewById(R.id.first_name_textview);
        second_name_textview = (TextView) rootView.findViewById(R.id.second_name_textview);
        third_name_textview = (TextView) rootView.findViewById(R.id.third_name_textview);

        first_num_textview = (TextView) rootView.findViewById(R.id.first_num_textview);
        second_num_textview = (TextView) rootView.findViewById(R.id.second_num_textview);
        third_num_textview = (TextView) rootView.findViewById(R.id.third_num_textview);

        name_textview = (TextView) rootView.findViewById(R.id.name_textview);
        ranking_textview = (TextView) rootView.findViewById(R.id.ranking_textview);
        listen_num_textview = (TextView) rootView.findViewById(R.id.listen_num_textview);
        comment_num_textview = (TextView) rootView.findViewById(R.id.comment_num_textview);
        flower_num_textview = (TextView) rootView.findViewById(R.id.flower_num_textview);
        score_int_textview = (TextView) rootView.findViewById(R.id.score_int_textview);
        score_float_textview = (TextView) rootView.findViewById(R.id.score_float_textview);

        tv_error = (TextView) rootView.findViewById(R.id.tv_error);

        listView = (XListView) rootView.findViewById(R.id.listview);
        // Both pull gestures are disabled because the whole ranking arrives in one response.
        // stop() is still called after each request to reset the list's refresh state.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

    }

    @Override
    protected void initData() {
        // The adapter must exist before requestData runs, because the success callback calls
        // notifyDataSetChanged on it.
        adapter = new SingleReadRankingAdapter(activity, list);
        listView.setAdapter(adapter);
        showLoading();
        requestData();
    }

    private void requestData() {

        // Hides the base title again, since an earlier showNullContentPage may have shown it
        // before a retry.
        hideTitle();
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("readtextId", id);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_RankingList(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String results) {
                // Closes mDialog, which the tv_error click shows before it calls requestData
                // again.
                mDialog.cancel();
                hideOtherPage();
                stop();
                JsonObject jsonObject = JsonObject.parse(results);
                // The parser receives only the "data" object and may return null, which the next
                // check covers.
                data = SingleRankingPageData.parser(jsonObject.getJsonObject("data"));

                // Only a non-null page with a non-empty rankingList reaches setData. A null page,
                // a missing list or an empty list all end on the "暂无排名数据" page.
                if (data != null && data.rankingList != null && data.rankingList.size() != 0) {
                    list.addAll(data.rankingList);

                    setData();

                    if (list.size() <= 0) {
                        listView.setVisibility(View.GONE);
                        ll_error.setVisibility(View.VISIBLE);
                        tv_error.setText("大王，暂时没有更多数据啦~");
                        tv_error.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mDialog.show();
                                requestData();
                            }
                        });
                    } else {
                        // The adapter already holds list, so notifying it is enough to draw the
                        // newly added rows.
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    showNullContentPage("暂无排名数据");
                }
            }

            @Override
            public void fail(int httpCode, String errorMessage) {
                // A failure shows the server's error message on the null-content page. The page's
                // refresh action leads back to requestData through refresh().
                hideOtherPage();
                stop();
                showNullContentPage(errorMessage);
            }
        });

    }

    /**
     * Requires data.rankingList to be non-null and non-empty, which the caller's check guarantees.
     * Unused podium slots are made INVISIBLE, not GONE, so the remaining slots keep their
     * positions. For example, two entries show first and second and leave the third slot's space
     * empty.
     */
    private void setData() {
        if (data.rankingList.size() == 1) {
            first_layout.setVisibility(View.VISIBLE);
            second_layout.setVisibility(View.INVISIBLE);
            third_layout.setVisibility(View.INVISIBLE);
        } else if (data.rankingList.size() == 2) {
            first_layout.setVisibility(View.VISIBLE);
            second_layout.setVisibility(View.VISIBLE);
            third_layout.setVisibility(View.INVISIBLE);
        } else if (data.rankingList.size() >= 3) {
            first_layout.setVisibility(View.VISIBLE);
            second_layout.setVisibility(View.VISIBLE);
            third_layout.setVisibility(View.VISIBLE);
        }

        // The loop walks the whole list, but only indices 0 to 2 touch the podium. With 5 entries,
        // items 0, 1 and 2 fill the podium, and all 5 appear in the list through the adapter.
        for (int i = 0; i < data.rankingList.size(); i++) {
            // Declared final so that each podium click listener opens the reader page of its own
            // entry's user id.
            final ReadInfoBaseData item = data.rankingList.get(i);

            if (i < 3) {
                if (i == 0) {
                    bitmapUtils.display(first_head_imageview, item.userInfo.avator_head);
                    first_name_textview.setText(item.userInfo.nick);
                    first_crown_imageview.setImageResource(R.drawable.icon_crown_first);
                    first_head_bg_view.setBackgroundResource(R.drawable.shape_circle_feb11c);
                    first_num_textview.setText("1");
                    first_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReaderMainActivity.Companion.start(activity, item.userInfo.id);
                        }
                    });
                } else if (i == 1) {
                    bitmapUtils.display(second_head_imageview, item.userInfo.avator_head);
                    second_name_textview.setText(item.userInfo.nick);
                    second_crown_imageview.setImageResource(R.drawable.icon_crown_second);
                    second_head_bg_view.setBackgroundResource(R.drawable.shape_circle_ceb469);
                    second_num_textview.setText("2");
                    second_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReaderMainActivity.Companion.start(activity, item.userInfo.id);
                        }
                    });
                } else if (i == 2) {
                    bitmapUtils.display(third_head_imageview, item.userInfo.avator_head);
                    third_name_textview.setText(item.userInfo.nick);
                    third_crown_imageview.setImageResource(R.drawable.icon_crown_third);
                    third_head_bg_view.setBackgroundResource(R.drawable.shape_circle_a8a8a8);
                    third_num_textview.setText("3");
                    third_layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ReaderMainActivity.Companion.start(activity, item.userInfo.id);
                        }
                    });
                }
            }
        }

        // The avatar view is looked up here, not in initViews, so it is resolved again on every
        // setData call.
        AvatarView avatarView = (AvatarView) rootView.findViewById(R.id.avatarview);

        // When myRankingInfo is absent, the user's row is set to GONE so it takes no space.
        if (data.myRankingInfo != null) {
            my_ranking_layout.setVisibility(View.VISIBLE);
            avatarView.setAvatarHead(data.myRankingInfo.userInfo, 40, 30);
            name_textview.setText(data.myRankingInfo.userInfo.nick);
            // The rank text comes from myRankingValue, a separate field from myRankingInfo.
            ranking_textview.setText(data.myRankingValue);
            listen_num_textview.setText(data.myRankingInfo.listen_num);
            comment_num_textview.setText(data.myRankingInfo.comment_num);
            flower_num_textview.setText(data.myRankingInfo.flower_num);

            if (!TextUtils.isEmpty(data.myRankingInfo.score)) {
                rootView.findViewById(R.id.score_layout).setVisibility(View.VISIBLE);
                // The split is on a literal dot, escaped because split takes a regex. "8.75" gives
                // "8" and ".75分". "8.5.1" gives "8" and ".5分", dropping the rest. "9" has no dot
                // and falls to the else branch, giving "9" and ".00分".
                String[] scoreArray = data.myRankingInfo.score.split("\\.");
                if (scoreArray.length > 1) {
                    score_int_textview.setText(scoreArray[0]);
                    score_float_textview.setText("." + scoreArray[1] + "分");
                } else {
                    score_int_textview.setText(data.myRankingInfo.score);
                    score_float_textview.setText(".00分");
                }
            } else {
                // An empty or null score hides the score block but keeps its space.
                rootView.findViewById(R.id.score_layout).setVisibility(View.INVISIBLE);
            }
        } else {
            my_ranking_layout.setVisibility(View.GONE);
        }

    }

    /**
     * Switches to the base title bar with its own back button, because the custom header was
     * hidden by hideTitle. It then hands msg and a refresh callback to the inherited two-argument
     * showNullContentPage.
     */
    private void showNullContentPage(String msg) {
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
        }, msg);
    }

    /**
     * Shows the loading state before requesting again. requestData itself hides the base title
     * that showNullContentPage turned on.
     */
    private void refresh() {
        showLoading();
        requestData();
    }

    /**
     * Ends any refresh or load-more animation on the XListView. It is called on both the success
     * path and the failure path.
     */
    private void stop() {
        listView.stopRefresh();
        listView.stopLoadMore();
    }
}
