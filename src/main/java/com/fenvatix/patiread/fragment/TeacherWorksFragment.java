/*
 * Shows a class's homework list for the teacher or assistant side as a pull-to-refresh list
 * fetched 20 items per page. newInstance stores the class id in the arguments, onCreate reads it
 * back, and onActivityCreated inflates the layout, wires the list listeners, attaches the adapter
 * and requests the first page. Refresh, load-more and the public refresh methods all set the
 * shared page counter mIndex and call requestData, whose callback reads mIndex to decide whether
 * to replace or append to itemList. First-page replies also hand the class data to the enclosing
 * TeacherClassFragment through getRootFragment.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.TeacherAndAssistantWorksFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.HomeworkData;
import com.fenvatix.patiread.data.TeacherAndAssistantClassHomeData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 老师/副班端中的作品
 */
public class TeacherWorksFragment extends BaseFragment
{
	public static final String TAG = "com.fenvatix.patiread.fragment.TeacherWorksFragment";

	public static TeacherWorksFragment newInstance(String class_id)
	{
		TeacherWorksFragment f = new TeacherWorksFragment();
		Bundle args = new Bundle();
		args.putString("class_id", class_id);
		f.setArguments(args);
		return f;
	}

	private MainTabActivity activity;
	private String class_id;
	/**
	 * 1-based page sent as pageNum; reset to 1 on refresh and incremented by load-more. The
	 * response callback reads it again to choose replace or append, so it is expected to be
	 * unchanged between sending a request and handling its reply.
	 */
	private int mIndex = 1;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		activity = (MainTabActivity) getActivity();
		class_id = getArguments().getString("class_id");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		rootView = mInflater.inflate(R.layout.fragment_teacher_works, getContentGroup(), false);
		setContentView(rootView);
		initViews();
		initData();
	}

	private View rootView;
	private XListView mXlv;
	private TeacherAndAssistantWorksFragmentAdapter mAdapter;

	@Override
	protected void initViews()
	{
		hideTitle();
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener()
		{
			@Override
			public void onRefresh()
			{
				//刷新
				mIndex = 1;
				requestData();
			}

			@Override
			public void onLoadMore()
			{
				mIndex++;
				requestData();
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions include the list's header views, so the header count is subtracted to
				// get the itemList index, and taps outside 0..size-1 are ignored. With one header,
				// position 3 opens itemList.get(2).
				if ((position - mXlv.getHeaderViewsCount()) >= 0 && (position - mXlv.getHeaderViewsCount()) <= itemList.size() - 1)
				{
					int index = position - mXlv.getHeaderViewsCount();
					DetailActivity.showPage(activity, itemList.get(index).id, false);
				}
			}
		});
	}

	@Override
	protected void initData()
	{
		mAdapter = new TeacherAndAssistantWorksFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);

		showLoading();

		requestData();
	}

	private TeacherAndAssistantClassHomeData data;
	private ArrayList<HomeworkData> itemList = new ArrayList<>();

	private void requestData()
	{
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("class_id", class_id);
		httpUtils.addBodyParam("pageNum", mIndex + "");
		httpUtils.addBodyParam("pageSize", 20 + "");
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_TeacherHomeUrl(), new MyHttpUtils.OnNetCallBack()
		{
			@Override
			public void success(String str)
			{
				MyLog.i(TAG, str);
				JsonObject jo = JsonObject.parse(str);
				TeacherAndAssistantClassHomeData tacData = TeacherAndAssistantClassHomeData.parser(jo.getJsonObject("data"));
				// Page 1 replaces the list; later pages append to it.
				if (mIndex <= 1)
				{
					itemList.clear();
					mAdapter.notifyDataSetChanged();

					if (tacData == null)
					{
						showNullContentPage("暂无数据~");
						((TeacherClassFragment) getRootFragment()).setBaseData(tacData);
						return;
					}
					else
					{
						// The class id from the reply replaces the one passed in, so later pages
						// and refreshes request this class.
						class_id = tacData.classInfo.id;
						((TeacherClassFragment) getRootFragment()).setBaseData(tacData);
						// Turning a null list into an empty one leaves only the size check below
						// to decide on the empty page.
						if (tacData.homeworkList == null) tacData.homeworkList = new ArrayList<HomeworkData>();
						data = tacData;
						if (data.homeworkList == null || data.homeworkList.size() <= 0)
						{
							showNullContentPage("暂无数据");
							//没有数据了,下拉加载变成不可用状态
							mXlv.setPullLoadEnable(false);
							return;
						}
						else
						{
							itemList.addAll(data.homeworkList);
							mAdapter.notifyDataSetChanged();
							// A full page of 20 means more may follow; a shorter page, such as 13
							// items, was the last, so load-more is turned off.
							if (data.homeworkList.size() < 20)
							{
								mXlv.setPullLoadEnable(false);
							}
							else
							{
								mXlv.setPullLoadEnable(true);
							}
						}
					}
				}
				else
				{
					if (tacData == null)
					{
						//没有数据了
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					else if (tacData.homeworkList == null || tacData.homeworkList.size() == 0)
					{
						MToast.toast(activity, "所有数据已经加载完成啦");
						//没有数据了,下拉加载变成不可用状态
						mXlv.setPullLoadEnable(false);
						return;
					}
					else
					{
						if (tacData.homeworkList.size() < 20)
						{
							mXlv.setPullLoadEnable(false);
						}
						else
						{
							mXlv.setPullLoadEnable(true);
						}
						// Appended to both lists so the stored reply data and the displayed items
						// stay in step.
						data.homeworkList.addAll(tacData.homeworkList);
						itemList.addAll(tacData.homeworkList);
						mAdapter.notifyDataSetChanged();
					}
				}
				hideOtherPage();

				stop();
			}

			@Override
			public void fail(int errorCode, String error)
			{
				hideOtherPage();

				stop();
				// With error code 520 or this fixed error text, the root fragment gets null class
				// data instead of this fragment showing an error page.
				if (errorCode == 520 || TextUtils.equals("找不到班级", error))
				{
					((TeacherClassFragment) getRootFragment()).setBaseData(null);
				}
				else
				{
					if (mIndex == 1)
					{
						showNullContentPage(TextUtils.isEmpty(error) ? "加载失败啦，请您重试~" : error);
					}
					else
					{
						MToast.toast(activity, TextUtils.isEmpty(error) ? "加载失败啦，请您重试~" : error);
						// Rolling the counter back makes the next load-more ask for the same
						// failed page again.
						if (mIndex > 1) mIndex--;
					}
				}
			}
		});
	}

	private void showNullContentPage(String error)
	{
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener()
		{
			@Override
			public void onRefresh()
			{
				refresh();
			}
		}, error);
	}

	public void refresh()
	{
		showLoading();
		mIndex = 1;
		requestData();
	}

	public void refreshClass(String class_id)
	{
		this.class_id = class_id;
		showLoading();
		mIndex = 1;
		requestData();
	}

	/**
	 * Like refreshClass, but without the loading page, so the current content stays visible until
	 * the reply arrives.
	 */
	public void refreshClassNoLoading(String class_id)
	{
		this.class_id = class_id;
		mIndex = 1;
		requestData();
	}

	private void stop()
	{
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
