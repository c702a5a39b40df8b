/*
 * Loads and shows one class's homework list, page by page, 20 items per POST request, inside the
 * host AssistantClassActivity. Pull-to-refresh and retry set the page index back to 1, and pull-up
 * loading moves it forward by one before each request. The response callback reads that shared
 * index to choose what to do. On page 1 it clears the list, hands the parsed class data to the
 * host and remembers that data. On later pages it adds the new items. itemList is the adapter's
 * backing list, so it is changed in place and the adapter is told after each change.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.AssistantClassActivity;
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

public class AssistantWorksFragment extends BaseFragment {
	public static final String TAG = "com.fenvatix.patiread.fragment.AssistantWorksFragment";
	private AssistantClassActivity activity;

	private String class_id;

	private View rootView;

	private XListView mXlv;

	private TeacherAndAssistantWorksFragmentAdapter mAdapter;

	private TeacherAndAssistantClassHomeData data;

	/**
	 * Shared by the list listeners, the refresh methods and the callback. The callback reads its
	 * value when the response arrives.
	 */
	private int mIndex = 1;// 页码

	/**
	 * The same list instance is given to the adapter in initData and is never reassigned.
	 */
	private ArrayList<HomeworkData> itemList = new ArrayList<HomeworkData>();

	/**
	 * The id goes into the arguments bundle, and onCreate reads it back from there.
	 */
	public static AssistantWorksFragment newInstance(String class_id) {
		AssistantWorksFragment fragment = new AssistantWorksFragment();
		Bundle args = new Bundle();
		args.putString("class_id", class_id);
		fragment.setArguments(args);
		return fragment;
	}

	public AssistantWorksFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host must be an AssistantClassActivity, or this cast throws ClassCastException.
		activity = (AssistantClassActivity) getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			class_id = bundle.getString("class_id");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// rootView must exist before initViews looks up the list. initViews must run before
		// initData, which sets mXlv's adapter.
		rootView = mInflater.inflate(R.layout.fragment_teacher_works, getContentGroup(), false);
		setContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mIndex = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				// If this page fails, fail() moves the index back, so the next pull-up asks for
				// the same page again.
				mIndex++;
				requestData();
			}
		});
	}

	@Override
	protected void initData() {
		mAdapter = new TeacherAndAssistantWorksFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("class_id", class_id);
		// The page size of 20 matches the threshold of 20 the callback uses to decide whether more
		// pages may exist.
		http.addBodyParam("pageNum", "" + mIndex);
		http.addBodyParam("pageSize", "" + 20);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_TeacherHomeUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				MyLog.i(AssistantWorksFragment.TAG, json);
				JsonObject info = JsonObject.parse(json);
				TeacherAndAssistantClassHomeData data = TeacherAndAssistantClassHomeData.parser(info.getJsonObject("data"));
				if (mIndex <= 1) {
					// The list is cleared before data is checked, so items from an earlier class
					// or refresh never stay on screen.
					itemList.clear();
					mAdapter.notifyDataSetChanged();
					if (null == data) {
						showNullContentPage("暂无数据~");
						activity.setBaseData(data);
						return;
					}
					// Later page requests use the class id that the server returned, not the one
					// passed in.
					class_id = data.classInfo.id;
					activity.setBaseData(data);
					if (null == data.homeworkList) {
						data.homeworkList = new ArrayList<HomeworkData>();
					}
					// The first page's data object is kept, and later pages are added to its
					// homeworkList. For example, if page 1 returns 20 items, loading more stays
					// enabled. If page 2 then returns 7 items, the total is 27 and loading more is
					// turned off.
					AssistantWorksFragment.this.data = data;
					if (null != AssistantWorksFragment.this.data.homeworkList && AssistantWorksFragment.this.data.homeworkList.size() > 0) {
						itemList.addAll(AssistantWorksFragment.this.data.homeworkList);
						mAdapter.notifyDataSetChanged();
						if (AssistantWorksFragment.this.data.homeworkList.size() < 20) {
							mXlv.setPullLoadEnable(false);
						} else {
							mXlv.setPullLoadEnable(true);
						}
					} else {
						showNullContentPage("暂无数据");
						mXlv.setPullLoadEnable(false);
						return;
					}
				} else {
					// A later page that comes back null or empty ends paging with a toast, and
					// mIndex keeps its advanced value.
					if (null == data) {
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (null == data.homeworkList || data.homeworkList.size() == 0) {
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (data.homeworkList.size() < 20) {
						mXlv.setPullLoadEnable(false);
					} else {
						mXlv.setPullLoadEnable(true);
					}
					AssistantWorksFragment.this.data.homeworkList.addAll(data.homeworkList);
					itemList.addAll(data.homeworkList);
					mAdapter.notifyDataSetChanged();
				}
				// Branches that return early never reach these two calls.
				hideOtherPage();
				stop();
			}

			@Override
			public void fail(int errorCode, String message) {
				hideOtherPage();
				stop();

				// Error code 520, or that exact message, clears the host's class data and shows no
				// error page or toast.
				if (errorCode == 520 || TextUtils.equals("找不到班级", message)) {

					activity.setBaseData(null);

				} else {
					// A failed first page replaces the content with a retry page, using the server
					// message if there is one. A failed later page only shows a toast.
					if (mIndex == 1) {
						showNullContentPage(TextUtils.isEmpty(message) ? "加载失败啦，请您重试~" : message);
					} else {
						MToast.toast(activity, TextUtils.isEmpty(message) ? "加载失败啦，请您重试~" : message);
						if (mIndex > 1) {
							mIndex--;
						}
					}
				}
			}
		});
	}

	/**
	 * The retry button on the empty page calls refresh(), which starts again from page 1.
	 */
	private void showNullContentPage(String message) {
		hideOtherPage();
		showNullContentPage(new BaseFragment.onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, message);
	}

	public void refresh() {
		showLoading();
		mIndex = 1;
		requestData();
	}

	/**
	 * Switches to another class and reloads from page 1. refreshClassNoLoading does the same
	 * without the loading indicator.
	 */
	public void refreshClass(String class_id) {
		this.class_id = class_id;
		showLoading();
		mIndex = 1;
		requestData();
	}

	public void refreshClassNoLoading(String class_id) {
		this.class_id = class_id;
		mIndex = 1;
		requestData();
	}

	/**
	 * Ends both the header refresh state and the footer load-more state.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
