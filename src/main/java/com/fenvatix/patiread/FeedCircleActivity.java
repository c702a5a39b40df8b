/*
 * Shows a paged feed in a pull-to-refresh XListView whose adapter reads mFeedList directly, so
 * each response edits that list in place and then notifies the adapter. Refresh, load-more, retry
 * and a successful publish result all call requestData, which posts pageNum and a page size of 20.
 * The success handler reads the shared pageNum to decide between replacing and appending. On the
 * first page it also splices outline items in after the leading tagged feeds.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.FeedAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.ItemOutlineData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class FeedCircleActivity extends MybaseActivity {
	private XListView mXlv;
	private FeedAdapter mAdapter;
	/**
	 * Shared with mAdapter, so it is never reassigned, only cleared and refilled.
	 */
	private List<FeedData> mFeedList = new ArrayList<FeedData>();
	/**
	 * Filled only from a first-page response and kept for later pages.
	 */
	private List<ItemOutlineData> itemList = new ArrayList<ItemOutlineData>();
	/**
	 * One-based page index; onRefresh and a publish result reset it to 1.
	 */
	private int pageNum = 1;
	private TextView mTvTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_feedcircle);
		// initViews must run first because initData sets the adapter on mXlv.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("爬梯圈");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.bt_publish).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(AppTools.isLogin()){
					PublishFeedActivity.start(FeedCircleActivity.this,"1",null);
				}else{
					LoginActivity.start(FeedCircleActivity.this);
				}
			}
		});
		mXlv = (XListView) findViewById(R.id.xlv);
		mXlv.setPullLoadEnable(true);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				pageNum = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				// The page advances before the request, so its response is appended rather than
				// replacing the list.
				pageNum++;
				requestData();
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one higher than the matching index in mFeedList.
				FeedDetailActivity.start(FeedCircleActivity.this,mFeedList.get(position-1).id);
			}
		});
	}

	/**
	 * Ends both indicators, since the response does not record whether a refresh or a load-more
	 * started it.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	@Override
	protected void initData() {
		mAdapter = new FeedAdapter(FeedCircleActivity.this, mFeedList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("pageNum", "" + pageNum);
		http.addBodyParam("pageSize", "20");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getFeedListUrl(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String result) {
						hideOtherPage();
						stop();
						JsonObject object = JsonObject.parse(result);
						// A first page replaces the contents, so both lists are emptied before
						// parsing.
						if (pageNum == 1) {
							mFeedList.clear();
							itemList.clear();
							mXlv.smoothScrollToPosition(0);
						}
						JsonArray array = object.getJsonObject("data")
								.getJsonArray("feedList");
						// A missing feedList array adds nothing.
						for (int i = 0; array != null && i < array.size(); i++) {
							mFeedList.add(FeedData.parse((JsonObject) array
									.get(i)));
						}
						if (pageNum == 1) {
							array = object.getJsonObject("data").getJsonArray("itemList");
							for (int i = 0; array != null && i < array.size(); i++) {
								itemList.add(ItemOutlineData.parse((JsonObject) array
										.get(i)));
							}
						}
						// Outline items go right after the leading tagged feeds
						int i = 0;
						for(FeedData feedData:mFeedList){
							if(feedData.isTag()){
								i++;
							}else{
								break;
							}
						}
						// Only the first page inserts items; with three items and i at 2 they land
						// at 2, 3 and 4, and the old entry at 2 moves to 5.
						if(pageNum == 1){
							for(ItemOutlineData item:itemList){
								// Wrapper entry whose only set field is item.
								FeedData feedData = new FeedData();
								feedData.item = item;
								mFeedList.add(i, feedData);
								i++;
							}
						}
						mAdapter.notifyDataSetChanged();
					}

					@Override
					public void fail(int code, String message) {
						hideOtherPage();
						stop();
						// The retry request reuses the current pageNum.
						showNullContentPage(new MybaseActivity.onRefreshContentListener() {
							@Override
							public void onRefresh() {
								hideOtherPage();
								showLoading();
								requestData();
							}
						}, message);
					}
				});
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, FeedCircleActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A PUBLISH_FEED_SUCCESS result reloads the feed from the first page.
		if (resultCode == PublishFeedActivity.PUBLISH_FEED_SUCCESS) {
			pageNum = 1;
			requestData();
		}
	}
}
