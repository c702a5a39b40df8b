/*
 * Shows the user's messages as a paged pull-to-refresh list, fetching 20 per POST and numbering
 * pages from 1 in mIndex. Refresh resets mIndex to 1 and load-more increments it before
 * requestData runs. The reply callbacks read mIndex to decide whether to replace or append, and
 * roll it back when a later page fails. Loading and error overlays take turns with the list by
 * toggling visibility. Tapping a row opens that message's action link.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyMessageActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.MessageData;
import com.fenvatix.patiread.data.MessageListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class MyMessageActivity extends MybaseActivity {

	public static final String TAG = MyMessageActivity.class.getName();

	private MyMessageActivity activity;
	private View rootView;

	private XListView mXlv;

	/**
	 * Holds the first page's parsed result; later pages' messages are appended to its messageList,
	 * so it is only valid after a page-1 success.
	 */
	private MessageListData data;

	/**
	 * The same list instance is handed to the adapter in initData, so it is changed in place and
	 * followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<MessageData> itemList = new ArrayList<MessageData>();
	private MyMessageActivityAdapter mAdapter;
	/**
	 * One-based page number sent as pageNum; success and fail read it when the reply arrives to
	 * choose between replace, append and rollback.
	 */
	private int mIndex = 1;

	// loading
	private LinearLayout internal_load_error_layout;
	private TextView internal_error_loading_text;
	private LinearLayout internal_loading_layout;
	private ImageView internal_loading_imageView;
	private AnimationDrawable internal_loading_animation_drawable;

	public static void showPage(Context context) {
		Intent intent = new Intent(context, MyMessageActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		rootView = mInflater.inflate(R.layout.my_message_activity_layout, getContentGroup(), false);
		setMyContentView(rootView);
		setBackground(R.color.blue);

		// initViews must run first because initData uses mXlv and the loading views it looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {

		setTitleStr("消息中心");

		setBackground(R.color.blue);
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		internal_load_error_layout = (LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);
		internal_error_loading_text = (TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);
		internal_loading_layout = (LinearLayout) rootView.findViewById(R.id.internal_loading_layout);
		internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);

		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Page 1 makes the success callback clear itemList and replace data instead of
				// appending.
				mIndex = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				// Incremented before the request; fail steps it back so the same page is asked for
				// again.
				mIndex = mIndex + 1;
				requestData();
			}
		});

		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// List positions count header views, so the header count is subtracted to index
				// itemList; e.g. with one header, position 1 becomes index 0, and header or footer
				// taps fall outside the range and are ignored.
				position = position - mXlv.getHeaderViewsCount();
				if (position < 0 || position > itemList.size() - 1)
					return;
				ParserActivityAction.gotoHrefLinkAction(activity, itemList.get(position).action);
			}

		});
	}

	@Override
	protected void initData() {
		mAdapter = new MyMessageActivityAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		// The loading overlay hides the list until the first reply, and hideInternalOtherPage
		// reveals it again.
		showInternalLoading();
		requestData();
	}


	/**
	 * Builds a fresh request per call with the current mIndex; the callbacks update the list, the
	 * overlays and the pull indicators.
	 */
	private void requestData() {
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("pageNum", mIndex + "");
		mHttpUtils.addBodyParam("pageSize", "20");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MessageList(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				hideInternalOtherPage();
				mXlv.stopLoadMore();
				JsonObject obj = JsonObject.parse(result);
				MessageListData data = MessageListData.parser(obj.getJsonObject("data"));
				// An empty reply on page 1 means there are no messages at all, while on a later
				// page it only means the end was reached.
				if (data == null || data.messageList == null||data.messageList.size()==0) {
					if(mIndex<=1){
						showInternalNullContentPage("暂无消息");
					}else{
						mXlv.setPullLoadEnable(false);
					}
					return;
				}
				
				// A page shorter than pageSize is taken as the last one; e.g. 13 items turns
				// load-more off, while exactly 20 keeps it on and a following empty page is caught
				// by the check above.
				if(data.messageList.size()<20){
					MyLog.i("dbg", "responseData.messageList.size() = " + data.messageList.size());
					mXlv.setPullLoadEnable(false);
				}else{
					mXlv.setPullLoadEnable(true);
				}
				
				// Page 1 replaces both data and itemList; later pages are appended to both so they
				// stay in step.
				if (mIndex == 1) {
					MyMessageActivity.this.data = data;
					itemList.clear();
				} else {
					MyMessageActivity.this.data.messageList.addAll(data.messageList);
				}
				itemList.addAll(data.messageList);
				mAdapter.notifyDataSetChanged();
				hideInternalOtherPage();
				// Ends both the refresh and load-more indicators because the callback does not
				// track which gesture started the request.
				stop();
			}

			@Override
			public void fail(int code, String message) {
				// Example: a failed page 3 sets mIndex back to 2, so the next load-more requests
				// page 3 again; page 1 stays at 1.
				if (mIndex > 1) {
					mIndex = mIndex - 1;
				}
				// The error overlay hides the list even when earlier pages were already shown.
				showInternalNullContentPage(message);
				stop();
			}
		});
	}

	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	/**
	 * Serves both the empty result and the network error; tapping the overlay reloads from page 1.
	 */
	private void showInternalNullContentPage(String errorStr) {
		hideInternalOtherPage();
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.VISIBLE);

		// TextUtils.isEmpty is true for both null and "", so a failure without a message still
		// shows the default text.
		if(TextUtils.isEmpty(errorStr)){
			errorStr = "网络异常";
		}
		internal_error_loading_text.setText(errorStr);
		
		internal_load_error_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refreshInternalList();
			}
		});
	}

	private void showInternalLoading() {
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.GONE);
		startInternalLoadingAnim();
	}

	private void hideInternalOtherPage() {
		stopInternalLoadingAnim();
		mXlv.setVisibility(View.VISIBLE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.GONE);
	}

	/**
	 * Shows the loading overlay only when nothing is listed yet, then restarts at page 1; the
	 * cleared list reaches the adapter only on the next success.
	 */
	private void refreshInternalList() {
		if (itemList.size() <= 0) {
			showInternalLoading();
		}
		mIndex = 1;
		itemList.clear();
		requestData();
	}

	/**
	 * Stops any running animation first, then lazily looks up the image and caches its background,
	 * which must be an AnimationDrawable or the cast throws.
	 */
	private void startInternalLoadingAnim() {
		stopInternalLoadingAnim();
		if (internal_loading_imageView == null) {
			internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
		}
		if (internal_loading_animation_drawable == null) {
			internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView.getBackground();
		}
		if (!internal_loading_animation_drawable.isRunning()) {
			internal_loading_animation_drawable.start();
		}
	}

	/**
	 * The drawable is cached only once startInternalLoadingAnim has run, hence the null check.
	 */
	private void stopInternalLoadingAnim() {
		if (internal_loading_animation_drawable != null && internal_loading_animation_drawable.isRunning()) {
			internal_loading_animation_drawable.stop();
		}

	}
}
