/*
 * Collects a daily reminder time from two cyclic wheels and posts it to the save-plan URL,
 * together with the plan fields carried in the SavePlanRequestData extra. start() puts the request
 * object into the intent, and onCreate reads it back before it builds the views. initViews creates
 * the wheels before initData gives them adapters and preselects the current time. Tapping the
 * button runs savePlan, which writes remindTime into the shared request object and shows the
 * dialog. On success it broadcasts the addplan action, sets result 203 and finishes; on failure it
 * only dismisses the dialog and shows a toast.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.SavePlanRequestData;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.wheel.ArrayWheelAdapter;
import com.fenvatix.patiread.view.wheel.WheelView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Calendar;

/**
 * 定制学习计划的最后一步：选每天的提醒时间，连同 MakePlansActivity 选好的内容一起保存计划。
 * 保存成功后发出 addplan 广播，返回结果码 203。
 */
public class AddTimeAlertActivity extends MybaseActivity {

	/**
	 * Plan fields received from the caller; savePlan writes remindTime into this same object
	 * before sending it.
	 */
	private SavePlanRequestData requestData;
	private WheelView hourWheel, minuteWheel;

	public static void start(Activity activity, SavePlanRequestData requestData, int requestCode) {
		Intent intent = new Intent(activity, AddTimeAlertActivity.class);
		intent.putExtra("requestData", requestData);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stays null if the activity was started without the "requestData" extra, and savePlan
		// reads it without a check.
		requestData = (SavePlanRequestData) getIntent().getSerializableExtra("requestData");
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("提醒时间");
		setLeftButton(R.layout.fh41_backbutton, view -> finish());
		LinearLayout content = new LinearLayout(this);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		LinearLayout wheels = new LinearLayout(this);
		hourWheel = new WheelView(this);
		minuteWheel = new WheelView(this);
		// Zero width with weight 1 splits the row evenly between the hour and minute wheels.
		wheels.addView(hourWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		wheels.addView(minuteWheel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		content.addView(wheels);
		TextView save = new TextView(this);
		save.setText("完成");
		save.setTextSize(16);
		save.setTextColor(Color.WHITE);
		save.setGravity(Gravity.CENTER);
		save.setBackgroundColor(0xff27aafd);
		// Padding and margin scale with screen width; for example, a 1080 px wide screen gives 43
		// px.
		int padding = screenWidth / 25;
		save.setPadding(padding, padding, padding, padding);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.setMargins(padding, padding, padding, padding);
		content.addView(save, lp);
		save.setOnClickListener(view -> savePlan());
		setMyContentView(content);
	}

	@Override
	protected void initData() {
		String[] hours = new String[24];
		String[] minutes = new String[60];
		// One loop fills both arrays: minutes covers 0–59, and hours takes only the first 24
		// indices, giving labels such as "07时" and "05分".
		for (int i = 0; i < minutes.length; i++) {
			minutes[i] = String.format("%02d分", i);
			if (i < hours.length) {
				hours[i] = String.format("%02d时", i);
			}
		}
		hourWheel.setAdapter(new ArrayWheelAdapter<String>(hours));
		minuteWheel.setAdapter(new ArrayWheelAdapter<String>(minutes));
		hourWheel.setCyclic(true);
		minuteWheel.setCyclic(true);
		Calendar now = Calendar.getInstance();
		// Item i is labelled with the value i, so the wheel index equals the hour or minute and
		// this preselects the current time.
		hourWheel.setCurrentItem(now.get(Calendar.HOUR_OF_DAY));
		minuteWheel.setCurrentItem(now.get(Calendar.MINUTE));
	}

	/** 保存计划 */
	private void savePlan() {
		// Wheel indices are used directly as values; for example, hour item 7 and minute item 5
		// give "07:05".
		requestData.remindTime = String.format("%02d:%02d", hourWheel.getCurrentItem(), minuteWheel.getCurrentItem());
		mDialog.show();
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("category1", requestData.category1);
		httpUtils.addBodyParam("category2", requestData.category2);
		httpUtils.addBodyParam("number", requestData.number);
		httpUtils.addBodyParam("cycle", requestData.cycle);
		httpUtils.addBodyParam("type", requestData.type);
		httpUtils.addBodyParam("remindTime", requestData.remindTime);
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_SavePlanUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String response) {
				mDialog.dismiss();
				MToast.toast(AddTimeAlertActivity.this, "学习计划已保存");
				sendBroadcast(new Intent("com.fenvatix.patiread.addplan"));
				// Result code 203 is what the caller sees when the plan was saved; back navigation
				// finishes without setting it.
				setResult(203);
				finish();
			}

			@Override
			public void fail(int status, String errorMsg) {
				mDialog.dismiss();
				// Shows the server's message when there is one, otherwise a generic retry text.
				MToast.toast(AddTimeAlertActivity.this, TextUtils.isEmpty(errorMsg) ? "保存失败，请稍后重试~" : errorMsg);
			}
		});
	}
}
