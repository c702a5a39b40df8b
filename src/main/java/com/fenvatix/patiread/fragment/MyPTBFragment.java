/*
 * Shows the user's PTB balance in a list header and the trade history below it, loaded 20 records
 * per page. mIndex holds the current page and is changed before each request: pull-to-refresh and
 * refresh reset it to 1, load-more raises it by one, and a failed later page lowers it again. A
 * page with fewer than 20 records turns load-more off. An empty first page shows a half-screen
 * footer inside the list, so the balance header stays visible. A response that cannot be parsed
 * shows a full empty page.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.fenvatix.patiread.MallActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.MyPTBFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.MyPTBPageData;
import com.fenvatix.patiread.data.PTBTradeHstData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 我的PTB的界面
 */
public class MyPTBFragment extends BaseFragment {
	public static final String TAG = "com.fenvatix.patiread.fragment.MyPTBFragment";
	private View rootView;
	private View footView;
	private FragmentActivity activity;
	private XListView mXlv;

	/**
	 * One-based page number, read by the callback when the response arrives, so it must still name
	 * the page that was requested.
	 */
	private int mIndex = 1;
	private MyPTBFragmentAdapter mAdapter;

	private ArrayList<PTBTradeHstData> itemList = new ArrayList<PTBTradeHstData>();

	/**
	 * Tracks whether footView is attached to the list, so it is never added twice and only removed
	 * when present.
	 */
	private boolean isAddFootView = false;
	/**
	 * Holds the first page's response; later pages append their records to its hstList as well.
	 */
	private MyPTBPageData data;
	public static MyPTBFragment newInstance() {
		MyPTBFragment pageFragment = new MyPTBFragment();
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = mInflater.inflate(R.layout.fragment_my_ptb,
				getContentGroup(), false);
		setContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		hideTitle();
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		// The header holds the balance text and the recharge button that initHead fills in.
		View headView = mInflater.inflate(R.layout.fragment_my_ptb_head, null);
		mXlv.addHeaderView(headView);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				mIndex = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				// Raised before the request; fail() lowers it again if the page does not load.
				mIndex++;
				requestData();
			}
		});
	}

	@Override
	protected void initData() {

		mAdapter = new MyPTBFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("pageNum", String.valueOf(mIndex));
		// Page size 20, the same number used below to decide whether more pages exist.
		httpUtils.addBodyParam("pageSize", "20");
		httpUtils.send(HttpRequest.HttpMethod.POST,RequstManagerWrapper.getptbTradeHstUrl(), new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String success) {
						hideOtherPage();
						stop();
                        JsonObject responseJson = JsonObject.parse(success);
						MyPTBPageData responseData = MyPTBPageData.parser(responseJson.getJsonObject("data"));
						// Parsing gives null: on the first page an empty page is shown, and on a
						// later page load-more simply stops.
						if (responseData == null) {
							if (mIndex<=1){
								showNullContentPage("暂无数据");
							}else {
								mXlv.setPullLoadEnable(false);
							}
						} else {
							// The balance is refreshed on every successful response, later pages
							// included.
							initHead(responseData);
							if (responseData.hstList != null
									&& responseData.hstList.size() != 0) {
								// Real records replace any "no records" footer left from an
								// earlier empty first page.
								removeFootNullContentPage();
								if (responseData.hstList==null){
									responseData.hstList = new ArrayList<>();
								}
								// A full page of 20 keeps load-more on. A page of, say, 7 means it
								// was the last page, so load-more is turned off.
								if (responseData.hstList.size() < 20) {
                                    MyLog.i("dev","responseData.hstList.size() = " +responseData.hstList.size());
									mXlv.setPullLoadEnable(false);
								} else {
									mXlv.setPullLoadEnable(true);
								}
								// Page 1 replaces the shown rows; any other page appends to them.
								if (mIndex == 1) {
									data = responseData;
									itemList.clear();
								} else {
									data.hstList.addAll(responseData.hstList);
								}
								itemList.addAll(responseData.hstList);
								mAdapter.notifyDataSetChanged();
							} else {
								if (mIndex<=1){
									// With no records on the first page, the footer message sits
									// under the balance header instead of covering the screen.
									addFootNullContentPage("暂无消费记录数据");
								}else {
									mXlv.setPullLoadEnable(false);
								}
							}
						}
					}

					@Override
					public void fail(int code, String message) {
						// For example, if page 3 fails, mIndex goes back to 2, so the next
						// load-more asks for page 3 again. Page 1 is never lowered.
						if (mIndex > 1){
							mIndex--;
						}
						showNullContentPage(message);
						stop();
					}
				});
	}

	private void initHead(MyPTBPageData responseData) {
		TextView number_textview = (TextView) findViewById(R.id.number_textview);
		number_textview.setText(responseData.ptbAmount);
		findViewById(R.id.recharge_textview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Opens MallActivity with argument 0.
						MallActivity.start(activity, 0);
					}
				});
	}

	private void showNullContentPage(String message) {
		hideOtherPage();
		showWhiteBgNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, message);
	}

	private void addFootNullContentPage(String message) {
		if (isAddFootView) {
			return;
		}
		// The footer is inflated once and reused, with its height set to half of screenHeight.
		if (footView == null) {
			footView = mInflater.inflate(R.layout.load_error, null);
			footView.setBackgroundColor(0xffffff);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, screenHeight / 2);
			footView.setLayoutParams(params);
		}
		((TextView) footView.findViewById(R.id.error_loading_text)).setText(message);
		mXlv.addFooterView(footView);
		isAddFootView = true;
	}

	private void removeFootNullContentPage() {
		if (isAddFootView) {
			mXlv.removeFooterView(footView);
			isAddFootView = false;
		}
	}

	/**
	 * Shows the loading page and reloads from page 1; the empty page's retry action also uses it.
	 */
	public void refresh() {
		showLoading();
		mIndex = 1;
		requestData();
	}

	/**
	 * Ends both indicators, because the same callback serves pull-to-refresh and load-more.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
