/*
 * Builds and fills the home reading tab. Once the activity exists the fragment inflates its
 * layout, looks up every view, then posts the index request and, for a bound user, the user-info
 * request. A successful index response is stored in the shared data field, and setData rebuilds
 * each section from it: the ad banner and title bars, the recommend grid, the flipping notice
 * strip, the plan cells, level, ranking, reading pager and footer. Click handlers and later
 * refreshes read that same data field, and the avatar URLs from the user-info call are stored for
 * the buy entry to pass on. An EventBus VipBuyEvent sets a flag that makes every later resume
 * reload both requests.
 */
package com.fenvatix.patiread.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvatix.patiread.ChooseTextbookActivity;
import com.fenvatix.patiread.FillInInfoActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.MakePlansActivity;
import com.fenvatix.patiread.MyAlreadyBuyActivity;
import com.fenvatix.patiread.MyDownloadListActivity;
import com.fenvatix.patiread.MyListenBookActivity;
import com.fenvatix.patiread.MySubscribeListActivity;
import com.fenvatix.patiread.OutsideReadingActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadRankingActivity;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.SearchActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.base.ui.ObservableScrollView;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.PlanData;
import com.fenvatix.patiread.data.SignTableData;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.event.HeadImageUrlEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.fragment.adapter.MainTabReadBottomPageAdapter;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.fenvatix.patiread.view.dialog.SigninDialog;
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Lifecycle order matters: onCreate caches the host activity and registers for events,
 * onActivityCreated builds the views and starts loading, and onDestroy unregisters.
 */
public class MainReadFragment extends BaseFragment {

    private static final String TAG = "MainReadFragment";

    /**
     * Host activity cast once in onCreate; used as the Context for inflating rows, starting pages
     * and sharing, so the fragment must sit inside a MainTabActivity or the cast fails.
     */
    private MainTabActivity activity;
    private View rootView;
    private ObservableScrollView scroll_view;
    private RelativeLayout home_title_layout; //添加广告以后上面标题部分
    private LinearLayout home_title_layout2; //未添加广告标题部分
    private View home_title_bg_view;
    private ImageView scan_imageview;
    private ImageView sign_imageview;
    private TextView search_textview;
    private ImageView share_plan_imageview;
    /**
     * Holds one TextView per notice item, rebuilt on every setData call.
     */
    private ViewFlipper view_flipper;
    private ImageView more_tabloid_imageview;
    private RelativeLayout ad_layout1;
    private RelativeLayout ad_layout2;
    private RelativeLayout ad_footer_layout;
    private LinearLayout recommend_layout; //家长推荐布局，每行5条
    private LinearLayout tabloid_layout;  //快报布局，可以自动轮播
    private LinearLayout ranking_layout; //排行榜布局
    private LinearLayout ranking_content_layout; //排行榜前5名
    private LinearLayout read_production_layout; //朗读作品布局
    private LinearLayout first_cell_layout;
    private LinearLayout second_cell_layout;
    private LinearLayout third_cell_layout;
    private LinearLayout fourth_cell_layout;
    private LinearLayout user_level_layout;
    private ImageView first_cell_imageview;
    private ImageView second_cell_imageview;
    private ImageView third_cell_imageview;
    private ImageView fourth_cell_imageview;
    private ImageView my_level_imageview;  //我的等级图标
    private ImageView first_cell_alert_imageview;
    private ImageView second_cell_alert_imageview;
    private ImageView third_cell_alert_imageview;
    private ImageView fourth_cell_alert_imageview;
    private LinearLayout download_layout;
    private LinearLayout history_layout;
    private LinearLayout subscribe_layout;
    private LinearLayout buy_layout;
    private TabPageIndicator indicator;
    private ViewPager viewpager;
    /**
     * The three banners are kept only so that their add methods can tell whether an earlier banner
     * is already in the container and clear it before adding a new one.
     */
    private ConvenientBanner<String> banner = null;
    private ConvenientBanner<String> banner2 = null;
    private ConvenientBanner<String> banner3 = null;
    private TextView uplevel_textview; //距离下一等级值
    private TextView ranking_textview;
    private TextView more_ranking_textview;
    /**
     * Image URL lists fed to the matching banners; each is cleared and refilled from the current
     * data on every rebuild.
     */
    private List<String> networkImages = new ArrayList<>();
    private List<String> networkImages2 = new ArrayList<>();
    private List<String> networkImages3 = new ArrayList<>();
    private SigninDialog signDialog; //签到表
    /**
     * Index of the notice text currently shown by the flipper, read by the more button to pick
     * which item's action to open; 0 when there is one item.
     */
    private int currentFlipperIndex;
    /**
     * Filled from the avatar field of the user-info response, everything before the query mark;
     * sent to the bought-items page through a sticky event.
     */
    private String headImageUrl = ""; //头像地址
    /**
     * Value of the frame parameter after the query mark of the avatar, stays empty when the avatar
     * has no frame parameter.
     */
    private String frameImageUrl = ""; //头像框地址
    /**
     * Set only by the VipBuyEvent handler; while true, every onResume reloads the page and the
     * user info.
     */
    private boolean isNeedRefresh = false;
    /**
     * Kept so the previous pager listener can be removed before a rebuilt one is added, otherwise
     * listeners would pile up on each refresh.
     */
    private ViewPager.OnPageChangeListener readPageListener;


    /**
     * Last parsed index response; null until the first success, and the source for setData and for
     * every click handler that looks items up by position.
     */
    private MainTabReadPageData data;
    private ImageView scan_imageview2;
    private ImageView sign_imageview2; //签到切图
    private TextView search_textview2;

    /**
     * Creates the fragment with no arguments; all content comes from network requests started once
     * the activity is created.
     */
    public static MainReadFragment getInstance() {
        MainReadFragment fragment = new MainReadFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity is read here and not later, so the field is set before any callback or
        // click handler needs it.
        activity = (MainTabActivity) getActivity();
        // Registering here pairs with the unregister in onDestroy; without it
        // onMainCircleRefreshEvent would never receive VipBuyEvent.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is inflated into the base class content group with attachToRoot false, and
        // setContentView then places it, so views must be looked up only after this.
        ViewGroup contentGroup = getContentGroup();
        rootView = mInflater.inflate(R.layout.fragment_maintab_read, contentGroup, false);
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Normal resumes do nothing; only after a VipBuyEvent the loading view is shown and both
        // requests run again so membership-dependent content is refreshed.
        if (isNeedRefresh) {
            showLoading();
            requestData();
            requestUserInfo();
        }
    }

    @Override
    public void onDestroy() {
        // Unregistering before super keeps the bus from holding or calling a destroyed fragment.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        // The base title bar is hidden because this layout draws its own two title bars, one over
        // the banner and one plain.
        hideTitle();
        scroll_view = (ObservableScrollView) rootView.findViewById(R.id.scroll_view);
        home_title_layout = (RelativeLayout) rootView.findViewById(R.id.home_title_layout);
        home_title_layout2 = (LinearLayout) rootView.findViewById(R.id.home_title_layout2);
        home_title_bg_view = rootView.findViewById(R.id.home_title_bg_view);
        recommend_layout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
        tabloid_layout = (LinearLayout) rootView.findViewById(R.id.tabloid_layout);
        view_flipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
        ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);
        ranking_content_layout = (LinearLayout) rootView.findViewById(R.id.ranking_content_layout);
        ad_layout1 = (RelativeLayout) rootView.findViewById(R.id.ad_layout1);
        read_production_layout = (LinearLayout) rootView.findViewById(R.id.read_production_layout);
        ad_layout2 = (RelativeLayout) rootView.findViewById(R.id.ad_layout2);
        ad_footer_layout = (RelativeLayout) rootView.findViewById(R.id.ad_footer_layout);
        first_cell_layout = (LinearLayout) rootView.findViewById(R.id.first_cell_layout);
        second_cell_layout = (LinearLayout) rootView.findViewById(R.id.second_cell_layout);
        third_cell_layout = (LinearLayout) rootView.findViewById(R.id.third_cell_layout);
        fourth_cell_layout = (LinearLayout) rootView.findViewById(R.id.fourth_cell_layout);
        first_cell_imageview = (ImageView) rootView.findViewById(R.id.first_cell_imageview);
        second_cell_imageview = (ImageView) rootView.findViewById(R.id.second_cell_imageview);
        third_cell_imageview = (ImageView) rootView.findViewById(R.id.third_cell_imageview);
        fourth_cell_imageview = (ImageView) rootView.findViewById(R.id.fourth_cell_imageview);
        my_level_imageview = (ImageView) rootView.findViewById(R.id.my_level_imageview);
        user_level_layout = (LinearLayout) rootView.findViewById(R.id.user_level_layout);
        first_cell_alert_imageview = (ImageView) rootView.findViewById(R.id.first_cell_alert_imageview);
        second_cell_alert_imageview = (ImageView) rootView.findViewById(R.id.second_cell_alert_imageview);
        third_cell_alert_imageview = (ImageView) rootView.findViewById(R.id.third_cell_alert_imageview);
        fourth_cell_alert_imageview = (ImageView) rootView.findViewById(R.id.fourth_cell_alert_imageview);
        download_layout = (LinearLayout) rootView.findViewById(R.id.download_layout);
        history_layout = (LinearLayout) rootView.findViewById(R.id.history_layout);
        subscribe_layout = (LinearLayout) rootView.findViewById(R.id.subscribe_layout);
        buy_layout = (LinearLayout) rootView.findViewById(R.id.buy_layout);
        indicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        viewpager = (ViewPager) rootView.findViewById(R.id.viewpager);
        uplevel_textview = (TextView) rootView.findViewById(R.id.uplevel_textview);
        ranking_textview = (TextView) rootView.findViewById(R.id.ranking_textview);
        more_ranking_textview = (TextView) rootView.findViewById(R.id.more_ranking_textview);
        search_textview = (TextView) rootView.findViewById(R.id.search_textview);
        search_textview2 = (TextView) rootView.findViewById(R.id.search_textview2);
        share_plan_imageview = (ImageView) rootView.findViewById(R.id.share_plan_imageview);
        scan_imageview = (ImageView) rootView.findViewById(R.id.scan_imageview);
        scan_imageview2 = (ImageView) rootView.findViewById(R.id.scan_imageview2);
        sign_imageview = (ImageView) rootView.findViewById(R.id.sign_imageview);
        sign_imageview2 = (ImageView) rootView.findViewById(R.id.sign_imageview2);
        more_tabloid_imageview = (ImageView) rootView.findViewById(R.id.more_tabloid_imageview);

        // setCompoundDrawables uses the drawable's bounds as given, so the bounds are set to a
        // 16dp square first; the same Drawable object is then placed on both search fields.
        if (getActivity() != null) {
            // The check keeps getResources and dip2px from running when the fragment has no
            // attached activity.
            Drawable searchDrawable = getResources().getDrawable(R.drawable.icon_search_grey);
            int iconSize = AppTools.dip2px(getActivity(), 16);
            searchDrawable.setBounds(0, 0, iconSize, iconSize);
            search_textview.setCompoundDrawables(searchDrawable, null, null, null);
            search_textview2.setCompoundDrawables(searchDrawable, null, null, null);
        }


    }

    @Override
    protected void initData() {
        // Both requests start together and run independently; the page content does not wait for
        // the user info.
        requestData();
        requestUserInfo();
    }

    /**
     * 请求数据
     */
    public void requestData() {
        // The full loading view appears only on the first load; when data already exists the old
        // content stays visible while the refresh runs.
        if (data == null) {
            showLoading();
        }
        MyHttpUtils httpUtils = new MyHttpUtils();
        String url = RequstManagerWrapper.get_IndexUrl();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                MyLog.i("MainReadFragment", t);
                // Clears the loading or empty view before parsing, so a bad response is shown
                // through showNullContentPage and not stuck behind the loader.
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(t);
                // The field is replaced by the parse result before the check, so a null parse also
                // drops any content parsed earlier.
                data = MainTabReadPageData.parser(jsonObject.getJsonObject("data"));
                if (data == null) {
                    // Shows an empty page whose retry action calls requestData again.
                    showNullContentPage("无数据");
                    return;
                }

                // Views are rebuilt only from a non-null result; setData reads many sub-fields of
                // data and depends on this check.
                setData();
                hideOtherPage();
            }

            @Override
            public void fail(int status, String result) {
                // Failure shows the server or network message on the empty page with the same
                // retry path.
                showNullContentPage(result);
            }
        });
    }

    /**
     * 请求用户信息
     */
    private void requestUserInfo() {
        // Skipped entirely when the user is not bound, so headImageUrl and frameImageUrl keep
        // their empty defaults.
        if (MyappInfo.isBind()) {
            MyHttpUtils httpUtils = new MyHttpUtils();
            String url = RequstManagerWrapper.getUserInfoUrl();
            httpUtils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
                @Override
                public void success(String t) {
                    // Any missing key or parse error lands in the catch, which only prints the
                    // trace and leaves the stored URLs as they were.
                    try {
                        JSONObject jo = new JSONObject(t);
                        JSONObject data = jo.getJSONObject("data");
                        JSONObject userInfo = data.getJSONObject("userInfo");
                        String avatar = userInfo.getString("avator");
                        // The avatar string is split on the literal question mark; for example, an
                        // avatar of head.png?frame=f.png gives headImageUrl head.png and
                        // frameImageUrl f.png, while head.png alone gives headImageUrl head.png
                        // and leaves the frame URL unchanged.
                        if (avatar.contains("frame=")){
                            headImageUrl = avatar.split("[?]")[0];
                            frameImageUrl = avatar.split("[?]")[1].replace("frame=","");
                        }else {
                            headImageUrl = avatar.split("[?]")[0];
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void fail(int status, String result) {
                    MyLog.e(TAG, MessageFormat.format("用户信息获取失败 code = {0},message = {1}", status, result));
                }
            });
        }
    }

    /**
     * Rebuilds every section from the data field. It is called after each successful index
     * request, so each section clears its container before adding views and every listener is set
     * again from the new data.
     */
    private void setData() {
        //滑动监听
        scroll_view.setScrollViewListener((scrollView, x, y, oldx, oldy) -> {
            if (data.adObject != null && data.adObject.contentList != null && data.adObject.contentList.size() > 0) {
                if (y > 2) {
                    home_title_layout.setVisibility(View.GONE);
                    home_title_layout2.setVisibility(View.VISIBLE);
                } else {
                    home_title_layout.setVisibility(View.VISIBLE);
                    home_title_layout2.setVisibility(View.GONE);
                }
            }
        });

        // Empty click listeners make both title bars consume taps, so touches on them do not reach
        // the views underneath.
        home_title_layout.setOnClickListener(v -> {

        });

        home_title_layout2.setOnClickListener(v -> {

        });

        scan_imageview.setOnClickListener(v -> startActivity(new Intent(activity, CaptureActivity.class)));

        scan_imageview2.setOnClickListener(v -> startActivity(new Intent(activity, CaptureActivity.class)));//扫一扫切图

        // checkBind gates the sign-in table; the request runs only when it returns true, and its
        // handling of an unbound user is left to MyappInfo.
        sign_imageview.setOnClickListener(v -> {
            if (MyappInfo.checkBind(activity)) {
                getSignTable();
            }
        });

        sign_imageview2.setOnClickListener(v -> {//签到切图
            if (MyappInfo.checkBind(activity)) {
                getSignTable();
            }
        });

        search_textview.setOnClickListener(v -> {
            SearchActivity.start(activity);
        });

        search_textview2.setOnClickListener(v -> { //搜索切图
            SearchActivity.start(activity);
        });

        // With at least one ad the banner is built and the over-banner title is shown without its
        // background view; with none the banner area is hidden and the plain title with its
        // background is shown.
        if (data.adObject != null && data.adObject.contentList != null && data.adObject.contentList.size() > 0) {
            home_title_bg_view.setVisibility(View.GONE);
            home_title_layout.setVisibility(View.VISIBLE);
            home_title_layout2.setVisibility(View.GONE);
            ad_layout1.setVisibility(View.VISIBLE);
            addBanner();
        } else {
            ad_layout1.setVisibility(View.GONE);
            home_title_layout.setVisibility(View.GONE);
            home_title_layout2.setVisibility(View.VISIBLE);
            home_title_bg_view.setVisibility(View.VISIBLE);
        }

        if (data.recommends != null && data.recommends.contentList != null && data.recommends.contentList.size() > 0) {
            recommend_layout.setVisibility(View.VISIBLE);
            // Clearing first keeps repeated setData calls from stacking duplicate rows.
            recommend_layout.removeAllViews();
            // Rows are the item count divided by five, rounded up; for example 12 items give 12 /
            // 5 + 1 = 3 rows holding items 0 to 4, 5 to 9 and 10 to 11.
            int rowNum = data.recommends.contentList.size() % 5 == 0 ? data.recommends.contentList.size() / 5 : data.recommends.contentList.size() / 5 + 1;
            for (int i = 0; i < rowNum; i++) {
                LinearLayout layout = new LinearLayout(activity);
                layout.setOrientation(LinearLayout.HORIZONTAL);
                // Each row gets 20dp top padding to space it from the row above.
                layout.setPadding(0, AppTools.dip2px(activity, 20), 0, 0);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                layout.setLayoutParams(params);
                // Zero width with weight 1 splits a row equally among the cells it holds, so a
                // short last row of two items gives each cell half the width.
                LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
                params2.weight = 1;
                // The inner index walks the five slots of row i, and the size check skips slots
                // past the end of the list in the last row.
                for (int m = i * 5; m < (i + 1) * 5; m++) {
                    if (m < data.recommends.contentList.size()) {
                        adObjectList.AdDataItem item = data.recommends.contentList.get(m);
                        Log.i("zhl", "i = " + i + ", m = " + m);
                        View v = mInflater.inflate(R.layout.fragment_maintab_read_recommend_item, layout, false);
                        TextView name_textview = (TextView) v.findViewById(R.id.name_textview);
                        ImageView head_imageview = (ImageView) v.findViewById(R.id.head_imageview);
                        name_textview.setText(item.title);
                        bitmapUtils.display(head_imageview, item.content);
                        // The item is captured per cell, so each cell opens its own action string
                        // through gotoHrefLinkAction.
                        v.setOnClickListener(v1 -> ParserActivityAction.gotoHrefLinkAction(activity, item.action));
                        layout.addView(v, params2);
                    }
                }
                recommend_layout.addView(layout, params);
            }
        } else {
            recommend_layout.setVisibility(View.GONE);
        }

        if (data.kuaixun != null && data.kuaixun.contentList != null && data.kuaixun.contentList.size() > 0) {
            tabloid_layout.setVisibility(View.VISIBLE);
            // The flipper is emptied before adding texts so a refresh does not duplicate notices.
            view_flipper.removeAllViews();
            for (int i = 0; i < data.kuaixun.contentList.size(); i++) {
                final adObjectList.AdDataItem item = data.kuaixun.contentList.get(i);
                TextView textview = new TextView(activity);
                textview.setText(item.title);
                textview.setTextColor(activity.getResources().getColor(R.color.maintab_text_title_color));
                textview.setLines(1);
                textview.setTextSize(14);
                textview.setEllipsize(TextUtils.TruncateAt.END);
                textview.setPadding(AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 10));
                // Items without an action string ignore taps.
                textview.setOnClickListener(v -> {
                    if (!TextUtils.isEmpty(item.action)) {
                        ParserActivityAction.gotoHrefLinkAction(activity, item.action);
                    }
                });
                view_flipper.addView(textview, i);
            }
            // Animation and auto-flip start only with more than one notice; a single notice stays
            // still and the shown index is fixed at 0.
            if (data.kuaixun.contentList.size() > 1) {
                view_flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
                view_flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
                view_flipper.startFlipping();
                // The listener is attached to the in animation loaded just above; each flip
                // replaces the current index with the child index of the view now showing, at the
                // start and at the end of the animation.
                view_flipper.getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        View view = view_flipper.getCurrentView();
                        currentFlipperIndex = view_flipper.indexOfChild(view);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        View view = view_flipper.getCurrentView();
                        currentFlipperIndex = view_flipper.indexOfChild(view);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            } else {
                currentFlipperIndex = 0;
            }

            // Opens the action of the notice whose index was last recorded, reading the list from
            // the data field at tap time, so it follows the most recent rebuild.
            more_tabloid_imageview.setOnClickListener(v -> {
                ParserActivityAction.gotoHrefLinkAction(activity, data.kuaixun.contentList.get(currentFlipperIndex).action);
            });

        } else {
            tabloid_layout.setVisibility(View.GONE);
        }
        // The fengcai area is shown and filled only when its list has items.
        if (data.fengcai != null && data.fengcai.contentList != null && data.fengcai.contentList.size() > 0) {
            ad_layout2.setVisibility(View.VISIBLE);
            addFengcai();
        } else {
            ad_layout2.setVisibility(View.GONE);
        }
        // For an unbound user the level area is hidden and all four plan cells and the share
        // button lead to FillInInfoActivity with false, whatever the plan map holds.
        if (!MyappInfo.isBind()){
            user_level_layout.setVisibility(View.GONE);
            first_cell_layout.setOnClickListener(v -> {
                FillInInfoActivity.start(activity,false);
            });
            second_cell_layout.setOnClickListener(v -> {
                FillInInfoActivity.start(activity,false);
            });
            third_cell_layout.setOnClickListener(v -> {
                FillInInfoActivity.start(activity,false);
            });
            fourth_cell_layout.setOnClickListener(v -> {
                FillInInfoActivity.start(activity,false);
            });
            share_plan_imageview.setOnClickListener(v -> {
                FillInInfoActivity.start(activity,false);
            });
        } else {
            // Map keys and cells pair up as 1 to the first cell, 2 to the second, 4 to the third
            // and 3 to the fourth; with no plan for a key, the cell opens MakePlansActivity with
            // that same key.
            if (data.planMap.get("1") != null) {
                final PlanData planData = data.planMap.get("1");
                first_cell_imageview.setImageResource(R.drawable.icon_plan_listen);
                // A notice value of 2 shows the alert dot on the cell; any other value hides it.
                if (TextUtils.equals("2", planData.notice)) {
                    first_cell_alert_imageview.setVisibility(View.VISIBLE);
                } else {
                    first_cell_alert_imageview.setVisibility(View.GONE);
                }
                first_cell_layout.setOnClickListener(v -> {
                    // A tap first reports the plan id to the server, then hides the dot locally
                    // without waiting for the reply.
                    setClickNoticeEvent(planData.id);
                    first_cell_alert_imageview.setVisibility(View.GONE);
                    // Category 1 stores category3 as the textbook version and category2 as the
                    // textbook in preferences, then opens ChooseTextbookActivity with the cell
                    // position; category 2 opens outside reading with category2; any other value
                    // only reports the click.
                    if (TextUtils.equals(planData.category1, "1")) {
                        Setting.getPreferences().setTextbookVersion(planData.category3);
                        Setting.getPreferences().setTextbook(planData.category2);
                        ChooseTextbookActivity.showPage(activity, "1");
                    } else if (TextUtils.equals(planData.category1, "2")) {
                        OutsideReadingActivity.start(activity, planData.category2);
                    }
                });
            } else {
                first_cell_alert_imageview.setVisibility(View.GONE);
                first_cell_layout.setOnClickListener(v -> MakePlansActivity.start(activity, "1"));
            }
            if (data.planMap.get("2") != null) {
                final PlanData planData = data.planMap.get("2");
                second_cell_imageview.setImageResource(R.drawable.icon_plan_read);
                if (TextUtils.equals("2", planData.notice)) {
                    second_cell_alert_imageview.setVisibility(View.VISIBLE);
                } else {
                    second_cell_alert_imageview.setVisibility(View.GONE);
                }
                second_cell_layout.setOnClickListener(v -> {
                    setClickNoticeEvent(planData.id);
                    second_cell_alert_imageview.setVisibility(View.GONE);
                    if (TextUtils.equals(planData.category1, "1")) {
                        Setting.getPreferences().setTextbookVersion(planData.category3);
                        Setting.getPreferences().setTextbook(planData.category2);
                        ChooseTextbookActivity.showPage(activity, "2");
                    } else if (TextUtils.equals(planData.category1, "2")) {
                        OutsideReadingActivity.start(activity, planData.category2);
                    }
                });
            } else {
                second_cell_alert_imageview.setVisibility(View.GONE);
                second_cell_layout.setOnClickListener(v -> MakePlansActivity.start(activity, "2"));
            }

            // This third cell shows plan key 4 but passes page 3 to ChooseTextbookActivity, since
            // the page argument follows the cell position and not the map key.
            if (data.planMap.get("4") != null) {
                final PlanData planData = data.planMap.get("4");
                third_cell_imageview.setImageResource(R.drawable.icon_plan_flow);
                if (TextUtils.equals("2", planData.notice)) {
                    third_cell_alert_imageview.setVisibility(View.VISIBLE);
                } else {
                    third_cell_alert_imageview.setVisibility(View.GONE);
                }
                third_cell_layout.setOnClickListener(v -> {
                    setClickNoticeEvent(planData.id);
                    third_cell_alert_imageview.setVisibility(View.GONE);
                    if (TextUtils.equals(planData.category1, "1")) {
                        Setting.getPreferences().setTextbookVersion(planData.category3);
                        Setting.getPreferences().setTextbook(planData.category2);
                        ChooseTextbookActivity.showPage(activity, "3");
                    } else if (TextUtils.equals(planData.category1, "2")) {
                        OutsideReadingActivity.start(activity, planData.category2);
                    }
                });
            } else {
                third_cell_alert_imageview.setVisibility(View.GONE);
                third_cell_layout.setOnClickListener(v -> MakePlansActivity.start(activity, "4"));
            }
            // The fourth cell uses key 3 and passes page 4, the reverse of the third cell.
            if (data.planMap.get("3") != null) {
                final PlanData planData = data.planMap.get("3");
                fourth_cell_imageview.setImageResource(R.drawable.icon_plan_recite);
                if (TextUtils.equals("2", planData.notice)) {
                    fourth_cell_alert_imageview.setVisibility(View.VISIBLE);
                } else {
                    fourth_cell_alert_imageview.setVisibility(View.GONE);
                }
                fourth_cell_layout.setOnClickListener(v -> {
                    setClickNoticeEvent(planData.id);
                    fourth_cell_alert_imageview.setVisibility(View.GONE);
                    if (TextUtils.equals(planData.category1, "1")) {
                        Setting.getPreferences().setTextbookVersion(planData.category3);
                        Setting.getPreferences().setTextbook(planData.category2);
                        ChooseTextbookActivity.showPage(activity, "4");
                    } else if (TextUtils.equals(planData.category1, "2")) {
                        OutsideReadingActivity.start(activity, planData.category2);
                    }
                });
            } else {
                fourth_cell_alert_imageview.setVisibility(View.GONE);
                fourth_cell_layout.setOnClickListener(v -> MakePlansActivity.start(activity, "3"));
            }
            // For a bound user the share button calls the activity's share with a null argument.
            share_plan_imageview.setOnClickListener(v -> activity.share(null));

            user_level_layout.setVisibility(View.VISIBLE);
            // An empty level or level 0 hides the level icon; other values are mapped to a
            // drawable by getLevelImageViewId.
            if (!TextUtils.isEmpty(data.level) && !TextUtils.equals(data.level, "0")){
                my_level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(data.level));
                my_level_imageview.setVisibility(View.VISIBLE);
            }else {
                my_level_imageview.setVisibility(View.GONE);
            }

            // An empty value hides the whole next-level row; otherwise the text is the value
            // followed by the label, for example 30 becomes 30朗读值.
            if (!TextUtils.isEmpty(data.valueToNextLevel)) {
                rootView.findViewById(R.id.uplevel_layout).setVisibility(View.VISIBLE);
                uplevel_textview.setText(data.valueToNextLevel + "朗读值");
            } else {
                rootView.findViewById(R.id.uplevel_layout).setVisibility(View.GONE);
            }
        }


        // The ranking area shows at most five entries from totalRanking, and the more link opens
        // the full ranking only when checkBind allows.
        if (data.totalRanking != null && data.totalRanking.size() > 0) {
            ranking_layout.setVisibility(View.VISIBLE);
            more_ranking_textview.setOnClickListener(v -> {
                if (MyappInfo.checkBind(activity)){
                    ReadRankingActivity.start(activity);
                }
            });
            // Cleared first so refreshes do not stack ranking rows.
            ranking_content_layout.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            for (int i = 0; i < data.totalRanking.size() && i < 5; i++) {
                final UserOutlineInfoData outlineInfoData = data.totalRanking.get(i);
                View view = mInflater.inflate(R.layout.fragment_maintab_read_ranking_item, ranking_content_layout, false);
                ImageView crown_imageview = (ImageView) view.findViewById(R.id.crown_imageview);
                View head_bg_view = view.findViewById(R.id.head_bg_view);
                // Places 1 to 3 get a crown and a coloured ring behind the avatar; from place 4
                // the crown is removed and the ring is made INVISIBLE, which keeps its space so
                // avatars stay aligned with the top three.
                if (i >= 3) {
                    crown_imageview.setVisibility(View.GONE);
                    head_bg_view.setVisibility(View.INVISIBLE);
                } else {
                    crown_imageview.setVisibility(View.VISIBLE);
                    head_bg_view.setVisibility(View.VISIBLE);
                    switch (i) {
                        case 0:
                            crown_imageview.setImageResource(R.drawable.icon_crown_first);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_feb11c);
                            break;
                        case 1:
                            crown_imageview.setImageResource(R.drawable.icon_crown_second);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_ceb469);
                            break;
                        case 2:
                            crown_imageview.setImageResource(R.drawable.icon_crown_third);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_a8a8a8);
                            break;
                    }
                }

                RoundImageView head_imageview = (RoundImageView) view.findViewById(R.id.head_imageview);
                bitmapUtils.display(head_imageview, outlineInfoData.avator_head);
                TextView name_textview = (TextView) view.findViewById(R.id.name_textview);
                name_textview.setText(outlineInfoData.nick);
                TextView num_textview = (TextView) view.findViewById(R.id.num_textview);
                // The shown rank is the loop index plus one, so the list order from the server is
                // the ranking order.
                num_textview.setText(String.valueOf(i + 1));

                // Each row opens the reader page for the captured user's id.
                view.setOnClickListener(v -> {//跳转到个人主页
                    ReaderMainActivity.Companion.start(activity, outlineInfoData.id);
                });
                ranking_content_layout.addView(view, params);
            }

        } else {
            ranking_layout.setVisibility(View.GONE);
        }

        // One listener serves the four entries by comparing the clicked view, and all of them
        // require a bound user first.
        View.OnClickListener listener = v -> {
            if (MyappInfo.checkBind(getActivity())) {
                if (v == download_layout) {
                    MyDownloadListActivity.start(activity);
                } else if (v == history_layout) {
                    MyListenBookActivity.start(activity);
                } else if (v == subscribe_layout) {
                    MySubscribeListActivity.start(activity);
                } else if (v == buy_layout) {
                    MyAlreadyBuyActivity.showPage(activity);
                    // The event is posted sticky after starting the page, so the bought-items page
                    // can still read the last avatar and frame URLs when it registers later.
                    EventBus.getDefault().postSticky(new HeadImageUrlEvent(headImageUrl,frameImageUrl));
                }
            }
        };
        download_layout.setOnClickListener(listener);
        history_layout.setOnClickListener(listener);
        subscribe_layout.setOnClickListener(listener);
        buy_layout.setOnClickListener(listener);

        // With both lists empty the reading section is hidden; otherwise one tab is made per
        // non-empty list, newest first.
        if (data.newReads.size() == 0 && data.hotReads.size() == 0) {
            read_production_layout.setVisibility(View.GONE);
        } else {
            read_production_layout.setVisibility(View.VISIBLE);
            // The raw list holds the reading lists themselves, one per tab, in the same order as
            // titles.
            ArrayList list = new ArrayList<>();
            String[] titles;
            if (data.newReads.size() > 0 && data.hotReads.size() > 0) {
                titles = new String[]{"最新朗读", "热门作品"};
                list.add(data.newReads);
                list.add(data.hotReads);
            } else if (data.newReads.size() > 0) {
                titles = new String[]{"最新朗读"};
                list.add(data.newReads);
            } else {
                titles = new String[]{"热门作品"};
                list.add(data.hotReads);
            }
            MainTabReadBottomPageAdapter adapter = new MainTabReadBottomPageAdapter(activity, list, titles, viewpager);
            viewpager.setAdapter(adapter);
            ViewGroup.LayoutParams params1 = viewpager.getLayoutParams();
            // The pager height is fitted to the first tab: item count times 170dp plus 90dp; for
            // example 3 items give 3 * 170 + 90 = 600dp converted to pixels.
            params1.height = ((ArrayList) list.get(0)).size() * AppTools.dip2px(activity, 170) + AppTools.dip2px(activity, 90);
            viewpager.setLayoutParams(params1);
            // Removing the old listener before adding the new one keeps only one height handler
            // attached across refreshes.
            if (readPageListener != null) {
                viewpager.removeOnPageChangeListener(readPageListener);
            }
            readPageListener = new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrollStateChanged(int arg0) {
                }

                @Override
                public void onPageScrolled(int arg0, float arg1, int arg2) {
                }

                // 切换页面后按该页条目数调整ViewPager高度
                @Override
                public void onPageSelected(int arg0) {
                    ViewGroup.LayoutParams params1 = viewpager.getLayoutParams();
                    // Uses the list of the selected page, so switching to a tab with 2 items sets
                    // the height to 2 * 170 + 90 = 430dp.
                    params1.height = ((ArrayList) list.get(arg0)).size() * AppTools.dip2px(activity, 170) + AppTools.dip2px(activity, 90);
                    viewpager.setLayoutParams(params1);
                }
            };
            viewpager.addOnPageChangeListener(readPageListener);
            // The indicator is bound after the adapter is set, then forced to the first tab so it
            // matches the first-tab height set above.
            indicator.setViewPager(viewpager);
            indicator.setCurrentItem(0);
        }

        // Two or more footer items get an auto-turning banner, exactly one gets a plain image, and
        // none hides the footer area.
        if (data.footer != null && data.footer.contentList != null && data.footer.contentList.size() > 1) {
            ad_footer_layout.setVisibility(View.VISIBLE);
            addFooter();
        } else if (data.footer != null && data.footer.contentList != null && data.footer.contentList.size() == 1) {
            ad_footer_layout.setVisibility(View.VISIBLE);
            addFooterImage();
        } else {
            ad_footer_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the top banner from the ad list. A previous banner is removed from the container
     * first; without that each refresh would add another banner.
     */
    private void addBanner() {
        if (banner != null) {
            ad_layout1.removeAllViews();
        }
        networkImages.clear();
        for (adObjectList.AdDataItem item : data.adObject.contentList) {
            networkImages.add(item.content);
        }

        banner = new ConvenientBanner<String>(activity);
        // Height keeps a 750 by 360 ratio to the screen width; for example a 1080 pixel width
        // gives 1080 * 360 / 750 = 518 pixels after integer division.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 360 / 750);
        banner.setLayoutParams(params);

        //设置指示器样式和位置
        banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);

        // The click position indexes the data field's ad list, so the banner pages and that list
        // must come from the same data; items without an action ignore taps.
        banner.setOnItemClickListener(position -> {
            adObjectList.AdDataItem item = data.adObject.contentList.get(position);
            if (TextUtils.isEmpty(item.action)) {
                return;
            }
            ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action);
        });
        banner.setPages(NetworkImageHolderView::new, networkImages);
        // Looping is turned on here for the top banner; the other two banners leave looping at the
        // library default.
        banner.setCanLoop(true);

        // Auto-turning every 5000 ms starts only with more than one image, so a single ad stays
        // still.
        if (networkImages.size() > 1) {
            banner.startTurning(5000);
        }
        ad_layout1.addView(banner);
    }

    /**
     * Builds the fengcai banner the same way as the top banner, but inset by 15dp in width.
     */
    private void addFengcai() {
        if (banner2 != null) {
            ad_layout2.removeAllViews();
        }
        networkImages2.clear();
        for (adObjectList.AdDataItem item : data.fengcai.contentList) {
            networkImages2.add(item.content);
        }
        banner2 = new ConvenientBanner<String>(activity);
        // Width is the screen width minus 15dp and height keeps a 750 by 180 ratio to that width;
        // for example a 1035 pixel width gives 1035 * 180 / 750 = 248 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - AppTools.dip2px(activity, 15), (screenWidth - AppTools.dip2px(activity, 15)) * 180 / 750);
        banner2.setLayoutParams(params);

        //设置指示器样式和位置
        banner2.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner2.setOnItemClickListener(position -> {
            adObjectList.AdDataItem item = data.fengcai.contentList.get(position);
            if (TextUtils.isEmpty(item.action)) {
                return;
            }
            ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action);
        });
        banner2.setPages(NetworkImageHolderView::new, networkImages2);
        if (networkImages2.size() > 1) {
            banner2.startTurning(5000);
        }
        ad_layout2.addView(banner2);
    }

    /**
     * Builds the footer banner used when there are two or more footer items.
     */
    private void addFooter() {
        if (banner3 != null) {
            ad_footer_layout.removeAllViews();
        }
        networkImages3.clear();
        for (adObjectList.AdDataItem item : data.footer.contentList) {
            networkImages3.add(item.content);
        }
        banner3 = new ConvenientBanner<String>(activity);
        // Footer height keeps a 750 by 120 ratio; a 1080 pixel screen width gives 1080 * 120 / 750
        // = 172 pixels.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 120 / 750);
        banner3.setLayoutParams(params);

        //设置指示器样式和位置
        banner3.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
        banner3.setOnItemClickListener(position -> {
            adObjectList.AdDataItem item = data.footer.contentList.get(position);
            if (TextUtils.isEmpty(item.action)) {
                return;
            }
            ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action);
        });
        banner3.setPages(NetworkImageHolderView::new, networkImages3);
        if (networkImages3.size() > 1) {
            banner3.startTurning(5000);
        }
        ad_footer_layout.addView(banner3);
    }

    /**
     * Single-item footer: shows the first item's image as a plain ImageView, always clearing the
     * container first, so it also replaces an earlier footer banner.
     */
    private void addFooterImage() {
        ad_footer_layout.removeAllViews();
        ImageView imageView = new ImageView(activity);
        // CENTER_CROP fills the fixed-ratio box and crops the image edges rather than leaving
        // bars.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The item is read from the data field at tap time, so the tap follows the latest
                // refresh.
                adObjectList.AdDataItem item = data.footer.contentList.get(0);
                if (TextUtils.isEmpty(item.action)) {
                    return;
                }
                ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action);
            }
        });
        bitmapUtils.display(imageView, data.footer.contentList.get(0).content);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 120 / 750);
        ad_footer_layout.addView(imageView, params);
    }

    /**
     * Fetches the sign-in table and opens the sign-in dialog. The base progress dialog is shown
     * while the request runs and is cancelled in both callbacks.
     */
    private void getSignTable() {
        if (mDialog != null && !mDialog.isShowing()) {
            mDialog.show();
        }
        MyHttpUtils httpUtils = new MyHttpUtils();
        String url = RequstManagerWrapper.get_SignTableUrl();

        httpUtils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                mDialog.cancel();
                JsonObject jsonObject = JsonObject.parse(t);
                // A local data variable here shadows the page data field; it holds only the
                // sign-in table.
                SignTableData data = SignTableData.parser(jsonObject.getJsonObject("data"));
                // An empty parse shows a toast instead of an empty dialog.
                if (data == null) {
                    MToast.toast(activity, "暂无签到数据");
                    return;
                }
                showSignDialog(data);
            }

            @Override
            public void fail(int status, String result) {
                mDialog.cancel();
                // Shows the server message, or a default slow-network message when the result is
                // empty.
                MToast.toast(activity, TextUtils.isEmpty(result) ? "大王，网络有点慢，请稍后重试~" : result);
            }
        });
    }

    /**
     * Any sign-in dialog still showing is dismissed before a new one is made, so repeated taps
     * leave only one on screen.
     */
    private void showSignDialog(SignTableData data) {
        if (signDialog != null && signDialog.isShowing()) {
            signDialog.dismiss();
        }
        // The progress dialog is closed here as well, as a second guard before the sign-in dialog
        // opens.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.cancel();
        }
        signDialog = new SigninDialog(activity, R.style.MyDialogStyle, data);
        signDialog.show();
    }

    /**
     * Reports a plan-cell click with the fields evenType set to plan and evenId set to the plan
     * id; both outcomes are only logged and nothing on screen changes.
     */
    private void setClickNoticeEvent(String id) {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("evenType", "plan");
        httpUtils.addBodyParam("evenId", id);
        String url = RequstManagerWrapper.set_ClickNoticeEvent();
        httpUtils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                JsonObject jsonObject = JsonObject.parse(t);
                // The response wrapper is replaced by its data object, and logging happens only
                // when that object exists.
                jsonObject = jsonObject.getJsonObject("data");
                if (jsonObject != null) {
                    MyLog.i("zhl", "success, status = " + jsonObject.getString("status") + ", message = " + jsonObject.getString("message"));
                }
            }

            @Override
            public void fail(int status, String result) {
                MyLog.i("zhl", "fail, result = " + result);
            }
        });
    }

    /**
     * Clears any other page first, then shows the base empty page whose retry callback reruns
     * requestData.
     */
    private void showNullContentPage(String msg) {
        hideOtherPage();
        showNullContentPage(() -> requestData(), msg);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 200 with result code 201 reloads the page data; the user info is not
        // requested again here.
        if (requestCode == 200 && resultCode == 201) {

            requestData();
        }
    }

    /**
     * Runs on the main thread and only sets the flag, so the actual reload waits until the next
     * onResume.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainCircleRefreshEvent(VipBuyEvent event) {
        isNeedRefresh = true;
    }
}
