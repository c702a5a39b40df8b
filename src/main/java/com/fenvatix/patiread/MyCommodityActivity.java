/*
 * Lists bought items in a pull-to-refresh XListView, fetched 20 at a time. mIndex holds the page
 * number: pulling down or retrying from the blank page resets it to 1, load-more increments it,
 * and requestData sends it as pageNum. A successful page 1 replaces mList and data; later pages
 * are appended, and a page with fewer than 20 items turns load-more off. On failure a load-more
 * page number is rolled back, and the error shows as a toast if rows are already listed, otherwise
 * as a blank page.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.fenvatix.patiread.adapter.MyCommodityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.BoughtItemData;
import com.fenvatix.patiread.data.MyCommodityListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/** 我的购买列表 */
public class MyCommodityActivity extends MybaseActivity {
	private View rootView;
	private MyCommodityActivity activity;
	private XListView mXlv;
	/**
	 * The page number starts at 1, and requestData sends it as pageNum.
	 */
	private int mIndex = 1;
	private ArrayList<BoughtItemData> mList = new ArrayList<BoughtItemData>();
	/**
	 * Holds the page-1 response, and later pages are added to its boughtItemList; mList holds the
	 * same rows for the adapter.
	 */
	private MyCommodityListData data;
	private MyCommodityAdapter mAdapter;

	public static void startMyCommodityPage(Context context) {
		Intent intent = new Intent(context, MyCommodityActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		rootView = mInflater.inflate(R.layout.mycommodity_list_layout,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("我的商品");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mIndex = 1;
				refresh();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request is sent; fail() undoes this so the same page can
				// be requested again.
				mIndex++;
				requestData();
			}
		});
	}

	@Override
	protected void initData() {
		mAdapter = new MyCommodityAdapter(activity, mList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyLog.i("zhl","requestData...");
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("pageNum", mIndex + "");
		// The page size must match the 20 that success() uses to decide whether more pages exist.
		mHttpUtils.addBodyParam("pageSize", "20");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_BoughtListUrl(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String json) {
						MyLog.d("com.fenvatix.patiread.base.MybaseActivity", json);
						final JsonObject jsonObject = JsonObject.parse(json);
						MyLog.i("zhl","resultObject = "+jsonObject.toJsonString());
						final MyCommodityListData responseData = MyCommodityListData
								.parser(jsonObject.getJsonObject("data"));
						if (responseData == null
								|| responseData.boughtItemList == null
								|| responseData.boughtItemList.size() == 0) {
							// Empty on page 1 means there is no content at all; empty on a later
							// page means the previous page was the last. For example, with 40
							// items, pages 1 and 2 return 20 each and page 3 returns nothing,
							// which turns load-more off.
							if (mIndex <= 1) {
								showNullContentPage("暂无数据~");
							} else {
								mXlv.setPullLoadEnable(false);
							}
							return;
						}
						if (responseData.boughtItemList == null) {
							responseData.boughtItemList = new ArrayList<BoughtItemData>();
						}
						// A short page is taken as the last one; for example, 13 items on page 2
						// turns load-more off, and exactly 20 leaves it on.
						if (responseData.boughtItemList.size() < 20) {
							mXlv.setPullLoadEnable(false);
						} else {
							mXlv.setPullLoadEnable(true);
						}
						// On page 1 the list is cleared before the rows are added, so a pull-down
						// refresh replaces the rows instead of duplicating them.
						if (mIndex == 1) {
							data = responseData;
							mList.clear();
						} else {
							data.boughtItemList
									.addAll(responseData.boughtItemList);
						}
						mList.addAll(responseData.boughtItemList);
						mAdapter.notifyDataSetChanged();
						// Removes the loading or blank page so the list shows.
						hideOtherPage();
						// Ends both the header and footer animations, whichever one started this
						// request.
						stop();
					}

					@Override
					public void fail(int code, String message) {
						// For example, if page 3 fails to load, mIndex goes back to 2, so the next
						// load-more asks for page 3 again.
						if (mIndex > 1) {
							mIndex--;
						}
						if (mList.size() > 0) {
							MToast.toast(activity, "不好意思，加载有点问题，请您重试一下~");
						} else {
							showNullContentPage(message);
						}
						stop();
					}
				});
	}

	// 空页面
	private void showNullContentPage(String warn) {
		hideOtherPage();
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {

			@Override
			public void onRefresh() {
				// Retrying from the blank page shows the loading page first, then fetches page 1
				// again.
				showLoading();
				refresh();
			}
		}, warn);
	}

	/** 下拉刷新 */
	private void refresh() {
		mIndex = 1;
		requestData();
	}

	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
