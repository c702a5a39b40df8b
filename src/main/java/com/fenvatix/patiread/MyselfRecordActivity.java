/*
 * Hosts a two-page pager of MyselfRecordFragment instances for published and unpublished works,
 * with a tab indicator and a back button. onCreate inflates the layout, and initViews sets the
 * title and the page listener. initData then builds the fragments and adapter before jumping to
 * the page passed in the intent. mIndex and mSelectedFragment track the current page, and the page
 * listener refreshes a fragment whenever its page becomes newly selected.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.WorksTabPagerIndicator;

public class MyselfRecordActivity extends MyBaseFragmentActivity {

    public static final String TAG = "com.fenvatix.patiread.MyselfRecordActivity";

    private MyselfRecordActivity activity;
    private View rootView;
    private ViewPager mViewPager;
    private WorksTabPagerIndicator mIndicator;
    private FragmentPagerAdapter mAdapter;

    private String[] mTitles = null;
    private MyselfRecordFragment[] mFragments = null;
    /**
     * Index of the page last seen as selected; it starts at 0, matching the first page.
     */
    private int mIndex = 0;
    private MyselfRecordFragment mSelectedFragment;

    /**
     * Opens the screen on a given page index, which initData reads from "currentItem" with a
     * default of 0.
     */
    public static void showPage(Context context, int currentItem) {
        Intent i = new Intent(context, MyselfRecordActivity.class);
        i.putExtra("currentItem", currentItem);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        rootView = mInflater.inflate(R.layout.myself_record_activity_layout, getContentGroup(), false);

        setMyContentView(rootView);
        setBackground(R.color.blue);

        initViews();

        initData();


    }

    @Override
    protected void initViews() {
        setTitleStr("作品管理");

        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive once they are created.
        mViewPager.setOffscreenPageLimit(2);
        mIndicator = (WorksTabPagerIndicator) rootView.findViewById(R.id.indicator);
        // The listener is set on the indicator rather than on the pager; mFragments is still null
        // here, so page changes must arrive only after initFragments has run.
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Only a change of page triggers a refresh. For example, with mIndex at 0,
                // selecting page 1 sets mIndex to 1 and refreshes fragment 1; selecting page 1
                // again does nothing.
                if (mIndex == position) return;

                mIndex = position;
                mSelectedFragment = mFragments[position];
                // A fragment not yet attached is skipped, so refresh never runs before its view
                // exists.
                if (mSelectedFragment.isAdded()) {
                    mSelectedFragment.refresh();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    @Override
    protected void initData() {
        // The fragments and adapter must exist before setCurrentItem, otherwise the pager has no
        // pages to move to.
        initFragments();
        int currentItem = getIntent().getIntExtra("currentItem", 0);
        mViewPager.setCurrentItem(currentItem);
    }


    private void initFragments() {

        mTitles = new String[2];
        mTitles[0] = "已发布作品";
        mTitles[1] = "未发布作品";

        // The first call builds the fragments, the adapter and the indicator binding; a repeat
        // call keeps the existing fragments and only tells the indicator to redraw.
        if (mFragments == null) {
            mFragments = new MyselfRecordFragment[mTitles.length];
            for (int i = 0, j = mFragments.length; i < j; i++) {
                // Each fragment gets its page index: 0 for published works, 1 for unpublished
                // ones.
                mFragments[i] = MyselfRecordFragment.newInstance(i);
            }
            mSelectedFragment = mFragments[0];

            mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                public int getCount() {
                    return mTitles.length;
                }

                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                public CharSequence getPageTitle(int position) {
                    return mTitles[position];
                }
            };

            mViewPager.setAdapter(mAdapter);
            mViewPager.setOffscreenPageLimit(2);
            mIndicator.setViewPager(mViewPager);
        } else {
            mIndicator.notifyDataSetChanged();
        }

    }
}
