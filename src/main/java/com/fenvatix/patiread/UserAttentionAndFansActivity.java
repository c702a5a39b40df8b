/*
 * Shows two swipeable tabs of UserAttentionAndFansFragment for the user passed to showPage, the
 * first built with type 3 and the second with type 4, each type derived from the tab title.
 * showPage puts the user id and the starting tab in the intent, and onCreate reads them before
 * building the views and the fragments. Moving to a different tab refreshes that tab's fragment if
 * it is already attached.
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

public class UserAttentionAndFansActivity extends MyBaseFragmentActivity
{
	public static final String TAG = UserAttentionAndFansActivity.class.getName();
	
	private UserAttentionAndFansActivity activity;
	private View rootView;
	
	private String queryUserId;
	
	private WorksTabPagerIndicator mIndicator;
	private UserAttentionAndFansFragment mSelectedFragment;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	private String[] mTitles = null;
	private UserAttentionAndFansFragment[] mFragments = null;
	/**
	 * Last selected tab, starting at 0, so opening on tab 0 triggers no refresh; opening with
	 * pageIndex 1 fires onPageSelected(1), which refreshes that fragment only if it is already
	 * attached.
	 */
	private int mIndex = 0;
	
	private int pageIndex = 0;
	
	/**
	 * pageIndex 0 opens the first tab and 1 the second, following the order of mTitles.
	 */
	public static void showPage(Context context, String queryUserId, int pageIndex)
	{
		Intent intent = new Intent(context, UserAttentionAndFansActivity.class);
		intent.putExtra("queryUserId", queryUserId);
		intent.putExtra("pageIndex", pageIndex);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		activity = this;
		
		Intent intent = getIntent();
		if(intent != null)
		{
			queryUserId = intent.getStringExtra("queryUserId");
			pageIndex = intent.getIntExtra("pageIndex", 0);
		}
		
		rootView = mInflater.inflate(R.layout.user_attention_and_fans_activity_layout, getContentGroup(), false);
		setMyContentView(rootView);
		
		setBackground(R.color.blue);
		
		initViews();
		initData();
	}
	
	@Override
	protected void initViews()
	{
		setTitleStr("关注.粉丝");
		
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				activity.finish();
			}
		});
		
		mViewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		mViewPager.setOffscreenPageLimit(2);
		
		mIndicator = (WorksTabPagerIndicator) rootView.findViewById(R.id.indicator);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			
			@Override
			public void onPageSelected(int position)
			{
				// Reselecting the current tab does nothing, and a fragment not yet attached is not
				// refreshed.
				if(mIndex != position)
				{
					mIndex = position;
					mSelectedFragment = mFragments[position];
					if(mSelectedFragment.isAdded())
					{
						mSelectedFragment.refresh();
					}
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
			{
			}
			
			@Override
			public void onPageScrollStateChanged(int state)
			{
			}
		});
	}
	
	@Override
	protected void initData()
	{
		initFragments();
	}
	
	private void initFragments()
	{
		mTitles = new String[2];
		mTitles[0] = "他关注的人";
		mTitles[1] = "他的粉丝";
		
		// On a later call the existing fragments are kept and only the indicator is told to
		// redraw.
		if(mFragments == null)
		{
			mFragments = new UserAttentionAndFansFragment[mTitles.length];
			for(int i = 0; i < mTitles.length; i++)
			{
				// The type comes from matching the title text, so changing a title here without
				// changing getType gives that fragment type 0.
				mFragments[i] = UserAttentionAndFansFragment.newInstance(getType(mTitles[i]), queryUserId);
			}
			
			mAdapter = new FragmentPagerAdapter(getSupportFragmentManager())
			{
				@Override
				public int getCount()
				{
					return mTitles.length;
				}
				
				@Override
				public Fragment getItem(int position)
				{
					return mFragments[position];
				}
				
				@Override
				public CharSequence getPageTitle(int position)
				{
					return mTitles[position];
				}
			};
			mViewPager.setAdapter(mAdapter);
			mViewPager.setOffscreenPageLimit(2);
			mIndicator.setViewPager(mViewPager);
		}
		else
		{
			mIndicator.notifyDataSetChanged();
		}
		
		// ViewPager clamps the item to the valid range, so a pageIndex above 1 opens the last tab.
		mViewPager.setCurrentItem(pageIndex);
	}
	
	private int getType(String typeStr)
	{
		// Any title other than the two above returns 0.
		int type = 0;
		
		if(TextUtils.equals("他关注的人", typeStr))
		{
			type = 3;
		}
		else if(TextUtils.equals("他的粉丝", typeStr))
		{
			type = 4;
		}
		
		return type;
	}
}
