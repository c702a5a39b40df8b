/*
 * Hosts three reading modes for one text as swipeable tabs: a ViewPager paired with a tab
 * indicator. The launch Intent carries the text id, a homework id and the starting tab; onCreate
 * reads them before initViews and initData, because the fragments are built from them. The text id
 * is also stored as the last-read id. A matching activity result passes its illustrations list to
 * the reading fragment's updateCover.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.fragment.FollowReadingFragment;
import com.fenvatix.patiread.fragment.GeneralReadingFragment;
import com.fenvatix.patiread.fragment.ReciteReadingFragment;
import com.fenvatix.patiread.service.MyService;

import java.util.ArrayList;

public class ReadingActivity extends MyBaseFragmentActivity {

    /**
     * These constants serve both as indexes into mFragments and as pager positions, in the same
     * order as mTitles.
     */
    public static final int READ_INDEX = 0;
    public static final int FOLLOW_INDEX = 1;
    public static final int RECITE_INDEX = 2;
    private ViewPager mViewPager;
    private TabPageIndicator mIndicator;
    private String[] mTitles = new String[]{"朗读", "跟读", "背诵"};
    /**
     * One slot per title; initFragments fills the slots, and the adapter returns them by position.
     */
    private BaseFragment[] mFragments = new BaseFragment[mTitles.length];
    private ReadingActivity activity;
    private View rootView;

    private String readtextId;
    private String homework_id;
    /**
     * Starting tab, taken from the "index" extra and defaulting to READ_INDEX.
     */
    private int index = 0;
    private GeneralReadingPageData data;

    private void bindService() {
        Intent service = new Intent(activity, MyService.class);
    }

    /**
     * Launches with an empty homework id on the reading tab.
     */
    public static void start(Context context, String readtextId) {
        start(context, readtextId, "");
    }

    public static void start(Context context, String readtextId,
                             String homework_id) {
        start(context, readtextId, homework_id, READ_INDEX);
    }

    public static void start(Context context, String readtextId,
                             String homework_id, int position) {
        Intent intent = new Intent(context, ReadingActivity.class);
        intent.putExtra("readtextId", readtextId);
        intent.putExtra("homework_id", homework_id);
        intent.putExtra("index", position);
        // NEW_TASK lets a context that is not an activity start this screen, and
        // EXCLUDE_FROM_RECENTS keeps the task out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = mInflater.inflate(R.layout.activity_reading,getContentGroup(), false);
        setMyContentView(rootView);
        readtextId = getIntent().getStringExtra("readtextId");
        // Saved as the last-read id as soon as the screen opens, before any fragment loads.
        Setting.getPreferences().setLastReadId(readtextId);
        homework_id = getIntent().getStringExtra("homework_id");
        index = getIntent().getIntExtra("index", READ_INDEX);
        initViews();
        initData();
    }


    @Override
    protected void initViews() {
        hideTitle();
        rootView.findViewById(R.id.back_layout).setOnClickListener(v -> activity.finish());
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        mIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
    }

    @Override
    protected void initData() {
        bindService();
        initFragments();
    }

    @SuppressWarnings("deprecation")
    private void initFragments() {
        hideTitle();
        // All three fragments are created up front with the same text id and homework id.
        mFragments[READ_INDEX] = GeneralReadingFragment.getInstance(activity,readtextId, homework_id);
        mFragments[FOLLOW_INDEX] = FollowReadingFragment.getInstance(activity,readtextId, homework_id);
        mFragments[RECITE_INDEX] = ReciteReadingFragment.getInstance(activity,readtextId, homework_id);
        // getCount uses mTitles.length, so mTitles and mFragments must stay the same length or
        // getItem will index past the end.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(
                activity.getSupportFragmentManager()) {

            @Override
            public Fragment getItem(int position) {
                return mFragments[position];
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return mTitles[position];
            }

            @Override
            public int getCount() {
                return mTitles.length;
            }
        };
        mViewPager.setAdapter(adapter);
        // A limit of 3 is more than the two other pages, so every tab stays alive when the user
        // switches tabs.
        mViewPager.setOffscreenPageLimit(3);
        mIndicator.setViewPager(mViewPager);
        // Selected through the indicator after setViewPager, so the tab strip and the pager both
        // open on the requested tab.
        mIndicator.setCurrentItem(index);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request/result pair is handled; the cast holds because the READ_INDEX slot
        // always holds a GeneralReadingFragment.
        if ((requestCode == 145)
                && (resultCode == 146)) {
            ArrayList illustrations = (ArrayList) data.getSerializableExtra("illustrations");
            ((GeneralReadingFragment) mFragments[READ_INDEX]).updateCover(illustrations);

        }
        // super is always called, so the base class still sees every result, including the one
        // handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
