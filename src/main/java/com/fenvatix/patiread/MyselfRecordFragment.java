/*
 * Shows the user's own reading records as a paged pull-to-refresh list, in one of two modes chosen
 * by the fragment argument. Each page is fetched by a POST carrying the mode as status, a 1-based
 * page number and a page size of 20, and the response is merged into itemList, which the adapter
 * also holds. mIndex is the page cursor shared by refresh, load-more and the network callbacks.
 * Tapping a row opens its detail page, and a long press opens a full-screen popup whose delete
 * action posts the row's id and removes the row when the server returns result "1".
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyselfRecordFragmentAdapter;
import com.fenvatix.patiread.adapter.UnPublishWorksAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.SquareReadListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class MyselfRecordFragment extends BaseFragment {

	public static final String TAG = MyselfRecordFragment.class.getName();

	private FragmentActivity activity;
	private View rootView;
	private XListView mXlv;
	private MyselfRecordFragmentAdapter mAdapter;
	private SquareReadListData data;
	/**
	 * One-based page number: refresh sets it to 1, load-more increments it, and a failed load-more
	 * puts it back.
	 */
	private int mIndex = 1;
	/**
	 * The adapter is built over this same list object, so it is changed in place and followed by
	 * notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<ReadInfoBaseData> itemList = new ArrayList<ReadInfoBaseData>();
	private int type; // 1 已发表，2 未发表
	private PopupWindow popupWindow;

	/**
	 * The mode travels in the arguments bundle, and onCreate maps 0 to status 1 and any other
	 * value to 2, so newInstance(5) gives status 2.
	 */
	public static MyselfRecordFragment newInstance(int type) {
		MyselfRecordFragment fm = new MyselfRecordFragment();
		Bundle b = new Bundle();
		b.putInt("type", type);
		fm.setArguments(b);
		return fm;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		type = getArguments().getInt("type", 0) == 0 ? 1 : 2;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = mInflater.inflate(R.layout.myself_record_fragment_layout,
				getContentGroup(), false);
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
				mIndex++;
				requestData();
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The list positions include XListView header views, so subtracting them gives the
				// itemList index; with one header, position 3 maps to index 2. Header or footer
				// rows fall outside the range and are ignored.
				int arrIndex = position - mXlv.getHeaderViewsCount();
				if (arrIndex >= 0 && arrIndex <= itemList.size() - 1) {
					DetailActivity
							.showPage(activity, itemList.get(arrIndex).id,
									false);
				}

			}
		});
		mXlv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				int arrIndex = position - mXlv.getHeaderViewsCount();
				if (arrIndex >= 0 && arrIndex <= itemList.size() - 1) {
					// The popup is anchored on the activity's content view, so it covers the whole
					// content area. Returning true consumes the long press, so no item click
					// follows it.
					popupWindow(activity.getWindow().getDecorView()
							.findViewById(android.R.id.content), activity,
							arrIndex);
					return true;
				}

				return false;
			}
		});
	}

	@Override
	protected void initData() {
		// UnPublishWorksAdapter is stored in a MyselfRecordFragmentAdapter field, so it must
		// extend it. Both adapters read the shared itemList.
		if (type == 1)
			mAdapter = new MyselfRecordFragmentAdapter(getActivity(), itemList);
		else
			//未发表的作品adapter
			mAdapter = new UnPublishWorksAdapter(activity,
					itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("status", type + "");
		http.addBodyParam("pageNum", mIndex + "");
		// Page size 20 matches the threshold used below to decide whether more pages exist.
		http.addBodyParam("pageSize", "20");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MyReadList(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String responseInfo) {
						hideOtherPage();
						mXlv.stopLoadMore();
						JsonObject response = JsonObject.parse(responseInfo);
						SquareReadListData responseData = SquareReadListData
								.parser(response.getJsonObject("data"));
						// An empty first page shows the placeholder with a retry action. An empty
						// later page only turns off load-more and leaves mIndex on that empty
						// page.
						if (responseData == null
								|| responseData.readList == null
								|| responseData.readList.size() == 0) {
							if (mIndex <= 1) {
								showNullContentPage("暂无数据");
							} else {
								mXlv.setPullLoadEnable(false);
							}
							return;
						}
						if (responseData.readList == null)
							responseData.readList = new ArrayList<ReadInfoBaseData>();
						// A page shorter than 20 rows is treated as the last one. A page of
						// exactly 20 keeps load-more enabled, and if the next request comes back
						// empty it is handled by the branch above.
						if (responseData.readList.size() < 20) {
							MyLog.i("debug", "responseData.readList.size() = "
									+ responseData.readList.size());
							mXlv.setPullLoadEnable(false);
						} else {
							mXlv.setPullLoadEnable(true);
						}
						// Page 1 replaces whatever was shown before, while later pages are
						// appended after the existing rows.
						if (mIndex == 1) {
							data = responseData;
							itemList.clear();
						} else {
							data.readList.addAll(responseData.readList);
						}
						itemList.addAll(responseData.readList);
						mAdapter.notifyDataSetChanged();
						hideOtherPage();
						stop();
					}

					@Override
					public void fail(int code, String responseInfo) {
						// Stepping back means the next load-more asks for the same page again
						// instead of skipping it.
						if (mIndex > 1) {
							mIndex--;
						}
						showNullContentPage(responseInfo);
						stop();
					}
				});
	}

	private void showNullContentPage(String msg) {
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, msg);
	}

	public void refresh() {
		showLoading();
		mIndex = 1;
		requestData();
	}

	/**
	 * Both indicators are stopped because the same callback serves pull-to-refresh and load-more.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	public void popupWindow(View parent, Context context, final int position) {
		View view = activity.getLayoutInflater().inflate(
				R.layout.myself_record_fragment_pop_layout, null);
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dismiss();
			}
		});
		TextView deleteTv = (TextView) view.findViewById(R.id.delete_textview);
		deleteTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteRead(position);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		TextView cancelTv = (TextView) view.findViewById(R.id.cancel_textview);
		cancelTv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		// The popup is sized to the anchor, and the showAsDropDown offset of minus the anchor
		// height lifts its top onto the anchor's top, so it overlays the anchor exactly.
		popupWindow = new PopupWindow(view, parent.getWidth(),
				parent.getHeight());
		popupWindow.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true);
		// Back dismisses the popup and clears the field, so later dismiss calls and the null
		// checks in the button handlers skip it.
		view.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});

		popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
		popupWindow.update();
	}

	/**
	 * Tapping the popup's dimmed background calls this. Unlike the back key, it leaves the field
	 * set.
	 */
	public void dismiss() {
		if (popupWindow != null)
			popupWindow.dismiss();
	}

	/**
	 * The position is captured when the popup opens. The request sends that row's id, and on
	 * success the row at the same index is removed.
	 */
	private void deleteRead(final int position) {
		mDialog.show();
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("readinfoId", itemList.get(position).id);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.deleteRead(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String responseInfo) {
						mDialog.dismiss();
						JsonObject json = JsonObject.parse(responseInfo);
						String result = json.getJsonObject("data").getString(
								"result");
						json.getJsonObject("data").getString("message");
						// Only a result string equal to "1" counts as success. Any other value,
						// including a missing one, shows the failure toast and leaves the list
						// unchanged.
						if (TextUtils.equals("1", result)) {
							MToast.toast(activity, "删除成功！");
							itemList.remove(position);
							mAdapter.notifyDataSetChanged();
						} else {
							MToast.toast(activity, "删除失败！");
						}
					}

					@Override
					public void fail(int code, String responseInfo) {
						mDialog.dismiss();
						MToast.toast(activity, "删除失败！" + responseInfo);
					}
				});
	}

}
