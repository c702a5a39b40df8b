/*
 * Shows a two-tab screen listing the users the current user follows and the user's fans, with each
 * tab backed by a MyAttentionAndFansFragment. showPage starts the activity and passes the starting
 * tab in the "pageIndex" extra, which onCreate reads (default 0). onCreate then inflates the
 * layout and calls initViews before initData, because initFragments relies on mViewPager and
 * mIndicator already being looked up. Each tab title is mapped to a fragment type through getType.
 * When the indicator reports a newly selected page, the fragment at that position reloads its
 * first page.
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

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.WorksTabPagerIndicator;

public class MyAttentionAndFansActivity extends MyBaseFragmentActivity {
    public static final String TAG = "com.fenvatix.patiread.MyAttentionAndFansActivity";
    /**
     * Kept so the anonymous back-button listener can call finish on this activity.
     */
    private MyAttentionAndFansActivity activity;
    private View rootView;

    /**
     * 调用此方法跳转到该页面
     * 此页面需要参数意向页面参数
     *
     * @param context
     * @param pageIndex
     */
    public static void showPage(Context context, int pageIndex) {
        // pageIndex follows the order of mTitles: 0 opens the followed-users tab and 1 opens the
        // fans tab.
        Intent intent = new Intent(context, MyAttentionAndFansActivity.class);
        intent.putExtra("pageIndex", pageIndex);
        context.startActivity(intent);
    }

    private ViewPager mViewPager;
    private WorksTabPagerIndicator mIndicator;
    private String[] mTitles = null;
    private MyAttentionAndFansFragment[] mFragments = null;
    private MyAttentionAndFansFragment mSelectedFragment;

    private FragmentPagerAdapter mAdapter;

    /**
     * Last selected tab position; it starts at 0 to match mSelectedFragment = mFragments[0], so a
     * report of page 0 at start does not trigger a reload.
     */
    private int mIndex = 0;
    /**
     * Tab to show first, taken from the intent; it is applied at the end of initFragments.
     */
    private int pageIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to 0, the followed-users tab.
            this.pageIndex = intent.getIntExtra("pageIndex", 0);
        }
        rootView = mInflater.inflate(R.layout.user_attention_and_fans_activity_layout, getContentGroup(), false);
        setMyContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("关注.粉丝");
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 2 keeps both fragments alive while swiping.
        mViewPager.setOffscreenPageLimit(2);
        mIndicator = (WorksTabPagerIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Reloads only when the position actually changes, so re-reporting the current
                // page does nothing.
                if (mIndex != position) {
                    mIndex = position;
                    mSelectedFragment = mFragments[position];
                    // refresh touches the fragment's list view and starts a request, so it is only
                    // called once the fragment is attached.
                    if (mSelectedFragment.isAdded()) {
                        mSelectedFragment.refresh();
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    @Override
    protected void initData() {
        initFragments();
    }

    private void initFragments() {
        mTitles = new String[]{"我关注的人", "我的粉丝"};
        // Fragments and the adapter are built only on the first call; a later call just asks the
        // indicator to redraw.
        if (mFragments == null) {
            mFragments = new MyAttentionAndFansFragment[mTitles.length]; // 实例化Fragment对象
            for (int i = 0; i < mTitles.length; i++) {
                // getType turns each title into a type code, so the first tab gets MY_ATTENTION
                // (1) and the second gets MY_FANS (2).
                mFragments[i] = MyAttentionAndFansFragment.newInstance(getType(mTitles[i]));
            }
            mSelectedFragment = mFragments[0];
            // 实例适配器
            mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
                @Override
                public int getCount() {
                    return mTitles.length;
                }

                @Override
                public Fragment getItem(int pos) {
                    return mFragments[pos];
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return mTitles[position];
                }
            };
            // The indicator is bound after the adapter is set, so its tabs can be read from
            // getPageTitle.
            mViewPager.setAdapter(mAdapter);
            mViewPager.setOffscreenPageLimit(2);
            // 给ViewPager配置适配器
            mIndicator.setViewPager(mViewPager);

        } else {
            mIndicator.notifyDataSetChanged();
        }
        // Jumps to the requested tab; for example, showPage(context, 1) lands on the fans list.
        mViewPager.setCurrentItem(pageIndex);
    }

    /**
     * 根据标题获取类型
     */
    private int getType(String str) {
        // A title that matches neither string yields 0, which is neither fragment type.
        int res = 0;
        if (TextUtils.equals("我关注的人", str)) {
            res = MyAttentionAndFansFragment.MY_ATTENTION;
        } else if (TextUtils.equals("我的粉丝", str)) {
            res = MyAttentionAndFansFragment.MY_FANS;
        }
        return res;
    }
}
