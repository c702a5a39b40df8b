/*
 * Hosts two tabs for one class in a ViewPager with a tab indicator: homework at index 0 and the
 * class feed at index 1. The screen starts with class_id from the intent and an empty title.
 * setBaseData later supplies the class data, sets the title, loads the feed tab and installs title
 * actions that depend on the role. Class switches and activity results push class_id into the
 * fragments through mFragments, and the casts there rely on that fixed order.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.WorksTabPagerIndicator;
import com.fenvatix.patiread.data.TeacherAndAssistantClassHomeData;

public class TeacherAndAssistantClassActivity extends MyBaseFragmentActivity {
	
	private TeacherAndAssistantClassActivity activity;
	private View rootView;
	
	private String[] titles = new String[]{"语文作业","班级动态"};
	private WorksTabPagerIndicator mIndicator;
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	
	/**
	 * Order matches titles and the casts below: 0 is TeacherAndAssistantWorksFragment, 1 is
	 * TeacherAndAssistantAnecdoteFragment.
	 */
	private BaseFragment2[] mFragments = new BaseFragment2[2];
	
	private boolean isDestoryed=false;
	private Handler handler = new Handler();
	
	// 班级/作业ID
	private String class_id,homeworkid;
	
	// 是否以助教身份进入
	private boolean isAssistant = false;
	
	// 切换班级
	private TeacherAndAssistantClassHomeData homeData;
	/**
	 * Holds the checked index in the class picker. It keeps its old value when no class is marked
	 * selected.
	 */
	private int mWhich;
	
	public static void start(Context context ,String class_id,boolean isAssistant){
		Intent intent = new Intent(context,TeacherAndAssistantClassActivity.class);
		intent.putExtra("class_id", class_id);
		intent.putExtra("isAssistant", isAssistant);
		context.startActivity(intent);
	} 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		rootView = mInflater.inflate(R.layout.activity_teacher_and_assistant_class, null);
		setMyContentView(rootView);
		class_id = getIntent().getStringExtra("class_id");
		isAssistant = getIntent().getBooleanExtra("isAssistant", false);
		
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setOffscreenPageLimit(0);
		mIndicator = (WorksTabPagerIndicator) findViewById(R.id.indicator);
		
		// FragmentPagerAdapter tags its fragments "android:switcher:<pager id>:<position>". After
		// recreation it reuses those fragments without calling getItem, so they must be stored
		// here, or refresh calls would reach fragments that are never shown.
		Fragment restored0 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		Fragment restored1 = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		mFragments[0] = restored0 != null ? (BaseFragment2) restored0 : TeacherAndAssistantWorksFragment.newInstance(class_id);
		mFragments[1] = restored1 != null ? (BaseFragment2) restored1 : TeacherAndAssistantAnecdoteFragment.newInstance(class_id);
	}

	@Override
	protected void initData(){
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			public CharSequence getPageTitle(int position) {
				return titles[position];
			};
		};
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageSelected(int position) {}
			public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {}
			public void onPageScrollStateChanged(int state) {}
		});
	}
	
	/**
	 * Only the title click set in setBaseData calls this, so homeData is non-null. The entry whose
	 * selected is "1" is preselected: with three classes and the second marked, mWhich becomes 1.
	 * A pick updates class_id and the title, then reloads both tabs.
	 */
	private void selectClass() {
		final int size = homeData.classInfoList.size();
		
		final String[] arr = new String[size];
		for (int i = 0; i < arr.length; i++) {
			arr[i] = homeData.classInfoList.get(i).name;
			
			if (TextUtils.equals("1", homeData.classInfoList.get(i).selected))
				mWhich = i;
		}

		new AlertDialog.Builder(this).setTitle("选择班级")
				.setSingleChoiceItems(arr, mWhich,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								mWhich = which;
								class_id = homeData.classInfoList.get(which).id;
								homeworkid=null;
								setTitleStr(arr[which]);
								dialog.dismiss();
								
								((TeacherAndAssistantWorksFragment)mFragments[0]).refreshClass(class_id);
								((TeacherAndAssistantAnecdoteFragment)mFragments[1]).refreshInternalListByClass(class_id);
							}
						}).setNegativeButton("取消", null).show();
	}
	
	/**
	 * Replaces the intent's class_id with data.classInfo.id, then starts the feed tab's first load
	 * with its loading page.
	 */
	public void setBaseData(TeacherAndAssistantClassHomeData data){
		this.homeData=data;
		
		this.class_id = homeData.classInfo.id;
		
		setTitleStr(homeData.classInfo.name);
		((TeacherAndAssistantAnecdoteFragment)mFragments[1]).refreshInternalListByClass(this.class_id);
		
		// Assistants get a "学生" action that opens StudentClassActivity and closes this screen, and
		// the switch icon is hidden. Other users get the admin-list button and a title that opens
		// the class picker.
		if(isAssistant){
			setTitleRightInfo("学生", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					StudentClassActivity.start(activity ,null);
					finish();
				}
			});
			titleGroup.findViewById(R.id.title_switch_imageview).setVisibility(View.GONE);
		}else{
			this.setRightButton(R.layout.teacher_assistant_title_right_button, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClassAdminListActivity.start(activity);
				}
			});
			titleGroup.findViewById(R.id.title_switch_imageview).setVisibility(View.VISIBLE);
			
			getTitleCenterGroup().setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectClass();
				}
			});
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A PUBLISH_FEED_SUCCESS result reloads the feed from page 1 without hiding its rows.
		super.onActivityResult(requestCode, resultCode, data);
		
		// 刷新班级动态列表
		if(resultCode==PublishFeedActivity.PUBLISH_FEED_SUCCESS)
			((TeacherAndAssistantAnecdoteFragment)mFragments[1]).refreshInternalListByClassNoLoading(class_id);
		else if(resultCode==21760){
			// A result carrying this screen's own class_id clears the title and reloads homework
			// with an empty id. Otherwise homework reloads for the current class.
			if(data!=null && !TextUtils.isEmpty(data.getStringExtra("class_id")) && TextUtils.equals(class_id, data.getStringExtra("class_id"))){
				setTitleStr("");
				((TeacherAndAssistantWorksFragment)mFragments[0]).refreshClass("");
			}else{
				((TeacherAndAssistantWorksFragment)mFragments[0]).refreshClass(class_id);
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
	}
}
