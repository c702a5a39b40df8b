/*
 * Shows the honors of the user whose id was passed to newInstance, in a pull-to-refresh list
 * without paging. Each request, whether from pull-to-refresh or from a retry on the empty page,
 * clears the list and refills it from data.honorList. A list that is missing or empty shows a "no
 * honors" page instead, and a failure shows the server's message, both with a retry action.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.MyHonorAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.HonorData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class MyHonorFragment extends BaseFragment {
	public static final String TAG = "com.fenvatix.patiread.fragment.MyHonorFragment";
	private View rootView;
	private FragmentActivity activity;
	private MyHonorAdapter mAdapter;
	private XListView mXlv;
	private String userId;
	private ArrayList<HonorData> itemList = new ArrayList<HonorData>();

	/**
	 * Stores the arguments in a Bundle so they are kept when the system recreates the fragment.
	 */
	public static MyHonorFragment newInstance(int type, String userId) {
		MyHonorFragment pageFragment = new MyHonorFragment();
		Bundle bundle = new Bundle();
		bundle.putInt("type", type);
		bundle.putString("userId", userId);
		pageFragment.setArguments(bundle);
		return pageFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = getActivity();
		// Relies on the arguments set by newInstance; creating the fragment any other way leaves
		// getArguments() null.
		userId = getArguments().getString("userId");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		rootView = mInflater.inflate(R.layout.fragment_my_honor,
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
				requestData();
			}

			@Override
			public void onLoadMore() {

			}
		});
		// Load-more stays off because one response holds the whole list.
		mXlv.setPullLoadEnable(false);
	}

	@Override
	protected void initData() {
		mAdapter = new MyHonorAdapter(activity, itemList,userId);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	private void requestData() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("uId",userId);
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.getHonorListUrl(), new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String success) {
						stop();
						hideOtherPage();
						// Clearing before parsing makes each refresh replace the rows instead of
						// appending to them.
						itemList.clear();
						mAdapter.notifyDataSetChanged();
						JsonObject responseJson = JsonObject.parse(success);
						JsonArray array = responseJson.getJsonObject("data").getJsonArray(
								"honorList");
						// A null or empty honorList shows the empty page rather than an empty
						// list.
						if (array != null && array.size() > 0) {
							for (int i = 0; i < array.size(); i++) {
								itemList.add(HonorData.parser((JsonObject) array.get(i)));
							}
							mAdapter.notifyDataSetChanged();
						} else {
							showNullContentPage("暂无荣誉");
						}
					}
					@Override
					public void fail(int code, String message) {
						showNullContentPage(message);
						stop();
					}
				});
	}

	/**
	 * The retry shows the loading page and repeats the same request.
	 */
	private void showNullContentPage(String message) {
		hideOtherPage();
		showWhiteBgNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				showLoading();
				requestData();
			}
		}, message);
	}

	/**
	 * Ends both the pull-to-refresh and the load-more indicators, whichever one started the
	 * request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
