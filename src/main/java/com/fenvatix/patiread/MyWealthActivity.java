/*
 * Shows the user's chest: a currency balance, a flower count and a grid of avatar frames, all
 * filled from one POST request to the chest URL. onCreate sets the layout, wires the click
 * handlers in initViews, then starts the request through initData. On success the fields and grid
 * adapter are built from the parsed response. The avatar and nick extras set by start() are handed
 * to the adapter. A matching result from the recharge screen reloads the data and sends a
 * broadcast.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyAvatarAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MyWealthData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的宝箱
 */
public class MyWealthActivity extends MybaseActivity {

	/**
	 * 1024 * 20 is 20480 and 1024 * 32 is 32768; onActivityResult reloads only when both codes
	 * match.
	 */
	public static final  int REQUEST_CODE = 1024 * 20;
	public static final  int RESULT_CODE = 1024 * 32;

	private TextView tvPtcNum;
	private TextView tvFlowerNum;

	private GridView gridView;
	private MyAvatarAdapter adapter;

	/**
	 * Replaced on each successful request; the flower help dialog and the grid height calculation
	 * read from it.
	 */
	private MyWealthData data;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setMyContentView(R.layout.activity_mywealth);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("我的宝箱");
		setLeftButton(R.layout.fh41_backbutton,new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		gridView = (GridView) findViewById(R.id.gridview);
		tvPtcNum = (TextView) findViewById(R.id.tv_ptcnum);
		tvFlowerNum = (TextView) findViewById(R.id.tv_flower_num);

		findViewById(R.id.ll_flower_qus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(MyWealthActivity.this, R.style.MyDialogStyle);
				String msg = "";
				// Each entry becomes its own line, so the message always ends with a trailing
				// newline.
				for (String str : data.howEarnFlower) {
					msg += str + "\n";
				}
				dialog.setMessage(msg);
				dialog.hidePositiveButton();
				dialog.setNegativeButton("我知道了", new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
			}
		});

		findViewById(R.id.tv_ptchistory).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PatiBHistoryActivity.start(MyWealthActivity.this);
			}
		});

		findViewById(R.id.tv_duihuan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RechargeActivity.showPageForResult(MyWealthActivity.this, REQUEST_CODE);
			}
		});
	}

	@Override
	protected void initData() {
		requestData();
	}

	private void requestData() {
		// The loading page stays up until hideOtherPage runs in either callback.
		showLoading();
		MyHttpUtils http = new MyHttpUtils();
		String url = RequstManagerWraper.getchestUrl();
		http.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String jsonObj) {
				hideOtherPage();

				JsonObject jsonObject = JsonObject.parse(jsonObj);
				data = MyWealthData.parse(jsonObject.getJsonObject("data"));
				tvPtcNum.setText(data.ptbAmount);
				tvFlowerNum.setText(data.flowerNum);
				if (data.avatorFrameList != null) {
					// The extras come from start(); getStringExtra returns null when an extra is
					// absent.
					Intent intent = getIntent();
					adapter = new MyAvatarAdapter(MyWealthActivity.this, data.avatorFrameList, intent.getStringExtra("avatar"), intent.getStringExtra("nick"));
					gridView.setAdapter(adapter);
					setGridViewHeight();
				}
			}

			@Override
			public void fail(int code, String msg) {
				hideOtherPage();
				showNullContentPage(new  onRefreshContentListener() {
					@Override
					public void onRefresh() {
						// Retrying reruns the whole request, so the loading page shows again.
						requestData();
					}
				}, msg);
			}
		});
	}

	private void setGridViewHeight() {
			// Passing 0 for both specs measures with MeasureSpec.UNSPECIFIED, so the first cell's
			// natural height stands for every row.
			View mView = adapter.getView(0, null, gridView  );
			mView.measure(0, 0);
			int height = mView.getMeasuredHeight();
			ViewGroup.LayoutParams params = gridView.getLayoutParams();
			// With 3 frames this gives 4 / 4 + 1 = 2 rows; with 7 frames it gives 8 / 4 + 1 = 3
			// rows.
			int row = ((data.avatorFrameList.size() + 1) / 4)+1;
			// Each gap between rows is 10dp, so 2 rows add one gap and 3 rows add two.
			params.height = height * row + (row - 1) * AppTools.dip2px(MyWealthActivity.this,10);
			gridView.setLayoutParams(params);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE && resultCode == RESULT_CODE) {
			requestData();
			// Other components listening for "fillinfo_action" are told to refresh after a
			// recharge.
			Intent intent = new Intent("fillinfo_action");
			sendBroadcast(intent);
		}
	}

	public static void start(Context context, String avatar,String nick) {
		Intent i = new Intent(context,MyWealthActivity.class);
		i.putExtra("avatar", avatar);
		i.putExtra("nick", nick);
		context.startActivity(i);
	}

}
