/*
 * Shows the shipping progress of one trade: the tradeId from the launching Intent is POSTed, and
 * the response's data object is parsed into a LogisticsDetailData. Its shipper, tracking code and
 * status fill a list header, while its tracking entries fill the list. Pull-to-refresh and
 * load-more both rerun the same request, and each result replaces the whole list. The last good
 * result is kept in data, which decides whether a later failure shows only a toast or the full
 * error page.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.LogisticsDetailAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.LogisticsDetailData;
import com.fenvatix.patiread.data.LogisticsInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class LogisticsDetailActivity extends MybaseActivity {

	private static final String TAG = "com.fenvatix.patiread.LogisticsDetailActivity";
	private String tradeId;
	private LogisticsDetailActivity activity;
	private View rootView;
	private XListView mXlv;
	private LinearLayout head_layout;
	/**
	 * Last successfully parsed result; null until the first success and never cleared afterwards.
	 */
	private LogisticsDetailData data;
	
	private LogisticsDetailAdapter mAdapter;
	private ArrayList<LogisticsInfoData> mList = new ArrayList<LogisticsInfoData>();
	
	public static void showPage(Context context, String tradeId) {
		Intent intent = new Intent(context, LogisticsDetailActivity.class);
		intent.putExtra("tradeId", tradeId);
		context.startActivity(intent);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		tradeId = getIntent().getStringExtra("tradeId");
		rootView = mInflater.inflate(R.layout.logistics_detail_activity, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}
	
	@Override
	protected void initViews() {
		setTitleStr("物流详情");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
			@Override
			public void onLoadMore() {
				// Load-more does not page: it repeats the full request, and initPage replaces all
				// rows with the new result.
				requestData();
			}
		});
	}
	
	@Override
	protected void initData() {
		mAdapter = new LogisticsDetailAdapter(activity, mList);
		mXlv.setAdapter(mAdapter);
		
		showLoading();
		requestData();
	}
	
	private void requestData() {
		
		MyLog.i("devlog", "requestData...");
		
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("tradeId", tradeId);
		httpUtils.send(HttpRequest.HttpMethod.POST, 
		RequstManagerWrapper.get_LogisticsInfoUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String responseInfo) {
				MyLog.d(TAG, responseInfo);
				
				JsonObject result = JsonObject.parse(responseInfo);
				
				MyLog.i("devlog", "resultObject = " + result.toJsonString());

				LogisticsDetailData mData = LogisticsDetailData.parse(result.getJsonObject("data"));
				// A null parse result shows the no-data page even when earlier data is on screen.
				if (mData == null) {
					showNullContentPage("暂无数据~");
				} else {
					data = mData;
					initPage();
					hideOtherPage();
					stop();
				}
			}
			@Override
			public void fail(int statusCode, String error) {
				// With data already shown, a failure only toasts and keeps the page; otherwise the
				// error page shows the server message, or a default when it is empty.
				if (data != null) {
					MToast.toast(activity, "不好意思，加载有点问题，请您重试一下~");
				} else {
					showNullContentPage(TextUtils.isEmpty(error) ? "不好意思，加载有点问题，请您重试一下~" : error);
				}
				stop();
			}
		});
	}
	
	private void initPage() {
		// The header is inflated and added once, on the first success; later calls only rewrite
		// its text views.
		if (head_layout == null) {
			head_layout = (LinearLayout) mInflater.inflate(R.layout.logistics_detail_head, null);
			mXlv.addHeaderView(head_layout);
		}
		TextView company_name_textview = (TextView) head_layout.findViewById(R.id.company_name_textview);
		company_name_textview.setText(data.shipperName);
		TextView logistics_num_textview = (TextView) head_layout.findViewById(R.id.logistics_num_textview);
		logistics_num_textview.setText(data.logisticsCode);
		TextView status_textview = (TextView) head_layout.findViewById(R.id.status_textview);
		// Status codes "1" to "4" map to fixed labels, an empty or null status maps to a no-info
		// label, and any other value maps to an error label; e.g. "2" gives the second label.
		status_textview.setText(TextUtils.isEmpty(data.status) ? "暂无信息" : 
			TextUtils.equals("1", data.status) ? "待发货" :
			TextUtils.equals("2", data.status) ? "已发货" :
			TextUtils.equals("3", data.status) ? "已签收" :
			TextUtils.equals("4", data.status) ? "问题件" : "状态错误" );
		
		// A missing entry list becomes empty, so addAll below still runs and the old rows are
		// cleared.
		if (data.logisticsInfo == null)
			data.logisticsInfo = new ArrayList<LogisticsInfoData>();
		
		mList.clear();
		mList.addAll(data.logisticsInfo);
		mAdapter.notifyDataSetChanged();
		
	}
	
	private void showNullContentPage(String tip) {
		hideOtherPage();
		// Uses the base-class overload; its retry shows loading and then calls refresh.
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {
			@Override
			public void onRefresh() {
				showLoading();
				LogisticsDetailActivity.this.refresh();
			}
		}, tip);
	}
	
	/**
	 * Loading is shown only while nothing has loaded yet, so a pull-to-refresh over existing data
	 * keeps the list visible.
	 */
	private void refresh() {
		if (data == null)
			showLoading();
		requestData();
	}
	
	/**
	 * Ends both the load-more footer and the refresh header, since either gesture may have started
	 * the request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
