/*
 * Shows the user's treasure box: a POST returns data that MyBagData parses into a list of
 * treasures and a list of message strings. Each treasure becomes an inflated icon-and-count item,
 * and each message becomes a padded text row. initData shows the loading page and sends the
 * request; on success it stores the result in data and calls initPage. A null parse result or a
 * failed request shows a blank page whose refresh calls initData again. initPage empties both
 * containers first, so a repeat load replaces the rows instead of adding to them.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MyBagData;
import com.fenvatix.patiread.data.TreasureData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

/**
 * 我的宝箱
 *
 */
public class MyBagActivity extends MybaseActivity {
	public static final String TAG = "com.fenvatix.patiread.MyBagActivity";
	private MyBagActivity activity;
	private View rootView;
	/**
	 * The last parsed response, replaced on each successful request and read only by initPage.
	 */
	private MyBagData data;
	private LinearLayout treasure_layout , message_layout;
	
	public static void showPage(Context context){
		context.startActivity(new Intent(context, MyBagActivity.class));
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		rootView = mInflater.inflate(R.layout.my_bag_activity_layout,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("我的宝箱");
		setBackground(R.color.blue);
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		treasure_layout = (LinearLayout) rootView.findViewById(R.id.treasure_layout);
		message_layout = (LinearLayout) rootView.findViewById(R.id.message_layout);
	}

	@Override
	protected void initData() {
		showLoading();
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		// No body parameters are added; the treasure endpoint is called as is.
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MyTreasure(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String json) {
				hideOtherPage();
				final JsonObject jsonObject = JsonObject.parse(json);
				// Only a null result from MyBagData.parser is treated as an error; the parser
				// decides how a missing "data" object is handled.
				data = MyBagData.parser(jsonObject.getJsonObject("data"));
				if(data == null){
					showNullContentPage("数据错误");
					return;
				}
				initPage();
			}
			
			@Override
			public void fail(int code, String message) {
				MyLog.e(TAG, message);
				hideOtherPage();
				showNullContentPage(message);
			}
		});
	}
	
	private void initPage(){
		// Both containers are emptied so that a refresh after an earlier success does not stack a
		// second set of rows.
		treasure_layout.removeAllViews();
		message_layout.removeAllViews();
		
		// A null or empty treasure list leaves this section empty, with no placeholder.
		if(data!=null && data.treasureList!=null && data.treasureList.size()>0){
			for(int i=0;i<data.treasureList.size();i++){
				final TreasureData treasure = data.treasureList.get(i);
				View item = mInflater.inflate(R.layout.my_bag_activity_treasure_item_layout,
						treasure_layout, false);
				ImageView icon_imageview = (ImageView) item.findViewById(R.id.icon_imageview);
				// When the icon URL is blank, no load starts and the image set in the item layout
				// stays.
				if(!TextUtils.isEmpty(treasure.icon)){
					bitmapUtils.display(icon_imageview, treasure.icon);
				}
				TextView num_textview = (TextView) item.findViewById(R.id.num_textview);
				num_textview.setText(treasure.num);
				// The container was just emptied, so inserting at index i adds the items in list
				// order.
				treasure_layout.addView(item, i);
			}
		}
		
		if(data!=null && data.messageList!=null && data.messageList.size()>0){
			// One LayoutParams object is shared by every message row: full width, and as tall as
			// its text.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for(int i=0;i<data.messageList.size();i++){
				final String text = data.messageList.get(i);
				TextView textview = new TextView(activity);
				// The 5 dp padding on each side is converted to pixels, so it scales with screen
				// density.
				textview.setPadding(AppTools.dip2px(activity, 5), AppTools.dip2px(activity, 5), AppTools.dip2px(activity, 5)
						, AppTools.dip2px(activity, 5));
				textview.setText(text);
				// The size is 14 in scaled pixels, the default unit for setTextSize.
				textview.setTextSize(14);
				textview.setTextColor(Color.parseColor("#505050"));
				message_layout.addView(textview, i, params);
			}
		}
		
	}

	/** 没内容 */
	private void showNullContentPage(String warn) {
		hideOtherPage();
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		}, warn);
	}
	
	/**
	 * Retrying runs the whole initData again, including the loading page and a new request.
	 */
	private void refresh(){
		initData();
	}
	
}
