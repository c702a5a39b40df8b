/*
 * Shows one paged ranking list for the textbook version named in the fragment arguments, hosted in
 * AsyncPKActivity. requestData posts pageNum, a page size of 20 and the version id. Page 1
 * replaces itemList and data, later pages append to both, and load-more is switched off once
 * itemList reaches rankingTotal. After each first-page response, it reports its position to the
 * activity's updateData, and the activity then reads getData. mIndex is the page cursor: refreshes
 * reset it to 1, load-more increments it, and failed or surplus later pages step it back.
 */
package com.fenvatix.patiread;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.adapter.AsyncPKFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.AsyncPKRankingData;
import com.fenvatix.patiread.data.RankingInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class AsyncPKFragment extends BaseFragment {

	private static final String TAG = "AsyncPKFragment";
	/**
	 * Cast in onCreate, so this fragment only works inside AsyncPKActivity.
	 */
	private AsyncPKActivity activity;
	private View rootView;
	private XListView mXlv;
	private AsyncPKFragmentAdapter mAdapter;
	/**
	 * Holds the first page's result. Later pages append into its rankingList, so getData reflects
	 * every loaded page.
	 */
	private AsyncPKRankingData data;
	/**
	 * One-based page number sent as pageNum.
	 */
	private int mIndex = 1;
	private String versionId;

	/**
	 * The same list instance is handed to the adapter, so clearing or adding here and then
	 * notifying updates the rows.
	 */
	private ArrayList<RankingInfoData> itemList = new ArrayList<RankingInfoData>();
	/**
	 * This fragment's tab index in the host, or -1 when the arguments lack it.
	 */
	private int position = -1;

	public static AsyncPKFragment newInstance(String versionId, int position) {
		AsyncPKFragment fragment = new AsyncPKFragment();
		Bundle args = new Bundle();
		args.putString("versionId", versionId);
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (AsyncPKActivity) getActivity();
		Bundle bundle = getArguments();
		if (bundle != null) {
			versionId = bundle.getString("versionId");
			position = bundle.getInt("position", -1);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The view is built here rather than in onCreateView, after the host activity exists.
		rootView = mInflater.inflate(R.layout.fragment_async_pk,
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
		mXlv.setPullLoadEnable(true);
	}

	@Override
	protected void initData() {
		mAdapter = new AsyncPKFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("pageNum", "" + mIndex);
		httpUtils.addBodyParam("pageSize", "20");
		httpUtils.addBodyParam("textbookVersionId", versionId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_TextbookVersionRankingUrl(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String result) {

						MyLog.i(TAG, result);

						JsonObject obj = JsonObject.parse(result);
						AsyncPKRankingData data = AsyncPKRankingData.parser(obj
								.getJsonObject("data"));

						// A load-more page is dropped once the list already holds rankingTotal rows
						// or more. Example: 40 rows are loaded, the total is 40, and page 3
						// returns; load-more turns off and mIndex goes back to 2.
						if (mIndex > 1 && (data == null || (itemList.size() > 0
								&& itemList.size() >= Integer
										.parseInt(data.rankingTotal)))) {
							mXlv.setPullLoadEnable(false);
							mIndex--;
							hideOtherPage();
							stop();
							return;
						}

						if (mIndex <= 1) {
							// The host is notified on every first-page response, before the result
							// is checked.
							activity.updateData(position);
							// Clears and notifies before adding, so an empty result leaves no old
							// rows behind the empty page.
							itemList.clear();
							mAdapter.notifyDataSetChanged();
							if (data == null) {
								// 显示空页
								showNullContentPage("暂无该版本排行数据~");
								return;
							}
							// Only a non-null first page replaces the stored data.
							AsyncPKFragment.this.data = data;
							if (AsyncPKFragment.this.data.rankingList.size() == 0) {
								// 显示空页
								showNullContentPage("暂无排行榜数据~");
								return;
							}

							itemList.addAll(AsyncPKFragment.this.data.rankingList);
							mAdapter.notifyDataSetChanged();
						} else {
							if (data == null || data.rankingList == null
									|| data.rankingList.size() == 0) {
								mXlv.setPullLoadEnable(false);
							} else {
								// Appends to both the stored data and itemList so the two stay in
								// step.
								AsyncPKFragment.this.data.rankingList
										.addAll(data.rankingList);
								itemList.addAll(data.rankingList);
								mAdapter.notifyDataSetChanged();
							}
						}

						// Example: with a total of 35, page 1 brings 20 rows and load-more stays
						// on. Page 2 brings the count to 35 and turns it off.
						if (itemList.size() >= Integer
								.parseInt(data.rankingTotal)) {
							mXlv.setPullLoadEnable(false);
						} else {
							mXlv.setPullLoadEnable(true);
						}

						hideOtherPage();
						stop();
					}

					@Override
					public void fail(int code, String msg) {
						// A first-page failure with nothing stored shows the empty page with a
						// retry. Any other failure toasts and steps the page back. Example: page 3
						// fails, mIndex returns to 2, and the next load-more asks for page 3
						// again.
						if (AsyncPKFragment.this.data == null && mIndex == 1) {
							// 异常，展示空页
							showNullContentPage(TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~"
									: msg);
						} else {
							MToast.toast(activity,
									TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~"
											: msg);
							if (mIndex > 1) {
								mIndex--;
							}

							hideOtherPage();
							stop();
						}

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

	/**
	 * Shows the loading overlay only when no rows are shown, then always restarts at page 1. The
	 * host's broadcast receiver and the empty-page retry call this.
	 */
	public void refresh() {
		if (data == null || data.rankingList == null
				|| data.rankingList.size() == 0) {
			showLoading();
		}
		mIndex = 1;
		requestData();
	}

	/**
	 * Stops both pull animations, since either gesture may have started the request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 关闭键盘
		AppTools.hiddenKeyBoard(activity);
	}

	/**
	 * Null until a first page returns non-null data; the host checks for that.
	 */
	public AsyncPKRankingData getData() {
		return data;
	}

}
