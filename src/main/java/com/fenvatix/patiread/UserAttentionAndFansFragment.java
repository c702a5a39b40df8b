/*
 * Shows a paged list of the users that one user follows, or of that user's fans, fetched 20 at a
 * time by POST. newInstance stores the list type and queried user id as arguments, onCreate reads
 * them back, and onActivityCreated inflates the layout, wires the list and sends the first
 * request. Pull-to-refresh resets the page to 1 and load-more moves to the next page, and the
 * response callback either replaces or appends to itemList, which the adapter shares. A failure
 * steps the page back and shows an empty page whose retry calls refresh.
 */
package com.fenvatix.patiread;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatix.patiread.adapter.UserAttentionAndFansFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.data.UserBaseListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class UserAttentionAndFansFragment extends BaseFragment2 {
	public static final String TAG = UserAttentionAndFansFragment.class.getName();
	private View rootView;
	private UserAttentionAndFansActivity activity;
	private XListView mXlv;
	/**
	 * Page number sent as pageNum: refresh paths reset it to 1, load-more increments it, and a
	 * failed request steps it back.
	 */
	private int mIndex = 1;
	private UserAttentionAndFansFragmentAdapter mAdapter;
	/**
	 * The adapter gets this same list in initData, so rows change by clearing or appending here
	 * and then calling notifyDataSetChanged, never by replacing the list.
	 */
	private ArrayList<UserBaseData> itemList = new ArrayList<UserBaseData>();
	/**
	 * Holds the first page's response, and the users of later pages are appended to its userList.
	 */
	private UserBaseListData data;
	public static final int USER_ATTENTION = 3;// 用户关注列表
	public static final int USER_FANS = 4;// 用户粉丝列表
	/**
	 * Stays USER_ATTENTION only when the fragment has no arguments bundle.
	 */
	private int type = USER_ATTENTION;
	private String queryUserId;
	private boolean init = false;

	/**
	 * Values go into the arguments bundle rather than fields so that they survive re-creation of
	 * the fragment and are read back in onCreate.
	 */
	public static UserAttentionAndFansFragment newInstance(int type, String queryUserId) {
		UserAttentionAndFansFragment newFragment = new UserAttentionAndFansFragment();
		Bundle b = new Bundle();
		MyLog.i("zhl", "1---type = " + type);
		b.putInt("type", type);
		b.putString("queryUserId", queryUserId);
		newFragment.setArguments(b);
		return newFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast requires a UserAttentionAndFansActivity host; any other host throws
		// ClassCastException here.
		activity = (UserAttentionAndFansActivity) getActivity();
		Bundle bun = getArguments();
		if (bun != null) {
			type = bun.getInt("type");
			queryUserId = bun.getString("queryUserId");
		}
		MyLog.i("zhl", "2---type = " + type);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must run before initViews, which looks up the list inside rootView; the base class's
		// content group supplies layout params while attachToRoot is false.
		rootView = mInflater.inflate(R.layout.user_attention_and_fans_fragment_layout, getContentGroup(), false);
		setContentView(rootView);
		MyLog.i("zhl", "3---type = " + type);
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
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions count header rows, so the header count is subtracted to get an
				// itemList index: with one header, tapping position 3 opens itemList.get(2). The
				// range check ignores taps on headers and on the footer.
				position = position - mXlv.getHeaderViewsCount();
				if (position >= 0 && position <= (itemList.size() - 1)) {
					OtherHomeActivity.showPage(activity, itemList.get(position).id);
				}
			}
		});
	}

	@Override
	protected void initData() {
		// The adapter must exist before requestData, because the success callback calls
		// notifyDataSetChanged on it.
		mAdapter = new UserAttentionAndFansFragmentAdapter(getActivity(), itemList,type);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("pageNum", mIndex + "");
		// The success handler compares each page's size with this same 20 to decide whether more
		// pages exist.
		http.addBodyParam("pageSize", "20");
		String url = "";
		switch (type) {
		case USER_ATTENTION:
			url = RequstManagerWraper.get_UserFollowList();
			http.addBodyParam("queryUserId", queryUserId);
			break;
		case USER_FANS:
			url = RequstManagerWraper.get_UserFansList();
			http.addBodyParam("queryUserId", queryUserId);
			break;
		default:
			break;
		}
		http.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				hideOtherPage();
				mXlv.stopLoadMore();
				JsonObject json = JsonObject.parse(result);
				UserBaseListData responseData = UserBaseListData.parser(json.getJsonObject("data"));
				// Nothing returned: on the first page show the empty page with the server's
				// noResultsDesc or a default text; on later pages only turn load-more off and keep
				// the rows already shown.
				if (responseData == null || responseData.userList == null || responseData.userList.size() == 0) {
					if (mIndex <= 1) {
						showNullContentPage(responseData == null || TextUtils.isEmpty(responseData.noResultsDesc) ? "暂无数据" : responseData.noResultsDesc);
					} else {
						mXlv.setPullLoadEnable(false);
					}
					return;
				}
				if (responseData.userList == null) {
					responseData.userList = new ArrayList<UserBaseData>();
				}
				// A short page is taken as the last one: 20 users keep load-more on, while 13 turn
				// it off.
				if (responseData.userList.size() < 20) {
					MyLog.i("zhl", "responseData.userList.size() = " + responseData.userList.size());
					mXlv.setPullLoadEnable(false);
				} else {
					mXlv.setPullLoadEnable(true);
				}
				// Page 1 replaces data and clears itemList so that a refresh does not duplicate
				// rows; later pages append to both.
				if (mIndex == 1) {
					data = responseData;
					itemList.clear();
				} else {
					data.userList.addAll(responseData.userList);
				}
				itemList.addAll(responseData.userList);
				mAdapter.notifyDataSetChanged();
				hideOtherPage();
				stop();
			}

			@Override
			public void fail(int code, String message) {
				// Stepping back makes the next load-more ask for the same page again: a failure on
				// page 3 leaves mIndex at 2, and the next load-more requests 3.
				if (mIndex > 1) {
					mIndex--;
				}
				showNullContentPage(message);
				stop();
			}

		});
	}

	/**
	 * Wraps the base class's listener form, so the retry action on the empty page runs refresh.
	 */
	private void showNullContentPage(String message) {
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {

			@Override
			public void onRefresh() {
				refresh();

			}
		}, message);
	}

	/**
	 * Clears the shown rows at once and shows the loading page before it requests page 1.
	 */
	public void refresh() {
		showLoading();
		mIndex = 1;
		itemList.clear();
		requestData();

	}

	/**
	 * Ends both the pull header and the load-more footer, whichever one started the request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

}
