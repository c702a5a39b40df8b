/*
 * Lets the user pick illustrations of one category from a grid loaded from the server, then hands
 * the picks back to the caller. A caller uses start, which passes the already chosen
 * illustrations, the category, a title and the multi-select flag as extras and waits on request
 * code 149. onCreate reads those extras, then initViews builds the grid and confirm button, and
 * initData attaches the adapter and runs requestData, which fills list and pre-marks matching
 * items. In multi-select mode the confirm button returns the adapter's selection with result code
 * 150; otherwise the button is hidden.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.IllustrationChooseAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.IllustrationData;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 插图选择
 * 
 */
public class IllustrationChooseActivity extends MybaseActivity {

	private IllustrationChooseActivity activity;
	private String category;
	private String name;
	private GridView mGridView;
	private TextView confirm_textview;
	private IllustrationChooseAdapter mAdapter;

	/**
	 * Rows parsed from the server reply; the adapter is built over this same list instance, so
	 * adding to it and then calling notifyDataSetChanged is how new rows appear in the grid.
	 */
	private ArrayList<IllustrationData> list = new ArrayList<IllustrationData>();

	/**
	 * Illustrations the caller already chose; a server item whose url equals one of their value
	 * fields starts out marked as chosen.
	 */
	private ArrayList<ObjectData> illustrations;

	private View rootView;

	private boolean multiPhoto = true;


	private static final int MY_PERMISSION_REQUEST_CODE = 10000;

	public static void start(Context context, ArrayList<ObjectData> illustrations, String category, String name) {
		start(context, illustrations, category, name, true);
	}

	/**
	 * The context is cast to Activity for startActivityForResult, so it must be an Activity or the
	 * cast throws ClassCastException.
	 */
	public static void start(Context context, ArrayList<ObjectData> illustrations, String category, String name, boolean multiPhoto) {
		Intent i = new Intent(context, IllustrationChooseActivity.class);
		i.putExtra("illustrations", illustrations);
		i.putExtra("category", category);
		i.putExtra("name", name);
		i.putExtra("multiPhoto", multiPhoto);
		((Activity) context).startActivityForResult(i, 149);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		illustrations = (ArrayList<ObjectData>) getIntent().getSerializableExtra("illustrations");
		category = getIntent().getStringExtra("category");
		name = getIntent().getStringExtra("name");
		// Falls back to the field's initial value, true, when the extra is missing.
		multiPhoto = getIntent().getBooleanExtra("multiPhoto",multiPhoto);
		rootView = mInflater.inflate(R.layout.activity_illustration_choose, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr(name);
		setLeftButton(R.layout.fh41_backbutton, v -> activity.finish());

		mGridView = (GridView) findViewById(R.id.gridview);
		// A colour of 0 is fully transparent ARGB, so the grid's default pressed highlight is not
		// drawn.
		mGridView.setSelector(new ColorDrawable(0));
		confirm_textview = (TextView) rootView.findViewById(R.id.confirm_textview);

		// Single-pick mode has no confirm step, so the button is removed from the layout.
		if (!multiPhoto) {
			confirm_textview.setVisibility(View.GONE);
		} else {
			confirm_textview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent i=new Intent();
					ArrayList<ObjectData> Illustrations=mAdapter.getIllustrations();
					i.putExtra("illustrations",Illustrations);

					// The caller reads result code 150 and the "illustrations" extra in its
					// handler for request code 149.
					setResult(150, i);
					activity.finish();
				}
			});
		}

	}

	@Override
	protected void initData() {
		mAdapter = new IllustrationChooseAdapter(this, list, illustrations,multiPhoto);
		mGridView.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	/**
	 * Only the first page of 20 items for the category is requested; refresh repeats the same
	 * request.
	 */
	private void requestData() {
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("pageNum", "1");
		mHttpUtils.addBodyParam("pageSize", "20");
		mHttpUtils.addBodyParam("category", category);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_IllustrationList(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String jsonStr) {
				hideOtherPage();
				JsonObject json = JsonObject.parse(jsonStr);
				// A reply without a data object is shown as the empty page rather than as an
				// error.
				if (null == json.getJsonObject("data")) {
					showNullContentPage("暂无数据");
					return;
				}
				String total = json.getJsonObject("data").getString("total");
				JsonArray jsonArray = json.getJsonObject("data").getJsonArray("list");
				for (int i = 0; jsonArray != null && i < jsonArray.size(); i++) {
					JsonObject data = (JsonObject) jsonArray.get(i);

					IllustrationData id = IllustrationData.parser(data);

					// Example: if the caller passed a value "x.png" and this item's url is
					// "x.png", the item starts as chosen and the inner loop stops at that first
					// match; single-pick mode skips this check.
					if(multiPhoto && illustrations.size() > 0) {
						for(int j=0;j<illustrations.size();j++) {
							if(TextUtils.equals(id.url,illustrations.get(j).value)) {
								id.isChoose = true;
								 break;
							}
						}
					}
					list.add(id);
				}

				// If parsing produced no rows, the empty page replaces a blank grid.
				if(list.size() == 0){
					showNullContentPage("暂无数据");
					return;
				}

				mAdapter.notifyDataSetChanged();
			}

			@Override
			public void fail(int code, String msg) {
				hideOtherPage();
				showNullContentPage(msg);
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean isDestoryed = false;

	@Override
	protected void onDestroy() {
		isDestoryed = true;

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Wraps the base class's empty page with a listener so tapping it retries through refresh.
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

	private void refresh(){
		showLoading();
		requestData();
	}

}
