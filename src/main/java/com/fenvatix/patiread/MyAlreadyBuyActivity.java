/*
 * Shows purchased items as two swipeable tabs, books and head frames, with a tab indicator over a
 * ViewPager. showPage puts the starting tab index in the "currentItem" extra, with 0 as the
 * default. onCreate reads that index, then initViews wires the back button and the page-change
 * listener, and initData builds the fragments and adapter before moving to that tab. currentItem
 * and mSelectedFragment follow the visible page through the indicator's listener.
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

import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.fragment.MyAlreadyBuyBookFragment;
import com.fenvatix.patiread.fragment.MyAlreadyBuyHeadFrameFragment;

/**
 * 我的 已购买列表
 * 
 */
public class MyAlreadyBuyActivity extends MyBaseFragmentActivity {
	public static final String TAG = "com.fenvatix.patiread.MyAlreadyBuyActivity";
	private View rootView;
	private MyAlreadyBuyActivity activity;
	private LinearLayout indicator_layout;
	private TabPageIndicator mIndicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Tab titles; the length of this array is the adapter's page count, so it must stay in step
	 * with the two fragments built in initFragments.
	 */
	private String[] mTitles = { "图书" ,"头像框"};
	private BaseFragment[] mFragments = null;
	private BaseFragment mSelectedFragment;
	private int currentItem = 0;
	private TextView title_textview;
	private String userId;
	private boolean isMe = true;
	
	public static void showPage(Context context,int currentItem){
		Intent intent = new Intent(context, MyAlreadyBuyActivity.class);
		intent.putExtra("currentItem", currentItem);
		context.startActivity(intent);
	}
	
	public static void showPage(Context context){
		showPage(context, 0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		userId = getIntent().getStringExtra("userId");
		currentItem = getIntent().getIntExtra("currentItem", 0);
		rootView = mInflater.inflate(R.layout.activity_my_already_buy,
				getContentGroup(), false);
		setMyContentView(rootView);
		setBackground(R.color.blue);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		findViewById(R.id.back_imageview).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		indicator_layout = (LinearLayout) rootView
				.findViewById(R.id.indicator_layout);
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		// initFragments later raises this limit to 2 once the adapter is set.
		mViewPager.setOffscreenPageLimit(1);
		mIndicator = (TabPageIndicator) rootView.findViewById(R.id.indicator);
		// The listener is set on the indicator. Selecting the page already shown does nothing; any
		// other position updates currentItem and the selected fragment, and a position outside
		// 0..1 would fail on the array lookup.
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int pos) {
				if(currentItem == pos){
					return;
				}
				currentItem = pos;
				mSelectedFragment = mFragments[currentItem];
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

	}

	
	@Override
	protected void initData() {
		initFragments();
		// Runs after initFragments has attached the adapter, so the pager has pages to select; for
		// example, showPage(context, 1) opens on the head-frame tab.
		mViewPager.setCurrentItem(currentItem);
	}

	private void initFragments() {
		// Fragments are built only once; a later call only asks the indicator to redraw its tabs.
		if (mFragments == null) {
			mFragments = new BaseFragment[2];
			mFragments[0] = new MyAlreadyBuyBookFragment();
			mFragments[1] = new MyAlreadyBuyHeadFrameFragment();
			mSelectedFragment = mFragments[0];

			// The adapter hands the pager the same pre-built fragment for each position, and it
			// takes its titles from mTitles.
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
			// With only two pages, a limit of 1 or more keeps both fragments alive while switching
			// tabs.
			mViewPager.setOffscreenPageLimit(2);
			// The indicator reads its tab titles from the pager's adapter, so it is bound only
			// after setAdapter.
			mIndicator.setViewPager(mViewPager);
		} else {
			mIndicator.notifyDataSetChanged();
		}

	}

}
