/*
 * Shows the user's posts in a tab pager of MyFeedMessageFrag pages: one tab, or two when the
 * showClassFeed extra is true. initData reads user_id and builds the fragments and adapter. 500 ms
 * later it refreshes each fragment with user_id and its 1-based position, then moves to the tab
 * from the currentItem extra. Only start sets user_id and showClassFeed; showPage sets only
 * currentItem.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.WorksTabPagerIndicator;
import com.fenvatix.patiread.frag.MyFeedMessageFrag;

/**
 * 我的帖子
 */
public class MyFeedActivity extends MyBaseFragmentActivity {

    public static final String TAG = "com.fenvatix.patiread.MyFeedActivity";

    private View rootView;
    private FragmentPagerAdapter mAdapter;
    private ViewPager mViewPager;
    private WorksTabPagerIndicator mIndicator;
    private String[] mTitles = null;
    private MyFeedMessageFrag[] mFragments = null;
    private String user_id;

    /**
     * 打开页面
     *
     * @param context
     * @param currentItem 需要显示的界面
     */
    public static void showPage(Context context, int currentItem) {
        // Puts the tab index under currentItem and launches MyselfRecordActivity.
        Intent intent = new Intent(context, MyselfRecordActivity.class);
        intent.putExtra("currentItem", currentItem);
        context.startActivity(intent);
    }

    private MyFeedActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // Inflated against the content group without attaching, so its layout params apply when
        // setMyContentView adds it.
        rootView = mInflater.inflate(R.layout.myself_record_activity_layout, getContentGroup(), false);
        setMyContentView(rootView);
        setBackground(R.color.blue);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("我的帖子");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });
        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // A limit of 2 keeps every page of this pager attached, since it has at most two tabs.
        mViewPager.setOffscreenPageLimit(2);
        mIndicator = (WorksTabPagerIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Only records the selected position in mIndex.
                if (mIndex != position) {
                    mIndex = position;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void initData() {
        user_id = getIntent().getStringExtra("user_id");
        initFragments();
        // The refresh and tab jump run 500 ms after the adapter is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Each fragment gets its 1-based position as the second argument: the first gets
                // "1", the class-feed page "2".
                int pageNum = 1;
                for (Fragment f : mFragments) {
                    MyFeedMessageFrag frag = (MyFeedMessageFrag) f;
                    frag.refresh(user_id, "" + pageNum);
                    pageNum++;
                }
                // currentItem defaults to 0, and ViewPager clamps values past the last page.
                int currentItem = getIntent().getIntExtra("currentItem", 0);
                mViewPager.setCurrentItem(currentItem);
            }
        }, 500);
    }

    /**
     * 初始化 Fragment
     */
    private void initFragments() {
        // Titles and fragment count both come from this flag: false gives one page, true gives
        // two.
        boolean showClassFeed = getIntent().getBooleanExtra("showClassFeed", false);

        if (showClassFeed) {
            mTitles = new String[2];
            mTitles[0] = "爬梯圈";
            mTitles[1] = "班级轶事";
        } else {
            mTitles = new String[1];
            mTitles[0] = "爬梯圈";
        }
        // Only the first call builds the fragments and adapter. A later call refreshes the
        // indicator only and keeps the existing fragments.
        if (mFragments == null) {
            mFragments = new MyFeedMessageFrag[mTitles.length];
            mFragments[0] = MyFeedMessageFrag.newInstance();
            // 显示班级轶事时多一个页面
            if (showClassFeed) {
                mFragments[1] = MyFeedMessageFrag.newInstance();
            }
            mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public Fragment getItem(int position) {
                    return mFragments[position];
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    // Restored fragments replace the new instances, so the delayed refresh reaches
                    // the ones on screen.
                    Object item = super.instantiateItem(container, position);
                    mFragments[position] = (MyFeedMessageFrag) item;
                    return item;
                }

                @Override
                public int getCount() {
                    // Both branches equal mTitles.length, which already holds 1 or 2.
                    return showClassFeed ? mTitles.length : 1;
                }

                @Override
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

    /**
     * Selected tab, set only in onPageSelected.
     */
    private int mIndex = 0;

    /**
     * 启动当前界面
     *
     * @param context
     */
    public static void start(Context context, String user_id, boolean showClassFeed) {
        // The only starter that sets user_id and showClassFeed.
        Intent intent = new Intent(context, MyFeedActivity.class);
        intent.putExtra("user_id", user_id);
        intent.putExtra("showClassFeed", showClassFeed);
        context.startActivity(intent);
    }

    private Handler handler = new Handler();
}
