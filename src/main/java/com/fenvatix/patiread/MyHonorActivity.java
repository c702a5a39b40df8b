/*
 * Shows a user's honor page as MyHonorFragment pages in a ViewPager. showPage puts the starting
 * tab and user id into the intent, and onCreate reads both before initViews and initData.
 * initFragments then passes userId to each fragment and selects the starting tab. mTitles has
 * length one, so there is a single page, and the tab strip's layout is hidden. The page listener
 * keeps mIndex and mSelectedFragment pointing at the visible page.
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
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.fragment.MyHonorFragment;

/**
 * 我的荣誉
 */
public class MyHonorActivity extends MyBaseFragmentActivity {

    private LinearLayout indicator_layout;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    /**
     * The length sets the page count. Its one entry is null, so there is exactly one page and
     * getPageTitle returns null for it.
     */
    private String[] mTitles = new String[1];
    private MyHonorFragment mSelectedFragment;
    private FragmentPagerAdapter mAdapter;
    /**
     * null until the first initFragments call builds the array. Later calls only refresh the
     * indicator.
     */
    private MyHonorFragment[] mFragments = null;
    /**
     * Seeded from the intent's currentItem so that onPageSelected can ignore reselecting the page
     * already shown.
     */
    private int mIndex = 0;
    private static final String TAG = "MyHonorActivity";

    /**
     * 打开我的荣誉页面，定位到指定tab
     */
    public static void showPage(Context context, int currentItem, String userId) {
        // These keys must match the ones read in onCreate and initData.
        Intent intent = new Intent(context, MyHonorActivity.class);
        intent.putExtra("currentItem", currentItem);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    private View rootView;
    private MyHonorActivity activity;
    private TextView title_textview;
    private String userId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Read before initData, because initFragments hands userId to each fragment it creates.
        userId = getIntent().getStringExtra("userId");
        mIndex = getIntent().getIntExtra("currentItem", 0);
        rootView = mInflater.inflate(R.layout.activity_my_honor2,
                getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        findViewById(R.id.back_imageview).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        activity.finish();
                    }
                });
        indicator_layout = (LinearLayout) rootView
                .findViewById(R.id.indicator_layout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // Keeps one page on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(1);
        mIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        // Page events come through the indicator. The mFragments lookup below is safe because
        // pages exist only after initFragments has filled the array and set the adapter.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // For example, with mIndex 0, selecting position 0 changes nothing.
                if (mIndex == position) {
                    return;
                }
                mIndex = position;
                mSelectedFragment = mFragments[position];
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Hides the tab strip's container, but the indicator is still bound to the pager in
        // initFragments.
        indicator_layout.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        initFragments();
        // ViewPager clamps the index to the page range. With one page, a currentItem of 3 (or of
        // -1) shows page 0.
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        mViewPager.setCurrentItem(currentItem);
    }


    private void initFragments() {

        if (mFragments == null) {
            // One fragment per title; with a single title this is MyHonorFragment.newInstance(0,
            // userId).
            mFragments = new MyHonorFragment[mTitles.length];
            for (int i = 0; i < mTitles.length; i++) {
                mFragments[i] = MyHonorFragment.newInstance(i, userId);
            }
            // Starts on the first fragment until onPageSelected reports another position.
            mSelectedFragment = mFragments[0];
            // getItem returns the already built instance for each position rather than creating a
            // new one.
            mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

                @Override
                public int getCount() {

                    return mTitles.length;
                }

                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mTitles[position];
                }
            };
            mViewPager.setAdapter(mAdapter);
            mViewPager.setOffscreenPageLimit(1);
            // Bound after setAdapter, so the pager already has its pages when the indicator
            // attaches to it.
            mIndicator.setViewPager(mViewPager);
        } else {
            // On a repeat call the fragments already exist, so only the indicator is redrawn.
            mIndicator.notifyDataSetChanged();
        }
    }

}
