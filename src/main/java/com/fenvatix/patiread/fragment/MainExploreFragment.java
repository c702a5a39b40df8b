/*
 * Builds the discovery tab: after the host activity is created it inflates the layout, finds each
 * section's containers, and posts one request to the discovery index URL. The response's "data"
 * object is parsed into a MainTabExplorePageData kept in a field, and setData fills the banner,
 * the flipping news ticker, the reward ranking, the works recommendations, the reading ranking and
 * the footer image links. Any section whose list is null or empty is hidden. Taps go through
 * ParserActivityAction or start other activities, and the PK, circle and more-ranking entries
 * first require MyappInfo.checkBind to pass. A failed request or a null parse shows an empty page
 * whose retry calls requestData again.
 */
package com.fenvatix.patiread.fragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.PKIndexActivity;
import com.fenvatix.patiread.PatiCircleActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadProductionActivity;
import com.fenvatix.patiread.ReadRankingActivity;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.RewardRankingActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.MainTabExplorePageData;
import com.fenvatix.patiread.data.RewardUserData;
import com.fenvatix.patiread.data.UserOutlineInfoData;
import com.fenvatix.patiread.data.WorksRecommendData;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * @FileName com.fenvatix.patiread.fragment.MainExploreFragment.java
 * @Description 发现
 */
public class MainExploreFragment extends BaseFragment {

    /**
     * Host activity, cast in onCreate; it is used as the Context for every view, resource and
     * navigation call below.
     */
    private MainTabActivity activity;
    /**
     * Null until a response parses successfully; requestData checks it to decide whether to show
     * the loading page, and setData reads every section from it.
     */
    private MainTabExplorePageData data;

    private View rootView;

    private LinearLayout banner_layout;
    private RelativeLayout ad_layout;
    private LinearLayout action_layout;

    private RelativeLayout pati_pk_layout;
    private RelativeLayout pati_circle_layout;

    private LinearLayout tabloid_layout;
    private ViewFlipper view_flipper;
    private ImageView more_tabloid_imageview;

    /**
     * Rebuilt on each addBanner call; the non-null check there tells whether an older banner must
     * be removed from ad_layout first.
     */
    private ConvenientBanner<String> banner = null;
    /**
     * Reused list of banner image URLs, cleared and refilled in header order so a pager position
     * equals an index into data.header.contentList.
     */
    private List<String> networkImages = new ArrayList<>();

    private LinearLayout recommend_layout;
    private LinearLayout recommend_content_layout;
    private LinearLayout more_recommend_layout;

    private LinearLayout ranking_layout;
    private LinearLayout ranking_content_layout;
    private LinearLayout more_ranking_layout;

    private LinearLayout reward_ranking_layout;
    private LinearLayout reward_ranking_content_layout;
    private LinearLayout reward_more_ranking_layout;

    private LinearLayout action_root_layout;

    /**
     * Returns a new fragment with no arguments, so no state is carried between instances.
     */
    public static MainExploreFragment getInstance() {
        return new MainExploreFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a MainTabActivity, or this cast throws a ClassCastException.
        activity = (MainTabActivity) getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated without attaching, because setContentView hands the view to BaseFragment to
        // place in its content group.
        rootView = mInflater.inflate(R.layout.fragment_maintab_explore, getContentGroup(), false);
        setContentView(rootView);

        // initViews must run before initData, because the network callback ends in setData, which
        // writes to the views found here.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("发现");

        banner_layout = (LinearLayout) rootView.findViewById(R.id.banner_layout);
        ad_layout = (RelativeLayout) rootView.findViewById(R.id.ad_layout);
        action_layout = (LinearLayout) rootView.findViewById(R.id.action_layout);
        action_root_layout = (LinearLayout) rootView.findViewById(R.id.action_root_layout);

        pati_pk_layout = (RelativeLayout) rootView.findViewById(R.id.pati_pk_layout);
        pati_circle_layout = (RelativeLayout) rootView.findViewById(R.id.pati_circle_layout);

        tabloid_layout = (LinearLayout) rootView.findViewById(R.id.tabloid_layout);
        view_flipper = (ViewFlipper) rootView.findViewById(R.id.view_flipper);
        more_tabloid_imageview = (ImageView) rootView.findViewById(R.id.more_tabloid_imageview);

        recommend_layout = (LinearLayout) rootView.findViewById(R.id.recommend_layout);
        recommend_content_layout = (LinearLayout) rootView.findViewById(R.id.recommend_content_layout);
        more_recommend_layout = (LinearLayout) rootView.findViewById(R.id.more_recommend_layout);

        ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);
        ranking_content_layout = (LinearLayout) rootView.findViewById(R.id.ranking_content_layout);
        more_ranking_layout = (LinearLayout) rootView.findViewById(R.id.more_ranking_layout);

        reward_ranking_layout = (LinearLayout) rootView.findViewById(R.id.reward_ranking_layout);
        reward_ranking_content_layout = (LinearLayout) rootView.findViewById(R.id.reward_ranking_content_layout);
        reward_more_ranking_layout = (LinearLayout) rootView.findViewById(R.id.reward_more_ranking_layout);
    }

    @Override
    protected void initData() {
        requestData();
    }

    public void requestData() {
        // The loading page appears only on the first load; a refresh after data exists keeps the
        // current content on screen until the response arrives.
        if (data == null) {
            showLoading();
        }
        // A new MyHttpUtils is created for each request, and its callback writes the result back
        // into this fragment.
        final MyHttpUtils utils = new MyHttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_DiscoveryIndexUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                MyLog.i(TAG, result);
                // Clears the loading or error page before parsing, so a successful response never
                // leaves the spinner showing.
                hideOtherPage();
                JsonObject jsonObject = JsonObject.parse(result);
                JsonObject dataObject = jsonObject.getJsonObject("data");
                // The field is overwritten by each response; a null result falls to the empty page
                // below, and setData is then skipped.
                data = MainTabExplorePageData.parser(dataObject);

                if (data == null) {
                    showNullContentPage("无数据");
                    return;
                }
                // setData dereferences data without a null check, so it may only be called after
                // the check above.
                setData();

                // Hidden once more after the views are built, so no overlay page stays above the
                // filled content.
                hideOtherPage();
            }

            @Override
            public void fail(int error_code, String error_msg) {
                // The server's error message is shown on the empty page, which offers requestData
                // as a retry.
                showNullContentPage(error_msg);
            }
        });
    }

    /**
     * Fills every section from data, which must be non-null. List sections clear their container
     * before adding rows, so calling it again on a refresh rebuilds them instead of appending.
     */
    private void setData() {
        {
            //header
            if (data.header != null && data.header.contentList != null && data.header.contentList.size() > 0) {
                banner_layout.setVisibility(View.VISIBLE);
                // Visibility is set before the banner is built, and addBanner reads
                // data.header.contentList directly.
                addBanner();
            } else {
                banner_layout.setVisibility(View.GONE);
            }
        }

        {
            //kuaixun
            if (data.kuaixun != null && data.kuaixun.contentList != null && data.kuaixun.contentList.size() > 0) {
                tabloid_layout.setVisibility(View.VISIBLE);

                // Clears the previous ticker lines so a refresh does not stack duplicates in the
                // flipper.
                view_flipper.removeAllViews();
                for (int i = 0; i < data.kuaixun.contentList.size(); i++) {
                    final adObjectList.AdDataItem item = data.kuaixun.contentList.get(i);

                    // Each ticker entry becomes one 14sp line, cut off with an ellipsis and padded
                    // 10dp on every side.
                    TextView view = new TextView(activity);
                    view.setText(item.title);
                    view.setTextColor(activity.getResources().getColor(R.color.maintab_text_title_color));
                    view.setLines(1);
                    view.setTextSize(14);
                    view.setEllipsize(TextUtils.TruncateAt.END);
                    view.setPadding(AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 10),
                            AppTools.dip2px(activity, 10), AppTools.dip2px(activity, 10));
                    // A tap navigates only when the entry has a non-empty action.
                    view.setOnClickListener(v -> {
                        if (!TextUtils.isEmpty(item.action)) {
                            ParserActivityAction.gotoHrefLinkAction(activity, item.action);
                        }
                    });
                    // Added at index i, so a child index inside the flipper equals the entry's
                    // position in contentList, which currentFlipperIndex relies on.
                    view_flipper.addView(view, i);
                }

                // Animation and auto-flipping start only with two or more entries; a single entry
                // stays still.
                if (data.kuaixun.contentList.size() > 1) {
                    view_flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_in));
                    view_flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.push_up_out));
                    view_flipper.startFlipping();

                    // The listener is attached to the in-animation, and at its start and end it
                    // records the index of the child being shown in currentFlipperIndex.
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
                    // With one entry nothing flips, so the shown entry is always index 0.
                    currentFlipperIndex = 0;
                }

                // The more button reads the entry at currentFlipperIndex, which is the line last
                // recorded as shown, and passes its action as it stands.
                more_tabloid_imageview.setOnClickListener(v -> ParserActivityAction.gotoHrefLinkAction(activity, data.kuaixun.contentList.get(currentFlipperIndex).action));
            } else {
                tabloid_layout.setVisibility(View.GONE);
            }
        }

        {
            //reward ranking
            if (data.rewardList != null && data.rewardList.size() > 0) {
                reward_ranking_layout.setVisibility(View.VISIBLE);
                //more
                reward_more_ranking_layout.setOnClickListener(v -> RewardRankingActivity.start(activity));
                //content
                reward_ranking_content_layout.removeAllViews();
                // Full width and weight 1, so the rows share the container's space.
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayoutParams.weight = 1;

                // Shows at most the first five entries; for example, a list of eight yields rows
                // for ranks 1 to 5.
                for (int i = 0; i < data.rewardList.size() && i < 5; i++) {
                    // This local named data shadows the field, which is why the list itself is
                    // read through this.data inside the loop.
                    final RewardUserData data = this.data.rewardList.get(i);
                    final UserOutlineInfoData outlineInfoData = this.data.rewardList.get(i).userInfo;

                    // Inflated with no parent; the layout params come from the addView call at the
                    // end of the loop.
                    View view = mInflater.inflate(R.layout.fragment_maintab_reward_ranking_item, null);
                    ImageView crown_imageview = (ImageView) view.findViewById(R.id.crown_imageview);
                    View head_bg_view = view.findViewById(R.id.head_bg_view);

                    // Ranks 4 and 5 hide the crown, and their ring is INVISIBLE rather than GONE,
                    // so the avatar keeps the same position as in the top three rows.
                    if (i >= 3) {
                        crown_imageview.setVisibility(View.GONE);
                        head_bg_view.setVisibility(View.INVISIBLE);
                    } else {
                        crown_imageview.setVisibility(View.VISIBLE);
                        head_bg_view.setVisibility(View.VISIBLE);
                        // Index 0, 1 and 2 map to the first, second and third crown icons, each
                        // paired with its own colored ring drawable.
                        if (i == 0) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_first);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_feb11c);
                        } else if (i == 1) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_second);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_ceb469);
                        } else if (i == 2) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_third);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_a8a8a8);
                        }
                    }

                    RoundImageView head_imageview = (RoundImageView) view.findViewById(R.id.head_imageview);
                    bitmapUtils.display(head_imageview, outlineInfoData.avator_head);
                    TextView name_textview = (TextView) view.findViewById(R.id.name_textview);
                    name_textview.setText(outlineInfoData.nick);
                    TextView num_textview = (TextView) view.findViewById(R.id.num_textview);
                    // The rank number is i + 1, passed as a String so MessageFormat applies no
                    // number formatting; i = 0 shows "1".
                    num_textview.setText(MessageFormat.format("{0}", String.valueOf(i + 1)));
                    TextView reward_money_textview = (TextView) view.findViewById(R.id.reward_money_textview);
                    // The amount is shown as received, with the yuan character appended.
                    reward_money_textview.setText(this.data.rewardList.get(i).amount + "元");

                    ImageView vip_imageview = (ImageView) view.findViewById(R.id.vip_imageview);
                    // isVip "1" shows the general VIP badge and "2" the permanent one;
                    // TextUtils.equals treats null as unequal, so a missing value hides the badge.
                    if (TextUtils.equals(outlineInfoData.isVip, "1")) {
                        vip_imageview.setVisibility(View.VISIBLE);
                        vip_imageview.setImageResource(R.drawable.icon_general_vip);
                    } else if (TextUtils.equals(outlineInfoData.isVip, "2")) {
                        vip_imageview.setVisibility(View.VISIBLE);
                        vip_imageview.setImageResource(R.drawable.icon_always_vip);
                    } else {
                        vip_imageview.setVisibility(View.GONE);
                    }

                    // A tap opens the detail page for readId, or shows a toast instead when the id
                    // is empty.
                    view.setOnClickListener(v -> {
                        if (TextUtils.isEmpty(data.readId)) {
                            MToast.toast(activity, "ID为空~");
                            return;
                        }
                        DetailActivity.showPage(activity, data.readId, false);
                    });

                    reward_ranking_content_layout.addView(view, itemLayoutParams);
                }
            } else {
                reward_ranking_layout.setVisibility(View.GONE);
            }
        }

        {
            //recommend
            if (data.worksRecommends != null && data.worksRecommends.size() > 0) {
                recommend_layout.setVisibility(View.VISIBLE);
                //more
                more_recommend_layout.setOnClickListener(v -> ReadProductionActivity.start(activity));
                //content
                recommend_content_layout.removeAllViews();
                // Each card is half the screen wide, and screenWidth * 9 / 32 is a 16:9 height for
                // that half width, plus 45dp for the text below; on a 1080px screen that gives 540
                // wide and 303px of image height (303.75 truncated).
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(screenWidth / 2,
                        (screenWidth * 9 / 32) + AppTools.dip2px(activity, 45));
                // The 15dp left margin separates the cards laid out along the container.
                itemLayoutParams.leftMargin = AppTools.dip2px(activity, 15);

                // The cover area uses the same 16:9 height plus 10dp. This single params object is
                // shared by every cover in the loop.
                RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(screenWidth / 2,
                        (screenWidth * 9 / 32) + AppTools.dip2px(activity, 10));

                // There is no cap on the count, unlike the rankings; entries without a cover URL
                // are skipped and get no card.
                for (int i = 0; i < data.worksRecommends.size(); i++) {
                    final WorksRecommendData item = data.worksRecommends.get(i);
                    if (TextUtils.isEmpty(item.cover)) {
                        continue;
                    }

                    LinearLayout view = (LinearLayout) mInflater.inflate(R.layout.item_works_recommend, null);

                    final ImageView work_imageview = (ImageView) view.findViewById(R.id.work_imageview);
                    work_imageview.setLayoutParams(imageLayoutParams);
                    // White is set as both the placeholder and the failure image before each cover
                    // load.
                    bitmapUtils.configDefaultLoadingImage(R.color.white);
                    bitmapUtils.configDefaultLoadFailedImage(R.color.white);
                    bitmapUtils.display(work_imageview, item.cover, new BitmapLoadCallBack<View>() {
                        @Override
                        public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // The loaded bitmap is scaled to exactly the cover area's size before
                            // it is shown.
                            Bitmap newbmp = BitmapUtil.zoom(bitmap, screenWidth / 2, (screenWidth * 9 / 32) + AppTools.dip2px(activity, 10));
                            work_imageview.setImageBitmap(newbmp);
                        }

                        @Override
                        public void onLoadFailed(View container, String uri, Drawable drawable) {
                            bitmapUtils.configDefaultLoadFailedImage(R.color.white);
                        }
                    });

                    TextView name_textview = (TextView) view.findViewById(R.id.work_name_textview);
                    // A black shadow of radius 2, offset 3px right and down, keeps the title
                    // readable over the cover image.
                    name_textview.setShadowLayer(2, 3, 3, Color.BLACK);
                    name_textview.setText(item.name);

                    TextView recommend_textview = (TextView) view.findViewById(R.id.recommend_textview);
                    recommend_textview.setText("官方推荐");

                    AvatarView avatorview = (AvatarView) view.findViewById(R.id.avatorview);
                    // item.userinfo is read here and again in the click and nickname code, so
                    // every recommendation needs user info.
                    avatorview.setAvatarHead(item.userinfo, 35, 25);
                    avatorview.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the avatar opens the author's reader page by user id rather
                            // than the work itself.
                            ReaderMainActivity.Companion.start(activity,item.userinfo.id);
                        }
                    });

                    // The name_textview id in this layout holds the author's nickname; the work
                    // title uses work_name_textview above.
                    TextView nickname_textview = (TextView) view.findViewById(R.id.name_textview);
                    nickname_textview.setText(item.userinfo.nick);

                    TextView score_textview = (TextView) view.findViewById(R.id.score_textview);
                    // The score is shown as received, with the points character appended.
                    score_textview.setText(item.score + "分");

                    // Tapping anywhere else on the card opens the work's detail page by its id.
                    view.setOnClickListener(v -> DetailActivity.showPage(activity, item.id, false));
                    recommend_content_layout.addView(view, itemLayoutParams);
                }
            } else {
                recommend_layout.setVisibility(View.GONE);
            }
        }

        {
            //ranking
            if (data.totalRanking != null && data.totalRanking.size() > 0) {
                ranking_layout.setVisibility(View.VISIBLE);
                //more
                more_ranking_layout.setOnClickListener(v -> {
                    // The full ranking opens only when MyappInfo.checkBind passes for the
                    // activity.
                    if (MyappInfo.checkBind(activity)) {
                        ReadRankingActivity.start(activity);
                    }
                });
                //content
                ranking_content_layout.removeAllViews();
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                itemLayoutParams.weight = 1;

                // As with the reward ranking, at most five rows are shown, and the top three get
                // the crown and colored ring.
                for (int i = 0; i < data.totalRanking.size() && i < 5; i++) {
                    final UserOutlineInfoData outlineInfoData = data.totalRanking.get(i);

                    View view = mInflater.inflate(R.layout.fragment_maintab_read_ranking_item, null);
                    ImageView crown_imageview = (ImageView) view.findViewById(R.id.crown_imageview);
                    View head_bg_view = view.findViewById(R.id.head_bg_view);

                    if (i >= 3) {
                        crown_imageview.setVisibility(View.GONE);
                        head_bg_view.setVisibility(View.INVISIBLE);
                    } else {
                        crown_imageview.setVisibility(View.VISIBLE);
                        head_bg_view.setVisibility(View.VISIBLE);
                        if (i == 0) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_first);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_feb11c);
                        } else if (i == 1) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_second);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_ceb469);
                        } else if (i == 2) {
                            crown_imageview.setImageResource(R.drawable.icon_crown_third);
                            head_bg_view.setBackgroundResource(R.drawable.shape_circle_a8a8a8);
                        }
                    }

                    RoundImageView head_imageview = (RoundImageView) view.findViewById(R.id.head_imageview);
                    bitmapUtils.display(head_imageview, outlineInfoData.avator_head);
                    TextView name_textview = (TextView) view.findViewById(R.id.name_textview);
                    name_textview.setText(outlineInfoData.nick);
                    TextView num_textview = (TextView) view.findViewById(R.id.num_textview);
                    num_textview.setText(MessageFormat.format("{0}", String.valueOf(i + 1)));

                    ImageView vip_imageview = (ImageView) view.findViewById(R.id.vip_imageview);
                    if (TextUtils.equals(outlineInfoData.isVip, "1")) {
                        vip_imageview.setVisibility(View.VISIBLE);
                        vip_imageview.setImageResource(R.drawable.icon_general_vip);
                    } else if (TextUtils.equals(outlineInfoData.isVip, "2")) {
                        vip_imageview.setVisibility(View.VISIBLE);
                        vip_imageview.setImageResource(R.drawable.icon_always_vip);
                    } else {
                        vip_imageview.setVisibility(View.GONE);
                    }

                    // A row opens the reader page for that user's id.
                    view.setOnClickListener(v -> ReaderMainActivity.Companion.start(activity,outlineInfoData.id));
                    ranking_content_layout.addView(view, itemLayoutParams);
                }
            } else {
                ranking_layout.setVisibility(View.GONE);
            }
        }

        //PKarena
        pati_pk_layout.setOnClickListener(v -> {
            // The PK entry is shown whatever data holds, but it opens only after
            // MyappInfo.checkBind passes; the listener is set again on each setData call.
            if (MyappInfo.checkBind(activity)) {
                PKIndexActivity.start(activity);
            }

        });

        //PatiCircle
        pati_circle_layout.setOnClickListener(view -> {
            // The circle entry uses the same bind check before opening PatiCircleActivity.
            if (MyappInfo.checkBind(activity)) {
                PatiCircleActivity.Companion.start(activity);
            }
        });

        {
            //footer
            if (data.footer != null && data.footer.contentList != null && data.footer.contentList.size() > 0) {
                action_root_layout.setVisibility(View.VISIBLE);

                action_layout.removeAllViews();
                LinearLayout.LayoutParams itemLayoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // A 10dp bottom margin spaces the stacked footer images.
                itemLayoutParams.bottomMargin = AppTools.dip2px(activity, 10);

                for (int i = 0; i < data.footer.contentList.size(); i++) {
                    // Entries whose content, the image URL, is empty are skipped.
                    if (TextUtils.isEmpty(data.footer.contentList.get(i).content)) {
                        continue;
                    }
                    RoundImageView item = new RoundImageView(activity);
                    final adObjectList.AdDataItem bean = data.footer.contentList.get(i);

                    // Rounded image view with a 4 border radius; the setType argument is passed as
                    // it stands.
                    item.setType(1);
                    item.setBorderRadius(4);
                    bitmapUtils.display(item, bean.content, new BitmapLoadCallBack<ImageView>() {
                        @Override
                        public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
                            // The image spans the screen minus 30dp at a 750:240 ratio; on a
                            // 1080px screen at density 3 that is 990 wide and 316 tall (316.8
                            // truncated).
                            int width = screenWidth - AppTools.dip2px(activity, 30);
                            int height = width * 240 / 750;
                            bitmap = BitmapUtil.zoom(bitmap, width, height);
                            item.setImageBitmap(bitmap);
                        }

                        @Override
                        public void onLoadFailed(ImageView container, String uri, Drawable drawable) {

                        }
                    });
                    // A tap passes the entry's action to ParserActivityAction without checking it
                    // for emptiness.
                    item.setOnClickListener(v -> ParserActivityAction.gotoHrefLinkAction(activity, bean.action));
                    action_layout.addView(item, itemLayoutParams);
                }
            } else {
                action_root_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds a new ConvenientBanner from data.header.contentList and puts it in ad_layout. It is
     * called from setData only when that list is non-empty.
     */
    private void addBanner() {
        if (banner != null) {
            // Clears the earlier banner on a refresh; on the first call banner is null and
            // ad_layout is left as it is.
            ad_layout.removeAllViews();
        }

        networkImages.clear();
        for (adObjectList.AdDataItem item : data.header.contentList) {
            networkImages.add(item.content);
        }

        banner = new ConvenientBanner<>(activity);
        // The banner spans the screen at a 680:280 ratio; on a 1080px screen that is 444px tall
        // (444.7 truncated).
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 280 / 680);
        banner.setLayoutParams(params);
        banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                .setOnItemClickListener(position -> {
                    // The position indexes contentList directly, which holds because networkImages
                    // was filled from that list in the same order.
                    adObjectList.AdDataItem item = data.header.contentList.get(position);
                    if (TextUtils.isEmpty(item.action)) {
                        return;
                    }
                    // Empty actions are ignored; otherwise the action is handed over together with
                    // the item's share info.
                    ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action, item.shareInfo);
                });
        // Each page is drawn by a new NetworkImageHolderView for the matching URL in
        // networkImages.
        banner.setPages(() -> new NetworkImageHolderView(), networkImages);
        banner.setCanLoop(true);
        // Looping is enabled either way, but auto-turning every 5000 ms starts only when there are
        // two or more images.
        if (networkImages.size() > 1) {
            banner.startTurning(5000);
        }
        ad_layout.addView(banner);
    }

    /**
     * Index of the ticker line shown now, written by the flipper animation listener and read by
     * the more button. It starts at 0.
     */
    private int currentFlipperIndex;

    /**
     * 添加空界面
     */
    private void showNullContentPage(String msg) {
        // Hides any other overlay page first, then calls the base class overload with requestData
        // as the retry action and the given message.
        hideOtherPage();
        showNullContentPage(this::requestData,msg);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
