/*
 * Shows a paged list of rewards for the readId passed in the intent. requestData posts the readId,
 * the page number mIndex and a page size of 20. The callback replaces itemList on page 1 and
 * appends to it on later pages, and because the adapter shares itemList, notifyDataSetChanged
 * redraws it. Refresh resets mIndex to 1, load-more increments it, and a failed later page steps
 * it back. Tapping a row opens that user's reader page.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fenvatix.patiread.adapter.RewardListActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.UserRewardData;
import com.fenvatix.patiread.data.UserRewardListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 描述： 打赏的列表
 *
 */
public class RewardListActivity extends MybaseActivity {

	public static final String TAG = "com.fenvatix.patiread.RewardListActivity";
	private XListView mXlv;
	private RewardListActivity activity;
	private String readId;
	/**
	 * One-based page number, sent as pageNum.
	 */
	private int mIndex = 1;
	private View rootView;
	private ArrayList<UserRewardData> itemList = new ArrayList<UserRewardData>();
	/**
	 * Holds the page-1 response, and later pages' rewards are appended to its list as well.
	 */
	private UserRewardListData data;
	private RewardListActivityAdapter mAdapter;

	public static void showPage(Context context, String readId) {
		Intent intent = new Intent(context, RewardListActivity.class);
		intent.putExtra("readId", readId);
		context.startActivity(intent);
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		Intent intent = getIntent();
		if (null != intent) {
			readId = intent.getStringExtra("readId");
		}
		rootView = mInflater.inflate(R.layout.activity_rewardlist,
				getContentGroup(), false);
		setMyContentView(rootView);

		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		rootView.findViewById(R.id.back_layout).setOnClickListener(
				new View.OnClickListener() {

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
				requestData();
			}

			@Override
			public void onLoadMore() {
				mIndex++;
				requestData();
			}
		});

		this.mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list positions include header rows, so they are subtracted. With one header,
				// position 1 maps to item 0, and positions past the data (such as a footer) are
				// ignored.
				int headerViewCount = mXlv.getHeaderViewsCount();
				int itemPosition = position - headerViewCount;
				if (itemPosition < 0 || itemPosition > itemList.size() - 1) {
					return;
				}
				ReaderMainActivity.Companion.start(activity, itemList.get(itemPosition).userInfo.id);
			}
		});
	}

	@Override
	protected void initData() {
		mAdapter = new RewardListActivityAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("readId", readId);
		httpUtils.addBodyParam("pageNum", "" + mIndex);
		httpUtils.addBodyParam("pageSize", "" + 20);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_RewardListUrl(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String responseData) {

						JsonObject jsonObject = JsonObject
								.parse(responseData);
						hideOtherPage();
						mXlv.stopLoadMore();
						JsonObject jsonObjects = jsonObject
								.getJsonObject("data");
						UserRewardListData responsData = UserRewardListData
								.parser(jsonObjects);
						// An empty page after the first means the end of the list was reached, so
						// load-more is turned off. An empty first page shows the empty-content
						// view instead.
						if (null==responsData||null==responsData.rewardList
								||responsData.rewardList.size()==0) {
							if (mIndex>1) {
								mXlv.setPullLoadEnable(false);
							}else {
								showNullContentPage("暂无数据");
							}
							return;
						}
						if (null==responsData.rewardList) {
							responsData.rewardList=new ArrayList<UserRewardData>();
						}

							// A page shorter than 20 is treated as the last one. With exactly 40
							// rewards, pages 1 and 2 are full, so page 3 is requested, comes back
							// empty and turns load-more off.
							if (responsData.rewardList.size()<20) {
								MyLog.i("zhl", "responseData.rewardList.size() = " + responsData.rewardList.size());
								mXlv.setPullLoadEnable(false);
							}else {
								mXlv.setPullLoadEnable(true);
							}
						
						
						if (mIndex==1) {
							data=responsData;
							itemList.clear();
						}else {
							data.rewardList.addAll(responsData.rewardList);
						}
						itemList.addAll(responsData.rewardList);
						mAdapter.notifyDataSetChanged();
						hideOtherPage();
						stop();
					}

					@Override
					public void fail(int errorNo, String strMsg) {
						// Rolling back the page number makes the next load-more retry the same
						// page instead of skipping it.
						if (mIndex>1) {
							mIndex--;
						}
						showNullContentPage(strMsg);
						stop();
					}
				});
	}

	/**
	 * Shows the empty-content view with a retry action that reloads from page 1.
	 */
	private void showNullContentPage(String msg){
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		},msg);
	}
	
	/**
	 * Clears the list and restarts from page 1 behind the loading view.
	 */
	private void refresh() {
		showLoading();
		mIndex=1;
		itemList.clear();
		requestData();
	}
	
	/**
	 * Stops both indicators, since the callback does not know whether a refresh or a load-more
	 * started the request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
