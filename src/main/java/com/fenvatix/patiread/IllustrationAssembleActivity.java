/*
 * Lets the user browse illustration categories in a grid and returns the chosen illustrations to
 * the caller. The caller's list arrives as a Serializable extra, and tapping a category opens
 * IllustrationChooseActivity with that list, the category key and value, and the multiPhoto flag.
 * A result with request code 149 and result code 150 replaces the list's contents and finishes the
 * screen. The title back button and the back key return the list unchanged, and every exit uses
 * result code 148 with the list under the illustrations key.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.fenvatix.patiread.adapter.IllustrationAssembleAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MulitObject;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class IllustrationAssembleActivity extends MybaseActivity {
	/**
	 * Multi-photo selection is the default.
	 */
	public static void start(Context context, ArrayList<ObjectData> illustrations) {
		start(context, illustrations, true);
	}

	/**
	 * The context must be an Activity, because the screen is started for a result with request
	 * code 147.
	 */
	public static void start(Context context, ArrayList<ObjectData> illustrations, boolean multiPhoto) {
		Intent intent = new Intent(context, IllustrationAssembleActivity.class);
		intent.putExtra("illustrations", illustrations);
		intent.putExtra("multiPhoto", multiPhoto);
		((Activity) context).startActivityForResult(intent, 147);
	}

	private IllustrationAssembleActivity activity;
	private View rootView;
	private GridView mGridView;
	private IllustrationAssembleAdapter mAdapter;
	private ArrayList<MulitObject> list = new ArrayList<MulitObject>();
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;
	private boolean isDestoryed = false;// 属于Activity生命周期中的变量

	private ArrayList<ObjectData> illustrations;
	private boolean multiPhoto = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		// Read back under the keys start() used, and multiPhoto falls back to true if it is
		// absent.
		illustrations = (ArrayList<ObjectData>) getIntent().getSerializableExtra("illustrations");
		multiPhoto = getIntent().getBooleanExtra("multiPhoto", true);
		rootView = mInflater.inflate(R.layout.activity_illustration_assemble, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();

	}

	@Override
	protected void initViews() {
		setTitleStr("添加插图");
		// Returns the current list with result code 148, the same result the back key and
		// onActivityResult send.
		setLeftButton(R.layout.fh41_backbutton, view -> {
            Intent data = new Intent();
            data.putExtra("illustrations", illustrations);
            activity.setResult(148, data);
            activity.finish();
        });
		mGridView = (GridView) findViewById(R.id.gridview);
		mGridView.setSelector(new ColorDrawable(0));// 点击后的效果设置为透明
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Each tile passes its own key and value plus the shared list, so the chooser
				// starts from the illustrations picked so far.
				IllustrationChooseActivity.start(activity, illustrations, list.get(position).key, list.get(position).value, multiPhoto);
			}

		});
	}

	@Override
	protected void initData() {
		mAdapter = new IllustrationAssembleAdapter(this, list);
		mGridView.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	/**
	 * Sends no body parameters. Parsed categories are appended to list, which is not cleared here,
	 * and a retry is only offered after an empty or failed load.
	 */
	private void requestData() {
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_IllustrationCategory(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				hideOtherPage();
				JsonObject jsonObject = JsonObject.parse(json);
				// A missing data array and an array that yields no rows both end on the retryable
				// empty page.
				if (jsonObject.getJsonArray("data") == null) {
					showNullContentPage("暂无数据");
					return;
				}
				JsonArray jsonarray = jsonObject.getJsonArray("data");
				for (int i = 0; jsonarray != null && i < jsonarray.size(); i++) {
					list.add(MulitObject.parser((JsonObject) jsonarray.get(i)));
				}

				if (list.size() == 0) {
					showNullContentPage("暂无数据");
					return;
				}
				mAdapter.notifyDataSetChanged();

			}

			@Override
			public void fail(int errorCode, String errorMsg) {
				hideOtherPage();
				showNullContentPage(errorMsg);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only this request and result code pair is handled. The returned list replaces the
		// contents of illustrations in place and is passed straight back, so one pick closes both
		// screens.
		if (requestCode == 149 && resultCode == 150) {
			ArrayList<ObjectData> unitNoteBeans = (ArrayList<ObjectData>) data.getSerializableExtra("illustrations");
			illustrations.clear();
			illustrations.addAll(unitNoteBeans);
			Intent intent = new Intent();
			intent.putExtra("illustrations", illustrations);
			setResult(148, intent);
			activity.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isDestoryed = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key returns the list like the title back button does and consumes the event.
		// Other keys go to the base class.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent data = new Intent();
			data.putExtra("illustrations", illustrations);
			setResult(148, data);
			activity.finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showNullContentPage(String hintMsg) {
		hideOtherPage();
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, hintMsg);
	}

	/**
	 * A retry from the empty page shows the loader and fetches the categories again.
	 */
	private void refresh() {
		showLoading();
		requestData();
	}

}
