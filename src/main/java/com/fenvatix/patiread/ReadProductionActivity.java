/*
 * Hosts three tabs of reading works (weekly ranking, newest, popular), each a
 * ReadProductionFragment built with its own category string. The start overloads pass a type
 * extra, which onCreate reads and replaces with "hot" when it is missing or empty. initData builds
 * all three fragments up front into mFragments, and the pager adapter hands back those same
 * instances by position.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.fragment.ReadProductionFragment;

public class ReadProductionActivity extends MyBaseFragmentActivity {
    private View rootView;
    private ReadProductionActivity activity;
    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private String type;
    private String[] mTitles = new String[]{"本周排行", "最新作品", "热门作品"};
    /**
     * Sized from mTitles so fragment indexes line up with tab titles.
     */
    private BaseFragment[] mFragments = new BaseFragment[mTitles.length];

    public static void start(Context context) {
        // The empty type passed here becomes "hot" in onCreate.
        start(context, "");
    }

    public static void start(Context context, String type) {
        Intent intent = new Intent(context, ReadProductionActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        type = getIntent().getStringExtra("type");
        // TextUtils.isEmpty also covers null, which getStringExtra returns when the extra is
        // absent.
        if (TextUtils.isEmpty(type)) {
            type = "hot";
        }
        rootView = mInflater.inflate(R.layout.activity_read_production, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("更多朗读作品");
        setLeftButton(R.layout.fh41_backbutton, (v) -> activity.finish());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        initFragments();
    }

    private void initFragments() {
        // The strings "1", "2" and "3" go to the tabs in the same order as mTitles.
        mFragments[0] = ReadProductionFragment.getInstance(activity, "1");
        mFragments[1] = ReadProductionFragment.getInstance(activity, "2");
        mFragments[2] = ReadProductionFragment.getInstance(activity, "3");
        FragmentPagerAdapter pagerAdapter = new FragmentPagerAdapter(activity.getSupportFragmentManager()) {

            public int getCount() {
                return 3;
            }

            @Override
            public Fragment getItem(int position) {
                // Returns the pre-built instance; FragmentPagerAdapter asks only when the manager
                // does not already hold a fragment for this position.
                return mFragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }
        };
        mViewPager.setAdapter(pagerAdapter);
        // Keeps one page on each side of the current one, so from the middle tab all three stay
        // alive.
        mViewPager.setOffscreenPageLimit(1);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setCurrentItem(0);
    }

}
