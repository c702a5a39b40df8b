/*
 * Shows a paged list of read submissions for the homework id supplied by the hosting
 * StudentActivity, fetched by POST 20 items per page. Pull-to-refresh resets the page counter to 1
 * and replaces the adapter data, while load-more advances it and appends. Page-one results also
 * hand readTriList back to the activity. A loading/error view, set as the adapter's empty view,
 * shows either a frame animation or a message, and tapping it requests data again. initViews must
 * run before any request, because requestData uses the views and adapter it creates.
 */
package com.fenvatix.patiread.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.StudentActivity;
import com.fenvatix.patiread.adapter.StudentSingleHomeworkReadAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.StudentClassHomeworkReadData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class StudentWorksFragment extends BaseFragment
{

	private StudentActivity activity;
	/**
	 * One-based page number sent as pageNum. Refresh paths reset it to 1, load-more increments it,
	 * and fail rolls back a failed load-more.
	 */
	private int mIndex = 1;
	private View rootView;
	private SmartRefreshLayout refreshLayout;
	private RecyclerView recyclerView;
	private StudentSingleHomeworkReadAdapter mAdapter;
	private View emptyView;

	//内部错误布局
	private LinearLayout inner_load_error_layout;
	//内部加载布局
	private LinearLayout inner_loading_layout;
	//动画布局：用于获取图片等
	private ImageView inner_loading_imageView;
	//动画
	private AnimationDrawable lesson_loading_animation_drawable;
	//内嵌错误说明
	private TextView inner_error_loading_text;
	/**
	 * Cleared on every first-page result and extended by appended pages; the list on screen is the
	 * adapter's own.
	 */
	private List<ReadInfoBaseData> itemList = new ArrayList<>();
	private String homework_id;
	/**
	 * Last non-null first-page response. fail checks it for null to choose between the inline
	 * error page and a toast.
	 */
	private StudentClassHomeworkReadData data;
	private ImageView bg_imageview;

	public static StudentWorksFragment newInstance()
	{
		return new StudentWorksFragment();
	}

	@Override public void onCreate(
			@Nullable Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Throws ClassCastException if the host is any other activity; the reference is later used
		// for the homework id and setRecommend.
		activity = (StudentActivity) getActivity();
	}

	@Override public void onActivityCreated(
			@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// rootView must be set before initViews, which looks up every child view from it.
		rootView = mInflater.inflate(R.layout.fragment_student_class_works, getContentGroup(), false);
		setContentView(rootView);
		initViews();
		initData();
	}

	@Override protected void initViews()
	{
		hideTitle();
		homework_id = activity.getHomeworkId();
		refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.fn_refresh_layout);
		recyclerView = (RecyclerView) rootView.findViewById(R.id.fn_recycler_view);
		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		if (getActivity() != null)
		{
			// The adapter starts empty, so the empty view stays visible until the first page
			// arrives.
			mAdapter = new StudentSingleHomeworkReadAdapter(activity, new ArrayList<ReadInfoBaseData>(), false, homework_id);
			recyclerView.setAdapter(mAdapter);
		}
		// Inflated with the recycler's parent only for layout params and not attached; the adapter
		// displays it while it has no items.
		emptyView = LayoutInflater.from(activity).inflate(R.layout.loading_and_error_layout, (ViewGroup) recyclerView.getParent(), false);
		inner_load_error_layout = (LinearLayout) emptyView.findViewById(R.id.inner_load_error_layout);
		inner_error_loading_text = (TextView) inner_load_error_layout.findViewById(R.id.inner_error_loading_text);
		inner_loading_layout = (LinearLayout) emptyView.findViewById(R.id.inner_loading_layout);
		inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.inner_loading_imageView);
		bg_imageview = (ImageView) rootView.findViewById(R.id.bg_imageview);
		ConstraintLayout inner_loading_and_error_layout = (ConstraintLayout) emptyView.findViewById(R.id.inner_loading_and_error_layout);
		inner_loading_and_error_layout.setBackgroundColor(getResources().getColor(R.color.main_tabloid_bg_color));

		mAdapter.setEmptyView(emptyView);
		// Both gestures go through requestData, and its callbacks end both indicators through
		// stop.
		refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener()
		{
			@Override public void onLoadMore(
					RefreshLayout refreshLayout)
			{
				mIndex += 1;
				requestData();
			}

			@Override public void onRefresh(
					RefreshLayout refreshLayout)
			{
				mIndex = 1;
				requestData();
			}
		});
		// autoRefresh fires onRefresh above, so a tap reloads from page 1.
		emptyView.setOnClickListener((v) -> {
			refreshLayout.autoRefresh();
		});
	}

	@Override protected void initData()
	{
		requestData();
	}

	public void requestData()
	{
		// With no homework id, no request is sent; the message page and a toast are shown instead.
		if (TextUtils.isEmpty(homework_id))
		{
			showInnerNullContentPage("大王，当前还没有练习，您可以去寻找自己感兴趣的文章进行朗读~");
			MToast.toast(activity, "当前没有练习！");
			return;
		}
		// The spinner appears only over an empty list, so a refresh keeps existing items visible
		// behind the refresh header.
		if (mAdapter.getData() == null || mAdapter.getData().size() == 0)
		{
			showInnerLoading();
		}
		final MyHttpUtils httpUtils = new MyHttpUtils();
		// For example, mIndex 3 sends pageNum "3". The page size of 20 must match the end-of-list
		// checks below.
		httpUtils.addBodyParam("pageNum", "" + mIndex);
		httpUtils.addBodyParam("pageSize", "20");
		httpUtils.addBodyParam("homework_id", homework_id);
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MemberHomeworkReadListUrl(), new MyHttpUtils.OnNetCallBack()
		{
			@Override public void success(
					String json)
			{
				hideInnerOtherPage();
				stop();
				StudentClassHomeworkReadData data = StudentClassHomeworkReadData.parser(JsonObject.parse(json).getJsonObject("data"));
				// Page one replaces the list, and any later page appends to it.
				if (mIndex <= 1)
				{
					itemList.clear();
					if (data == null)
					{
						mAdapter.setNewData(new ArrayList<ReadInfoBaseData>());
						showInnerNullContentPage("暂无数据~");
						MToast.toast(activity, "暂无数据~");
						return;
					}
					if (data.readList == null)
					{
						data.readList = new ArrayList<ReadInfoBaseData>();
					}
					StudentWorksFragment.this.data = data;
					// Recommendations are passed on before the empty check, so they update even
					// when nobody has submitted yet.
					activity.setRecommend(StudentWorksFragment.this.data.readTriList);
					if (StudentWorksFragment.this.data.readList == null || StudentWorksFragment.this.data.readList.size() <= 0)
					{
						mAdapter.setNewData(new ArrayList<ReadInfoBaseData>());
						showInnerNullContentPage(TextUtils.isEmpty(StudentWorksFragment.this.data.noResultsDesc) ? "大王，当前还没有人交练习，赶紧做第一个交练习的人吧~！" : StudentWorksFragment.this.data.noResultsDesc);
						refreshLayout.setEnableLoadMore(false);
						return;
					}
					mAdapter.setNewData(StudentWorksFragment.this.data.readList);
					// A short page is the last one: 13 items disables load-more. Exactly 20 keeps
					// it enabled, and the following empty page then disables it.
					if (StudentWorksFragment.this.data.readList.size() < 20)
					{
						refreshLayout.setEnableLoadMore(false);
					} else
					{
						refreshLayout.setEnableLoadMore(true);
					}
				} else
				{
					// On later pages, a null or empty result means the list is exhausted; mIndex
					// keeps its advanced value.
					if (data == null)
					{
						MToast.toast(activity, "所有数据已经加载完成啦");
						refreshLayout.setEnableLoadMore(false);
						return;
					}
					if (data.readList == null || data.readList.size() == 0)
					{
						MToast.toast(activity, "所有数据已经加载完成啦");
						refreshLayout.setEnableLoadMore(false);
						return;
					}
					if (data.readList.size() < 20)
					{
						refreshLayout.setEnableLoadMore(false);
					} else
					{
						refreshLayout.setEnableLoadMore(true);
					}
					mAdapter.addData(data.readList);
					itemList.addAll(data.readList);
				}
			}

			@Override public void fail(
					int responseCode,
					String msg)
			{
				hideInnerOtherPage();
				stop();
				// Only a first-page failure with no earlier data gets the inline error page.
				// Otherwise a toast keeps the items shown, and a failed load-more steps mIndex
				// back, e.g. page 3 fails, mIndex returns to 2, and the next load-more asks for 3
				// again.
				if (StudentWorksFragment.this.data == null && mIndex == 1)
				{
					showInnerNullContentPage(TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
				} else
				{
					MToast.toast(activity, TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
					if (mIndex > 1)
					{
						mIndex--;
					}
				}
			}
		});
	}

	/**
	 * Finishes both indicators because the request may have come from either gesture or from the
	 * initial load.
	 */
	private void stop()
	{
		refreshLayout.finishRefresh();
		refreshLayout.finishLoadMore();
	}

	/**
	 * Hides the inline views, then delegates to the two-argument overload with a retry that
	 * auto-refreshes and shows the spinner.
	 */
	private void showNullContentPage(
			String msg)
	{
		hideInnerOtherPage();
		stop();
		showNullContentPage(new onRefreshContentListener()
		{
			@Override public void onRefresh()
			{
				refreshLayout.autoRefresh();
				showInnerLoading();
			}
		}, msg);
	}

	/**
	 * Resets the page and the cached items without forcing the spinner; requestData still shows it
	 * if the adapter is empty.
	 */
	public void refreshNoLoading()
	{
		mIndex = 1;
		itemList.clear();
		requestData();
	}

	/**
	 * Switches to another homework id and reloads from page 1. The spinner is shown only when the
	 * adapter exists and its list is empty.
	 */
	public void refresh(
			String home_work_id)
	{
		homework_id = home_work_id;
		if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() <= 0)
		{
			showInnerLoading();
		}
		mIndex = 1;
		requestData();
	}

	//网络错误提示
	private void showInnerNullContentPage(String msg)
	{
		// hideInnerOtherPage stops the animation first. An empty msg falls back to the default
		// text.
		hideInnerOtherPage();
		inner_loading_layout.setVisibility(View.GONE);
		inner_load_error_layout.setVisibility(View.VISIBLE);
		inner_error_loading_text.setText(TextUtils.isEmpty(msg) ? "网络异常" : msg);
		// The listener is reset on each call and reads homework_id at click time, so it retries
		// the current homework.
		inner_load_error_layout.setOnClickListener(new View.OnClickListener()
		{
			@Override public void onClick(
					View view)
			{
				refresh(homework_id);
			}
		});
	}

	//　隐藏其他内嵌提示布局
	private void hideInnerOtherPage()
	{
		stopInnerLoadingAnim();
		inner_loading_layout.setVisibility(View.GONE);
		inner_load_error_layout.setVisibility(View.GONE);
	}

	private void startInnerLoadingAnim()
	{
		// The animation drawable is taken from the image view's background once and then cached;
		// the isRunning check avoids restarting a running animation.
		stopInnerLoadingAnim();
		if (inner_loading_imageView == null)
		{
			inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.lesson_loading_imageView);
		}
		if (lesson_loading_animation_drawable == null)
		{
			lesson_loading_animation_drawable = (AnimationDrawable) inner_loading_imageView.getBackground();
		}
		if (!lesson_loading_animation_drawable.isRunning())
		{
			lesson_loading_animation_drawable.start();
		}
	}

	private void stopInnerLoadingAnim()
	{
		if (lesson_loading_animation_drawable != null)
		{
			if (lesson_loading_animation_drawable.isRunning())
			{
				lesson_loading_animation_drawable.stop();
			}
		}
	}

	private void showInnerLoading()
	{
		// Makes the spinner visible and hides the error layout; both live in the empty view, so
		// they show only while the list has no items.
		inner_loading_layout.setVisibility(View.VISIBLE);
		inner_load_error_layout.setVisibility(View.GONE);
		startInnerLoadingAnim();
	}
}
