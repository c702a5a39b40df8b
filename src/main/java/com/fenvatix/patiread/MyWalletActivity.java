/*
 * Shows the wallet as two tabs in a ViewPager: the wallet balance (MyRMBFragment) and the reading
 * coins (MyPTBFragment). The tab first shown comes from the "currentItem" extra. initFragments
 * builds both fragments once and serves them through a FragmentPagerAdapter bound to the tab
 * indicator, whose listener keeps track of the selected index and fragment. A broadcast receiver
 * is registered in onCreate and unregistered in onDestroy. It listens for the withdraw-success
 * action and refreshes the balance fragment.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.MyWalletTabPageIndicator;
import com.fenvatix.patiread.fragment.MyPTBFragment;
import com.fenvatix.patiread.fragment.MyRMBFragment;
import com.fenvatix.patiread.utils.MyLog;

/**
 * 我的钱包页面
 */
public class MyWalletActivity extends MyBaseFragmentActivity {

    public static final String TAG = "com.fenvatix.patiread.MyWalletActivity";
    /**
     * Used by the back button's listener to finish this screen.
     */
    private MyWalletActivity activity = null;
    private View rootView;

    /**
     * tab页
     */
    private ViewPager mViewPager;
    private MyWalletTabPageIndicator mIndicator;
    private String[] mTitles = null;
    private FragmentPagerAdapter mAdapter;
    private BaseFragment[] mFragments = null;
    /**
     * Index of the tab currently shown: 0 for the balance tab and 1 for the coins tab, matching
     * the mFragments and mTitles order.
     */
    private int mIndex = 0;
    private BaseFragment mSelectedFragment;

    /**
     * tabIndex picks the first tab shown: 0 for the balance tab and 1 for the coins tab.
     */
    public static void showPage(Context context, int tabIndex) {
        Intent intent = new Intent(context, MyWalletActivity.class);
        intent.putExtra("currentItem", tabIndex);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // Defaults to the balance tab when no extra is given.
        mIndex = getIntent().getIntExtra("currentItem", 0);
        rootView = mInflater.inflate(R.layout.activity_my_wallet, getContentGroup(), false);
        setMyContentView(rootView);

        // Registered before initData fills mFragments, but onReceive reads mFragments[0], which is
        // filled before onCreate returns.
        registerReceiver();

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();

        mTitles = new String[2];
        mTitles[0] = "钱包余额";
        mTitles[1] = "朗读币";

        rootView.findViewById(R.id.back_imageview).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        // With only two pages, a limit of 1 keeps both fragments alive while either one is shown.
        mViewPager.setOffscreenPageLimit(1);
        mIndicator = (MyWalletTabPageIndicator) rootView.findViewById(R.id.indicator);
        mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int index) {
                // Selecting the tab already shown changes nothing; otherwise the index and the
                // selected fragment are updated together.
                if (mIndex == index) {
                    return;
                }
                mIndex = index;
                mSelectedFragment = mFragments[index];
            }
        });
    }

    @Override
    protected void initData() {
        initFragments();
        // Called after the adapter has been set, so the tab index from the intent applies to a
        // pager that already has pages.
        mViewPager.setCurrentItem(mIndex);
    }

    private void initFragments() {
        // The null guard builds the fragments and the adapter only once. Index 0 must remain
        // MyRMBFragment, because the receiver casts it.
        if (mFragments == null) {
            mFragments = new BaseFragment[mTitles.length];
            mFragments[0] = MyRMBFragment.newInstance();
            mFragments[1] = MyPTBFragment.newInstance();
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
            mIndicator.setViewPager(mViewPager);
        }
    }

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        // This action string must match the one the receiver checks below.
        intentFilter.addAction("com.fenvatix.patiread.withdraw.success");
        registerReceiver(withdrawReceiver, intentFilter);
    }

    private BroadcastReceiver withdrawReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            MyLog.d(TAG, "action = " + intent.getAction());

            if (TextUtils.equals(intent.getAction(), "com.fenvatix.patiread.withdraw.success")) {
                // 刷新数据，更新余额
                ((MyRMBFragment)mFragments[0]).refresh();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate, so the receiver does not outlive this activity.
        unregisterReceiver(withdrawReceiver);
        super.onDestroy();
    }
}
