/*
 * Shows a user's reading works as ViewPager tabs, with one MyReadProductionFragment for each
 * title. The intent supplies userId and the starting tab in currentItem. When userId matches the
 * logged-in user there are two tabs and the indicator row is shown; otherwise there is one tab and
 * the row is hidden. initViews must fill mTitles before initData builds the fragments from it.
 * Selecting a different tab refreshes that tab's fragment.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.fragment.MyReadProductionFragment;

public class MyReadProductionActivity extends MyBaseFragmentActivity {

    public static final String TAG = MyReadProductionActivity.class.getName();
    private MyReadProductionActivity activity;
    private String userId;

    private View rootView;

    private TabPageIndicator mIndicator;
    private ViewPager mViewPager;
    private MyReadProductionFragment[] mFragments = null;
    private FragmentPagerAdapter mAdapter;
    private String[] mTitles = null;
    /**
     * Index of the selected tab, seeded from the currentItem extra so that selecting the starting
     * tab does not trigger a refresh.
     */
    private int mIndex = 0;
    private MyReadProductionFragment mSelectedFragment;

    private LinearLayout indicator_layout;
    private TextView title_textview;
    private boolean isMe = true;

    public static void showPage(Context context, int currentItem, String userId) {
        Intent intent = new Intent(context, MyReadProductionActivity.class);
        intent.putExtra("currentItem", currentItem);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        userId = getIntent().getStringExtra("userId");
        mIndex = getIntent().getIntExtra("currentItem", 0);

        rootView = mInflater.inflate(R.layout.activity_my_read_production, getContentGroup(), false);
        setMyContentView(rootView);
        setBackground(R.color.blue);

        initViews();
        initData();

    }

    @Override
    protected void initViews() {
        hideTitle();

        title_textview = (TextView) rootView.findViewById(R.id.title_textview);
        rootView.findViewById(R.id.back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        indicator_layout = (LinearLayout) rootView.findViewById(R.id.indicator_layout);
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // initFragments later raises this to 2 once the adapter is set.
        mViewPager.setOffscreenPageLimit(1);
        mIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Repeat selections are ignored; e.g. opened with currentItem 1, selecting page 1
                // returns without refreshing.
                if (mIndex == index) {
                    return;
                }

                mIndex = index;
                mSelectedFragment = mFragments[index];
                // Refreshes only attached fragments, because the pager may not have added this
                // page yet.
                if (mSelectedFragment.isAdded()) {
                    mSelectedFragment.refresh();
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // TextUtils.equals accepts nulls, so a null userId counts as another user unless the
        // logged-in id is also null.
        if (TextUtils.equals(userId, MyappInfo.get_LoginInfoData().get_userId())) {
            title_textview.setText("我的作品");
            indicator_layout.setVisibility(View.VISIBLE);
            // The number of titles sets the number of fragments and pages created in
            // initFragments.
            mTitles = new String[2];
            mTitles[0] = "朗读/背诵";
            mTitles[1] = "本地保存";
            isMe = true;
        } else {
            mTitles = new String[1];
            mTitles[0] = "他的朗/背";
            title_textview.setText("他的作品");
            indicator_layout.setVisibility(View.GONE);
            isMe = false;
        }
    }

    @Override
    protected void initData() {
        initFragments();

        // A currentItem beyond the tab count, e.g. 1 when only one tab exists, is clamped by
        // ViewPager to the last page.
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        mViewPager.setCurrentItem(currentItem);
    }

    /**
     * Builds the fragments and adapter only on the first call; a later call only tells the
     * indicator to redraw.
     */
    private void initFragments() {
        if (mFragments == null) {
            mFragments = new MyReadProductionFragment[mTitles.length];
            for(int i=0;i<mTitles.length;i++){
                // The index passed here tells each fragment which tab it fills, for the user in
                // userId.
                mFragments[i] = MyReadProductionFragment.newInstance(i,userId);
            }
            // Defaults to the first fragment until onPageSelected picks another.
            mSelectedFragment = mFragments[0];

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
            // With at most two tabs, a limit of 2 keeps every page alive while switching.
            mViewPager.setOffscreenPageLimit(2);

            mIndicator.setViewPager(mViewPager);
        } else {
            mIndicator.notifyDataSetChanged();
        }
    }
}
