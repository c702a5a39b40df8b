/*
 * Shows a class screen with two tabs, a practice list and a class news feed, each backed by a
 * fragment created with the class id from the launching intent. Once setBaseData receives home
 * data, it retitles the screen, reloads the news tab and exposes the buttons for assigning
 * practice and for switching to the student view. Assigning practice posts to the textbook
 * structure URL, adding the last assigned reading text when there is one. It then opens
 * PublishHomeworkDialog with the parsed structure and the server's checked ids. A successful
 * publish refreshes the practice tab and sends a broadcast.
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
import android.widget.ImageView;

import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.ui.TabPageIndicator;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData2;
import com.fenvatix.patiread.data.TeacherAndAssistantClassHomeData;
import com.fenvatix.patiread.fragment.AssistantAnecdoteFragment;
import com.fenvatix.patiread.fragment.AssistantWorksFragment;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.PublishHomeworkDialog;
import com.lidroid.xutils.http.client.HttpRequest;

public class AssistantClassActivity extends MyBaseFragmentActivity {

	private View rootView;

	// 标签标题
	private String[] titles = new String[] { "全部练习", "班级动态" };
	// 选中的标签下标
	private int mWhich;
	// 标签模块
	private TabPageIndicator mIndicator;
	// 标签主页
	private ViewPager mViewPager;
	private FragmentPagerAdapter mAdapter;
	/**
	 * Index 0 holds AssistantWorksFragment and index 1 holds AssistantAnecdoteFragment. The casts
	 * in setBaseData, onActivityResult and the publish listener depend on that order.
	 */
	private BaseFragment[] mFragments = new BaseFragment[2];
	/**
	 * Starts as the intent extra and is replaced by classInfo.id in setBaseData. The student
	 * button, the publish dialog and the news refreshes all read the current value.
	 */
	private String class_id;

	private ImageView change_student_imageview;

	/**
	 * Launches this screen with the class id under the "class_id" extra that onCreate reads.
	 */
	public static void start(Context context, String class_id) {
		Intent intent = new Intent(context, AssistantClassActivity.class);
		intent.putExtra("class_id", class_id);
		context.startActivity(intent);

	}

	/**
	 * Assigned only when setBaseData receives a non-null classInfo.
	 */
	private TeacherAndAssistantClassHomeData homeData;
	/**
	 * Set in onDestroy. The textbook request's success callback returns early when it is true, so
	 * it neither dismisses the loading dialog nor opens a dialog on a finished activity.
	 */
	private boolean isDestoryed = false;
	private Handler handler = new Handler();

	private AssistantClassActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// Must be read before initViews, which passes it to both fragment factories.
		class_id = getIntent().getStringExtra("class_id");
		rootView = mInflater.inflate(R.layout.activity_assistant_class,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		// 设置标题
		setTitleStr("教师班级");
		change_student_imageview = (ImageView) rootView
				.findViewById(R.id.change_student_imageview);

		// 初始化标签所在位置
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		// ViewPager treats limits below 1 as 1, so with two tabs the other page stays loaded.
		mViewPager.setOffscreenPageLimit(0);
		mIndicator = (TabPageIndicator) findViewById(R.id.indicator);

		// Created before initData builds the adapter, so getItem always returns a non-null entry.
		mFragments[0] = AssistantWorksFragment.newInstance(class_id);
		mFragments[1] = AssistantAnecdoteFragment.newInstance(class_id, true);
	}

	@Override
	protected void initData() {
		// 初始化标签
		mAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return mFragments[position];
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				BaseFragment fragment = (BaseFragment) super.instantiateItem(
						container, position);
				mFragments[position] = fragment;
				return fragment;
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return titles[position];
			}

			@Override
			public int getCount() {
				// Fixed at two, matching the lengths of titles and mFragments.
				return 2;
			}
		};
		// 设置标签
		mViewPager.setAdapter(mAdapter);
		// 设置标签
		mIndicator.setViewPager(mViewPager);
		// 设置标签滑动监听
		mIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	/**
	 * With a null classInfo, only the no-class broadcast is sent; the title, right button and
	 * student button keep their initial state.
	 */
	public void setBaseData(final TeacherAndAssistantClassHomeData data) {
		if (data.classInfo == null) {
			CommonUtil.sendNoClassBoardcast(activity);
			return;
		}
		homeData = data;
		class_id = homeData.classInfo.id;
		setTitleStr(homeData.classInfo.name);
		((AssistantAnecdoteFragment) mFragments[1])
				.refreshInternalListByClass(class_id);
		setTitleRightInfo("布置练习", "#FF27AAFD", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the data captured when setBaseData ran, so the last-homework preselection
				// comes from that call, not from any later homeData.
				getTextbookStructure(data);

			}
		});

		change_student_imageview.setVisibility(View.VISIBLE);
		change_student_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				StudentActivity.start(activity, class_id);
				// Finishing after the start makes the student screen replace this one rather than
				// stack on top of it.
				activity.finish();

			}
		});

		titleGroup.findViewById(R.id.title_switch_imageview).setVisibility(
				View.GONE);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// This dispatches on resultCode, not requestCode. Only PUBLISH_FEED_SUCCESS reloads the news
		// tab, without a loading indicator; other codes are ignored.
		switch (resultCode) {
		case PublishClassAnecdoteActivity.PUBLISH_FEED_SUCCESS:
			((AssistantAnecdoteFragment) mFragments[1])
					.refreshInternalListByClassNoLoading(class_id);
			break;
		}
	}

	/**
	 * Shows the loading dialog, then posts for the textbook structure. Success parses both the
	 * structure and the preselected ids; failure only dismisses and toasts.
	 */
	private void getTextbookStructure(
			final TeacherAndAssistantClassHomeData data) {
		mDialog.show();
		MyHttpUtils httpUtils = new MyHttpUtils();
		if (data.homework != null) {
			// 存在上次布置的练习
			httpUtils.addBodyParam("readtext_id", data.homework.readtext.id);
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.getTextbookStructureUrl(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String result) {
						if (isDestoryed) {
							return;
						}
						MyLog.i(MyBaseFragmentActivity.class.getName(), result);
						mDialog.dismiss();
						JsonObject obj = JsonObject.parse(result);
						MyTextbookData2 textbookData = MyTextbookData2
								.parse(obj.getJsonObject("data"));

						String[] checkIds = new String[3];
						// The three reads share one try. A missing "checked" object or key leaves
						// that slot and every later slot null, and the dialog still opens.
						// Example: if "version" reads but "textbook_id" throws, checkIds is
						// {version, null, null}.
						try {
							checkIds[0] = obj.getJsonObject("data")
									.getJsonObject("checked").getString(
											"version");
							checkIds[1] = obj.getJsonObject("data")
									.getJsonObject("checked").getString(
											"textbook_id");
							checkIds[2] = obj.getJsonObject("data")
									.getJsonObject("checked").getString(
											"readtext_id");
						} catch (Exception e) {
							e.printStackTrace();
						}

						PublishHomeworkDialog dialog = new PublishHomeworkDialog(
								activity, R.style.MyDialogStyle, class_id,
								checkIds);

						dialog.setTextBookData(textbookData);
						dialog.setOnEditSuccessListener(new PublishHomeworkDialog.OnEditSuccessListener() {
							@Override
							public void success(LessonData l) {
								((AssistantWorksFragment) mFragments[0])
										.refresh();
								CommonUtil
										.sendPublishHomeworkBoardcast(activity);
							}
						});
						dialog.show();

					}

					@Override
					public void fail(int code, String msg) {
						// The failure path dismisses the loading dialog and shows the server
						// message as a toast.
						mDialog.dismiss();
						MToast.toast(activity, msg);
					}
				});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
	}

}
