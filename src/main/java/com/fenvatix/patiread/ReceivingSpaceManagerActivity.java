/*
 * Shows the user's saved delivery addresses as a list loaded by POST in pages of 20, with
 * pull-to-refresh, load-more and an empty layout that opens the address editor to add one. The
 * page number mIndex is shared by the list listeners and the request callbacks. mList is the list
 * the adapter was built with, so each change to it is followed by notifyDataSetChanged.
 * showDeleteDialog deletes one entry on the server and then from the list. onActivityResult
 * applies results from the editor: a replaced item for request 110, or a full reload after request
 * 111.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.patiread.adapter.ReceivingSpaceManagerAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ExpressAddressData;
import com.fenvatix.patiread.data.ReceivingSpacePageData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class ReceivingSpaceManagerActivity extends MybaseActivity {
	public static final String TAG = "com.fenvatix.patiread.ReceivingSpaceManagerActivity";
	public ReceivingSpaceManagerAdapter mAdapter;
	private XListView mXlv;
	private ReceivingSpaceManagerActivity activity;
	/**
	 * Backing list handed to the adapter; it is edited in place, never replaced, so the adapter
	 * keeps seeing the same instance.
	 */
	private ArrayList<ExpressAddressData> mList = new ArrayList<ExpressAddressData>();
	private View rootView;
	/**
	 * One-based page number sent as pageNum: set to 1 on refresh, raised by load-more and lowered
	 * again when that request fails.
	 */
	private int mIndex = 1;
	/**
	 * Holds the first page's response; later pages are appended to its addressList.
	 */
	private ReceivingSpacePageData data;
	private LinearLayout add_receiving_space_layout;
	/**
	 * Kept in a field so a second call while the dialog is showing returns early.
	 */
	private AlertDialog deleteDialog;

	public static void showReceivingSpaceManagerPage(Context mContext) {
		mContext.startActivity(new Intent(mContext,
				ReceivingSpaceManagerActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.activity = this;
		rootView = mInflater.inflate(R.layout.receiving_space_manager_activity,
				getContentGroup(), false);
		setMyContentView(rootView);

		// initViews must run first because initData attaches the adapter to mXlv, which initViews
		// looks up.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("收货地址管理");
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
				// Restarting at page 1 makes the success path clear mList before adding the new
				// rows.
				mIndex = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				mIndex++;
				requestData();
			}
		});

		add_receiving_space_layout = (LinearLayout) rootView
				.findViewById(R.id.add_receiving_space_layout);
		add_receiving_space_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity,
						ReceivingSpaceEditActivity.class);
				// Request code 111 pairs with result code 211 in onActivityResult, which reloads
				// the list after an address is added.
				intent.putExtra("type", 1);
				activity.startActivityForResult(intent, 111);
			}

		});
	}

	@Override
	protected void initData() {
		mAdapter = new ReceivingSpaceManagerAdapter(activity, mList, this);
		mXlv.setAdapter(mAdapter);
		// The loading page shown here is hidden by hideOtherPage in the request callbacks.
		showLoading();
		requestData();
	}

	private void requestData() {
		MyLog.i("zhl", "requestData...");
		MyHttpUtils helper = new MyHttpUtils();
		helper.addBodyParam("pageNum", "" + mIndex);
		// Must match the 20 in the size check below, which decides whether another page may exist.
		helper.addBodyParam("pageSize", "" + 20);

		helper.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_AddressListUrl(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String result) {
						MyLog.d(TAG, result);
						JsonObject resultObject = JsonObject.parse(result);
						MyLog.i("zhl",
								"resultObject = " + resultObject.toJsonString());
						final ReceivingSpacePageData responseData = ReceivingSpacePageData
								.parser(resultObject.getJsonObject("data"));

						if (null == responseData
								|| null == responseData.addressList
								|| 0 == responseData.addressList.size()) {
							// An empty page after the first only means the end was reached, so the
							// list stays and load-more is switched off; an empty first page hides
							// the list and shows the add layout.
							if (mIndex > 1) {
								mXlv.setVisibility(View.VISIBLE);
								add_receiving_space_layout
										.setVisibility(View.GONE);
								mXlv.setPullLoadEnable(false);
								hideOtherPage();
							} else {
								mXlv.setVisibility(View.GONE);
								add_receiving_space_layout
										.setVisibility(View.VISIBLE);
								hideOtherPage();
							}
							return;
						}

						mXlv.setVisibility(View.VISIBLE);
						add_receiving_space_layout.setVisibility(View.GONE);
						if (null == responseData.addressList) {
							responseData.addressList = new ArrayList<ExpressAddressData>();
						}

						// A full page of 20 allows another load-more; for example, 7 rows means
						// this was the last page.
						if (responseData.addressList.size() < 20) {
							MyLog.i(
									"zhl",
									"responseData.addressList.size() = "
											+ responseData.addressList.size());
							mXlv.setPullLoadEnable(false);
						} else {
							mXlv.setPullLoadEnable(true);
						}

						// Page 1 replaces both data and mList; later pages are appended to both.
						if (mIndex == 1) {
							data = responseData;
							mList.clear();
						} else {
							data.addressList.addAll(responseData.addressList);
						}
						mList.addAll(responseData.addressList);

						mAdapter.notifyDataSetChanged();

						hideOtherPage();
						stop();
					}

					@Override
					public void fail(int error, String msg) {
						// Undoes the increment from onLoadMore: if loading page 3 fails, mIndex
						// goes back to 2, so the next load-more asks for page 3 again.
						if (mIndex > 1) {
							mIndex--;
						}
						showNullContentPage(msg);
						stop();
					}
				});
	}

	private void showNullContentPage(String msg) {
		hideOtherPage();
		// The retry action calls refresh, which shows loading, resets to page 1 and clears the
		// list before requesting again.
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, msg);
	}

	private void refresh() {
		showLoading();
		mIndex = 1;
		mList.clear();
		requestData();
	}

	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	public void showDeleteDialog(final int position) {
		if (null != deleteDialog && deleteDialog.isShowing()) {
			return;
		}

		deleteDialog = new AlertDialog.Builder(activity).create();
		deleteDialog.show();
		deleteDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);

		TextView content_textview = (TextView) deleteDialog.getWindow()
				.findViewById(R.id.content_textview);
		content_textview.setText("确认删除您当前的收货地址信息吗？");

		Button ok_button = (Button) deleteDialog.getWindow().findViewById(
				R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MyHttpUtils helper = new MyHttpUtils();
				// position is captured when the dialog opens and indexes mList, both for this id
				// and for the later removal.
				helper.addBodyParam("addressId", mList.get(position).id);

				helper.send(HttpRequest.HttpMethod.POST,
						RequstManagerWrapper.delete_AddressUrl(),
						new MyHttpUtils.OnNetCallBack() {

							@Override
							public void success(String result) {
								MyLog.d(TAG, result);
								JsonObject resultObject = JsonObject
										.parse(result);
								MyLog.i("zhl",
										"resultObject = "
												+ resultObject.toJsonString());
								String status = resultObject.getJsonObject(
										"data").getString("status");
								String message = resultObject.getJsonObject(
										"data").getString("message");

								// A status of "1" removes the row locally instead of reloading;
								// the server message is shown if present, otherwise the default
								// text.
								if (TextUtils.equals("1", status)) {
									Toast.makeText(
											activity,
											(TextUtils.isEmpty(message) ? "删除成功！"
													: message),
											Toast.LENGTH_SHORT).show();
									mList.remove(position);
									mAdapter.notifyDataSetChanged();

									// Removing the last row switches to the same empty layout used
									// for an empty first page.
									if (mList.size() == 0) {
										mXlv.setVisibility(View.GONE);
										add_receiving_space_layout
												.setVisibility(View.VISIBLE);
									}
								} else {
									Toast.makeText(
											activity,
											(TextUtils.isEmpty(message) ? "删除失败，请重试！"
													: message),
											Toast.LENGTH_SHORT).show();
								}
							}

							@Override
							public void fail(int error, String msg) {
								Toast.makeText(activity, "删除失败，请重试！",
										Toast.LENGTH_SHORT).show();
							}
						});
				// The dialog closes as soon as the request is sent, before any response arrives.
				deleteDialog.dismiss();
			}
		});

		Button cancel_button = (Button) deleteDialog.getWindow().findViewById(
				R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteDialog.dismiss();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 110 with result 210 carries an edited item. Removing and then inserting at the
		// same index replaces it in place, so a position of 2 updates the third row.
		if (requestCode == 110 && resultCode == 210)
		{
			if (data.getIntExtra("position", -1) >= 0) {
				mList.remove(data.getIntExtra("position", -1));
				mAdapter.notifyDataSetChanged();

				mList.add(data.getIntExtra("position", -1),
						(ExpressAddressData) data.getSerializableExtra("item"));
				mAdapter.notifyDataSetChanged();
			}
		} else if (requestCode == 111 && resultCode == 211) {
			// Request 111 with result 211 reloads from page 1 only when a non-empty id is
			// returned.
			if (!TextUtils.isEmpty(data.getStringExtra("id"))) {
				refresh();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
