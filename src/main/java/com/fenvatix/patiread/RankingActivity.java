/*
 * Shows three leaderboards (wealth, PK win rate, high score) as pages of a ViewPager under a tab
 * indicator, with a header giving the current user's own standing. initViews binds the header
 * views and registers a page-change listener. On each tab switch that listener shows only the
 * matching summary row and points the action button at a matching screen. initData then builds the
 * adapter, attaches it to the pager and indicator, and fetches the user's ranking summary. setData
 * fills the header from it. initViews must run before initData, since initData uses mViewPager and
 * mIndicator found there.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.RankingTabPageIndicator;
import com.fenvatix.patiread.data.MyRankingData;
import com.fenvatix.patiread.fragment.PkWinrateFrag;
import com.fenvatix.patiread.fragment.ScoreFrag;
import com.fenvatix.patiread.fragment.WealthFrag;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.AvatarView;
import com.lidroid.xutils.http.client.HttpRequest;

public class RankingActivity extends MyBaseFragmentActivity {

    private RankingTabPageIndicator mIndicator;
    private ViewPager mViewPager;
    /**
     * Tab order is fixed by this array: 0 wealth, 1 PK win rate, 2 high score; getItem and
     * onPageSelected rely on the same positions.
     */
    private String[] mTitles = new String[]{
            "财富榜", "PK胜率榜", "高分榜"
    };
    private FragmentPagerAdapter mAdapter;
    private LinearLayout llPkrank;
    private LinearLayout llWealthRank;
    private LinearLayout llScoreRank;
    private TextView tvWinnum;
    private TextView tvFailnum;
    private TextView tvPkrank;
    private TextView tvScoreRank;
    private TextView tvWinrate;
    private TextView tvMaxscore;
    private AvatarView avatarView;
    private TextView tvName;
    private TextView tvWealthRank;
    private TextView tvTotalWealth;
    private TextView tvGotoPk;
    /**
     * Stays null until requestData succeeds; the share button checks it before use.
     */
    private MyRankingData data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = mInflater.inflate(R.layout.activity_ranking, null);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("排行榜TOP100");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Sharing does nothing until the summary has loaded and carries share info.
        setRightButton(R.layout.sharebutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    if (data.shareData != null) {
                        SocialShare share = new SocialShare(RankingActivity.this);
                        share.show(data.shareData.title, data.shareData.content, data.shareData.image_url, data.shareData.click_url);
                    }
                }
            }
        });
        llPkrank = (LinearLayout) this.findViewById(R.id.ll_pkrank);
        llWealthRank = (LinearLayout) this.findViewById(R.id.ll_wealthrank);
        llScoreRank = (LinearLayout) this.findViewById(R.id.ll_scorerank);
        tvWinnum = (TextView) this.findViewById(R.id.tv_winnum);
        tvFailnum = (TextView) this.findViewById(R.id.tv_failnum);
        tvPkrank = (TextView) this.findViewById(R.id.tv_pkrank);
        tvScoreRank = (TextView) this.findViewById(R.id.tv_scorerank);
        tvWinrate = (TextView) this.findViewById(R.id.tv_winrate);
        tvMaxscore = (TextView) this.findViewById(R.id.tv_maxscore);
        mViewPager = (ViewPager) this.findViewById(R.id.viewpager);
        // With three pages, a limit of 3 keeps every other page alive, so switching tabs does not
        // rebuild fragments.
        mViewPager.setOffscreenPageLimit(3);
        mIndicator = (RankingTabPageIndicator) this.findViewById(R.id.indicator);

        avatarView = (AvatarView) this.findViewById(R.id.avatorview);

        tvName = (TextView) this.findViewById(R.id.tv_name);
        tvWealthRank = (TextView) this.findViewById(R.id.tv_rank);
        tvTotalWealth = (TextView) this.findViewById(R.id.tv_wealth);
        tvGotoPk = (TextView) this.findViewById(R.id.tv_gotopk);

        // The default action matches tab 0 (recharge). onPageSelected replaces this listener on
        // every switch.
        tvGotoPk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MallActivity.start(RankingActivity.this, 0);
            }
        });

        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                // Each branch shows one summary row, hides the other two and sets the button text
                // and target together; any position other than 0 or 1 falls to the high-score
                // branch.
                if (i == 0) {
                    llWealthRank.setVisibility(View.VISIBLE);
                    llPkrank.setVisibility(View.GONE);
                    llScoreRank.setVisibility(View.GONE);
                    tvGotoPk.setText("去充值");
                    tvGotoPk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MallActivity.start(RankingActivity.this, 0);
                        }
                    });
                } else if (i == 1) {
                    llWealthRank.setVisibility(View.GONE);
                    llPkrank.setVisibility(View.VISIBLE);
                    llScoreRank.setVisibility(View.GONE);
                    tvGotoPk.setText("去PK");
                    tvGotoPk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AsyncPKActivity.startPage(RankingActivity.this);
                        }
                    });
                } else {
                    llWealthRank.setVisibility(View.GONE);
                    llPkrank.setVisibility(View.GONE);
                    llScoreRank.setVisibility(View.VISIBLE);
                    tvGotoPk.setText("去朗读");
                    tvGotoPk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ChooseTextbookActivity.showPage(RankingActivity.this);
                        }
                    });
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initData() {
        // FragmentPagerAdapter calls getItem only when the FragmentManager has no fragment for
        // that position yet, so each newInstance runs on first need rather than on every visit.
        mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

            @Override
            public int getCount() {
                return mTitles.length;
            }

            @Override
            public Fragment getItem(int position) {

                if (position == 0)
                    return WealthFrag.newInstance();
                else if (position == 1) {
                    return PkWinrateFrag.newInstance();
                } else {
                    return ScoreFrag.newInstance();
                }

            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        };
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOffscreenPageLimit(3);
        mIndicator.setViewPager(mViewPager);
        requestData();
    }

    private void requestData() {
        // The loading state is cleared by hideOtherPage in both callbacks.
        showLoading();
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getMyRankBaseDataUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String value) {
                hideOtherPage();
                JsonObject root = JsonObject.parse(value);
                JsonObject data = root.getJsonObject("data");
                // The local variable data shadows the field, hence the qualified name; if parsing
                // gives null, the page toasts and closes instead of showing an empty header.
                RankingActivity.this.data = MyRankingData.parse(data);
                if (RankingActivity.this.data == null) {
                    MToast.toast(RankingActivity.this, "数据异常");
                    RankingActivity.this.finish();
                    return;
                }
                setData();
            }

            @Override
            public void fail(int code, String message) {
                hideOtherPage();
                // The retry page calls requestData again, which repeats the loading, success and
                // failure cycle.
                showNullContentPage(new onRefreshContentListener() {
                    @Override
                    public void onRefresh() {
                        requestData();
                    }
                }, message);
            }
        });
    }

    /**
     * Assumes data is non-null; it is only called after the null check in the success callback.
     */
    private void setData() {
        tvName.setText(data.nick);
        tvWealthRank.setText("排名: " + data.ptb_rank);
        tvPkrank.setText("排名: " + data.pk_rank);
        tvScoreRank.setText("排名: " + data.score_ran);
        tvTotalWealth.setText("总资产: " + data.ptb_num + "币");
        tvWinnum.setText(data.win_num + " 胜");
        tvFailnum.setText(data.fail_num + " 负");
        tvWinrate.setText(data.win_rate + "% 胜率");
        tvMaxscore.setText("最高分: " + data.score_max);
        avatarView.setAvatarHead(data, 90, 75);
    }

    /**
     * Uses plain startActivity, so no result comes back to the caller.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, RankingActivity.class);
        context.startActivity(intent);
    }
}
