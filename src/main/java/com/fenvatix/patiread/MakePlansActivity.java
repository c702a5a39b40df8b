/*
 * Lets the user choose a plan's cycle, number and one or two levels of category from options the
 * server sends, then passes those choices to the next step. onCreate inflates the page and calls
 * initData, which shows a loading view and POSTs the plan type. On success the parsed page data
 * drives initPage, which fills each row with the option at its current index and connects each row
 * to a popup picker. The four popup methods share one popupWindow field and write the index fields
 * that the continue button later reads to build a SavePlanRequestData. When the screen started
 * from here returns result 203, this screen returns 201 to its own caller and closes.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.MakePlansPageData;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.OptionData;
import com.fenvatix.patiread.data.SavePlanRequestData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class MakePlansActivity extends MybaseActivity{
	/**
	 * Read from the launching intent; sent as the "type" body parameter of the options request and
	 * copied into the saved request.
	 */
	private String planType;
	/**
	 * Kept so the anonymous listeners can use this instance as a Context and call finish on it.
	 */
	private MakePlansActivity activity;
	private View rootView;
	/**
	 * Only one picker is tracked at a time. Each popup method dismisses the one showing before it
	 * replaces this reference, and the back-key handlers set it to null.
	 */
	private PopupWindow popupWindow;
	
	private TextView cycles_textview,numbers_textview;
	private TextView category1_textview,category2_textview;
	private LinearLayout cycles_layout,numbers_layout;
	private LinearLayout category1_layout,category2_layout;
	/**
	 * The text of these labels is reused as the title of the matching popup picker.
	 */
	private TextView cycles_alert_textview,numbers_alert_textview;
	private TextView category1_alert_textview,category2_alert_textview;
	private TextView goon_textview;
	
	/**
	 * Null until the first request succeeds; initPage and every click listener it installs read
	 * it, so they must not run before then.
	 */
	private MakePlansPageData data;
	
	/**
	 * Positions of the current choice in data.cycles, data.number, data.category and the selected
	 * category's childs. As int fields they start at 0, so the first option of each list stays
	 * chosen until the user picks another. category2_index always refers to the children of the
	 * category at category1_index.
	 */
	private int cycles_index,numbers_index,category1_index,category2_index;
	/**
	 * Starts this screen for a result with request code 200. The context is cast to Activity, so
	 * any other kind of Context throws ClassCastException.
	 */
	public static void start(Context context,String planType){
		Intent intent = new Intent(context,MakePlansActivity.class);
		intent.putExtra("planType", planType);
		((Activity)context).startActivityForResult(intent, 200);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		planType = getIntent().getStringExtra("planType");
		// Inflated with attachToRoot false and handed to setMyContentView. rootView must be set
		// before initViews, which finds every widget inside it.
		rootView = mInflater.inflate(R.layout.activity_makeplans, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		// initViews must run first, because initData's callback ends in initPage, which uses the
		// widgets that initViews finds.
		initData();
	}
	@Override
	protected void initViews() {
		setTitleStr("定制学习计划");
		// The back button finishes without setting a result, so the caller sees no result code
		// from this screen.
		setLeftButton(R.layout.fh41_backbutton, new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		cycles_textview = (TextView) rootView.findViewById(R.id.cycles_textview);
		numbers_textview = (TextView) rootView.findViewById(R.id.numbers_textview);
		category1_textview = (TextView) rootView.findViewById(R.id.category1_textview);
		category2_textview = (TextView) rootView.findViewById(R.id.category2_textview);
		goon_textview = (TextView) rootView.findViewById(R.id.goon_textview);
		
		cycles_layout = (LinearLayout) rootView.findViewById(R.id.cycles_layout);
		numbers_layout = (LinearLayout) rootView.findViewById(R.id.numbers_layout);
		category1_layout = (LinearLayout) rootView.findViewById(R.id.category1_layout);
		category2_layout = (LinearLayout) rootView.findViewById(R.id.category2_layout);
		
		cycles_alert_textview = (TextView) rootView.findViewById(R.id.cycles_alert_textview);
		numbers_alert_textview = (TextView) rootView.findViewById(R.id.numbers_alert_textview);
		category1_alert_textview = (TextView) rootView.findViewById(R.id.category1_alert_textview);
		category2_alert_textview = (TextView) rootView.findViewById(R.id.category2_alert_textview);
	}

	@Override
	protected void initData() {
		// The loading view goes up first; each outcome of requestData replaces it with either the
		// content or the empty page.
		showLoading();
		requestData();
	}
	/**
	 * POSTs planType as "type" to the plan-create URL. On success the "data" object of the JSON
	 * reply is parsed; if the parse gives null, the empty page shows instead of the rows. On
	 * failure the server's message is shown on the empty page, whose refresh action calls initData
	 * again.
	 */
	private void requestData(){
		String url = RequstManagerWrapper.get_PlanCreateUrl();
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("type", planType);
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String result) {
				MyLog.i("com.fenvatix.patiread.base.MybaseActivity", result);
				hideOtherPage();
				JsonObject json = JsonObject.parse(result);
				data = MakePlansPageData.parser(json.getJsonObject("data"));
				if(data == null){
					showNullContentPage("无数据");
				}else{
					initPage();
					hideOtherPage();
				}
			}
			
			@Override
			public void fail(int errorCode, String strMsg) {
				showNullContentPage(strMsg);
			}
		});
	}
	/**
	 * Each row is shown only when its list is non-empty, and it then displays the entry at the
	 * stored index. The second category row also needs the selected category to have children. For
	 * example, with category [A with two children, B with none] and category1_index 0, both
	 * category rows show A and A's first child. A later call reattaches the listeners, which
	 * replaces the earlier ones.
	 */
	private void initPage(){
		if(data.cycles!=null&& data.cycles.size()>0){
			cycles_layout.setVisibility(View.VISIBLE);
			cycles_textview.setText(data.cycles.get(cycles_index).value);
		}else{
			cycles_layout.setVisibility(View.GONE);
		}
		
		if(data.number!=null&& data.number.size()>0){
			numbers_layout.setVisibility(View.VISIBLE);
			numbers_textview.setText(data.number.get(numbers_index).value);
		}else{
			numbers_layout.setVisibility(View.GONE);
		}
		
		if(data.category!=null&& data.category.size()>0){
			category1_layout.setVisibility(View.VISIBLE);
			category1_textview.setText(data.category.get(category1_index).name);
			if(data.category.get(category1_index).childs!=null&& data.category.get(category1_index).childs.size()>0){
				category2_layout.setVisibility(View.VISIBLE);
				category2_textview.setText(data.category.get(category1_index).childs.get(category2_index).name);
			}else{
				category2_layout.setVisibility(View.GONE);
			}
		}else{
			category1_layout.setVisibility(View.GONE);
			category2_layout.setVisibility(View.GONE);;
		}
		
		cycles_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Every picker is sized and anchored to the window's content view rather than the
				// tapped row, so it covers the whole content area.
				popupCyclesWindow(getWindow().getDecorView().findViewById(android.R.id.content), activity, data.cycles);
			}
		});
		
		numbers_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupNumbersWindow(getWindow().getDecorView().findViewById(android.R.id.content), activity, data.number);
			}
		});
		
		category1_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupCategory1Window(getWindow().getDecorView().findViewById(android.R.id.content), activity, data.category);
			}
		});
		
		category2_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The children are read at tap time, so the picker lists the children of whichever
				// category is selected at that moment.
				popupCategory2Window(getWindow().getDecorView().findViewById(android.R.id.content), activity, data.category.get(category1_index).childs);
			}
		});
		
		
		goon_textview.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The request takes each option's key, while the rows show value or name. The
				// chosen indices must still be valid positions in their lists.
				SavePlanRequestData requestData = new SavePlanRequestData();
				requestData.cycle = data.cycles.get(cycles_index).key;
				requestData.number = data.number.get(numbers_index).key;
				requestData.type = planType;
				
				requestData.category1 = data.category.get(category1_index).key;
				ArrayList<OptionData> childs = data.category.get(category1_index).childs;
				// category2 stays unset when the chosen category has no children.
				if(childs!=null&& childs.size()>0){
					requestData.category2 = childs.get(category2_index).key;
				}
				// onActivityResult waits for request code 202.
				AddTimeAlertActivity.start(activity,requestData,202);
			}
		});
	}
	
	/**
	 * Builds a new picker on every call: one centred single-line row per item, with the row at
	 * cycles_index drawn in the highlight colours and the others in grey on white. Tapping a row
	 * stores its position and updates the cycle text only when it differs from the current choice,
	 * then closes the picker. itemList must be non-null, since its size is read at once.
	 */
	public void popupCyclesWindow(View parent, Context context, final ArrayList<ObjectData> itemList) {
		MyLog.i("planlog", "size = "+itemList.size());
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		// Inflated without a parent because it becomes the content of a new PopupWindow, not part
		// of the activity's layout.
		View itemView = mInflater.inflate(R.layout.popup_make_plans, null);
		((TextView) itemView.findViewById(R.id.title_textview)).setText(cycles_alert_textview.getText());
		LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
		contentLayout.removeAllViews();
		
		// The popup fills the content area, so taps on the dimmed area around the rows land on
		// itemView and close the picker.
		itemView.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for(int i=0;i<itemList.size();i++){
			final ObjectData item = itemList.get(i);
			TextView textview = new TextView(activity);
			textview.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15),
					AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
			textview.setTextSize(16f);
			textview.setLines(1);
			textview.setText("  "+item.value+"  ");
			textview.setBackgroundResource(R.color.white);
			textview.setGravity(Gravity.CENTER);
			if(cycles_index == i){
				textview.setTextColor(Color.parseColor("#FF27AAFD"));
				textview.setBackgroundResource(R.color.main_tabloid_bg_color);
			}else{
				textview.setTextColor(Color.parseColor("#FF474747"));
				textview.setBackgroundResource(R.color.white);
			}
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The position comes from indexOf at tap time, not from the loop counter,
					// which the listener cannot capture because it is not final.
					if(cycles_index!=itemList.indexOf(item)){
						cycles_textview.setText(item.value);
						cycles_index = itemList.indexOf(item);
					}
					dismiss();
				}
			});
			contentLayout.addView(textview,layoutParams);
			
			// Bottom line
	        if(i<itemList.size()-1){
	        	View divider = new View(activity);
	        	LayoutParams paramsline = new LayoutParams(LayoutParams.MATCH_PARENT,1);
	        	divider.setBackgroundResource(R.color.base_div_line_color);
	        	contentLayout.addView(divider, paramsline);
	        }
		}
		
		// itemView is made focusable so that it can receive the back key handled below.
		itemView.setFocusable(true);
		itemView.setFocusableInTouchMode(true);
		// The popup takes the parent's exact width and height.
		popupWindow = new PopupWindow(itemView, parent.getWidth(), parent.getHeight());
		// 点击外面的控件也可以使得PopUpWindow dimiss
		popupWindow.setFocusable(true);
		// A translucent black background dims the screen behind the list of rows.
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(drawable);
		// 点击外面的控件也可以使得PopUpWindow dimiss
		popupWindow.setOutsideTouchable(true);

		// Back dismisses the popup and clears popupWindow. The next popup call and dismiss() then
		// see null and skip their own dismiss.
		itemView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});

		// showAsDropDown places the popup's top at the parent's bottom edge. An offset of minus
		// the parent's height moves it back up, so it lies over the parent: for a parent 1000 px
		// tall, the top moves from y=1000 to y=0 relative to the parent.
		popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
		popupWindow.update();
	}
	
	/**
	 * This is the same picker as for cycles, built from data.number and tracking numbers_index. It
	 * differs in setting outside-touchable to false.
	 */
	public void popupNumbersWindow(View parent, Context context, final ArrayList<ObjectData> itemList) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View itemView = mInflater.inflate(R.layout.popup_make_plans, null);
		((TextView) itemView.findViewById(R.id.title_textview)).setText(numbers_alert_textview.getText());
		LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
		contentLayout.removeAllViews();
		
		itemView.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for(int i=0;i<itemList.size();i++){
			final ObjectData item = itemList.get(i);
			TextView textview = new TextView(activity);
			textview.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15),
					AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
			textview.setTextSize(16f);
			textview.setLines(1);
			textview.setText("  "+item.value+"  ");
			textview.setBackgroundResource(R.color.white);
			textview.setGravity(Gravity.CENTER);
			
			if(numbers_index == i){
				textview.setTextColor(Color.parseColor("#FF27AAFD"));
				textview.setBackgroundResource(R.color.main_tabloid_bg_color);
			}else{
				textview.setTextColor(Color.parseColor("#FF474747"));
				textview.setBackgroundResource(R.color.white);
			}
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(numbers_index!=itemList.indexOf(item)){
						numbers_textview.setText(item.value);
						numbers_index = itemList.indexOf(item);
					}
					dismiss();
				}
			});
			contentLayout.addView(textview,layoutParams);
			
			// Bottom line
			if(i<itemList.size()-1){
				View divider = new View(activity);
				LayoutParams paramsline = new LayoutParams(LayoutParams.MATCH_PARENT,1);
				divider.setBackgroundResource(R.color.base_div_line_color);
				contentLayout.addView(divider, paramsline);
			}
		}
        
		itemView.setFocusable(true);
		itemView.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(itemView, parent.getWidth(), parent.getHeight());
		// 点击外面的控件也可以使得PopUpWindow dimiss
		popupWindow.setFocusable(true);
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(false);

		itemView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});

		popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
		popupWindow.update();
	}
	
	/**
	 * This is the same picker shape, labelled with category names and tracking category1_index.
	 * Choosing a different category also resets the second level.
	 */
	public void popupCategory1Window(View parent, Context context, final ArrayList<OptionData> itemList) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View itemView = mInflater.inflate(R.layout.popup_make_plans, null);
		((TextView) itemView.findViewById(R.id.title_textview)).setText(category1_alert_textview.getText());
		LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
		contentLayout.removeAllViews();
		
		
		itemView.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for(int i=0;i<itemList.size();i++){
			final OptionData item = itemList.get(i);
			TextView textview = new TextView(activity);
			textview.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15),
					AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
			textview.setTextSize(16f);
			textview.setText("  "+item.name+"  ");
			textview.setLines(1);
			textview.setBackgroundResource(R.color.white);
			textview.setGravity(Gravity.CENTER);
			if(category1_index == i){
				textview.setTextColor(Color.parseColor("#FF27AAFD"));
				textview.setBackgroundResource(R.color.main_tabloid_bg_color);
			}else{
				textview.setTextColor(Color.parseColor("#FF474747"));
				textview.setBackgroundResource(R.color.white);
			}
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(category1_index!=itemList.indexOf(item)){
						category1_textview.setText(item.name);
						category1_index = itemList.indexOf(item);
						// A new top-level choice moves the child selection back to the first
						// child, index 0, and shows its row. If the new category has no children,
						// the row is hidden and category2_index keeps its old value; the continue
						// button then ignores it because it checks the children list first.
						if(item.childs !=null&& item.childs.size()>0){
							category2_layout.setVisibility(View.VISIBLE);
							category2_textview.setText(item.childs.get(0).name);
							category2_index = 0;
						}else{
							category2_layout.setVisibility(View.GONE);
						}
					}
					dismiss();
				}
			});
			contentLayout.addView(textview,layoutParams);
			if(i<itemList.size()-1){
				// Bottom line
				View divider = new View(activity);
				LayoutParams paramsline = new LayoutParams(LayoutParams.MATCH_PARENT,1);
				divider.setBackgroundResource(R.color.base_div_line_color);
				contentLayout.addView(divider, paramsline);
			}
		}
        
		itemView.setFocusable(true);
		itemView.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(itemView, parent.getWidth(), parent.getHeight());
		// 点击外面的控件也可以使得PopUpWindow dimiss
		popupWindow.setFocusable(true);
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(false);

		itemView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});

		popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
		popupWindow.update();
	}
	
	/**
	 * This picker lists the selected category's children and tracks category2_index. It is
	 * reachable only while the second category row is visible, which initPage and the category1
	 * picker allow only when those children exist.
	 */
	public void popupCategory2Window(View parent, Context context, final ArrayList<OptionData> itemList) {

		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View itemView = mInflater.inflate(R.layout.popup_make_plans, null);
		((TextView) itemView.findViewById(R.id.title_textview)).setText(category2_alert_textview.getText());
		LinearLayout contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
		contentLayout.removeAllViews();
		
		itemView.setOnClickListener(new OnClickListener(){
		
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		LayoutParams layoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		for(int i=0;i<itemList.size();i++){
			final OptionData item = itemList.get(i);
			TextView textview = new TextView(activity);
			textview.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15),
					AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
			textview.setTextSize(16f);
			textview.setLines(1);
			textview.setText("  "+item.name+"  ");
			textview.setBackgroundResource(R.color.white);
			textview.setGravity(Gravity.CENTER);
			
			if(category2_index == i){
				textview.setTextColor(Color.parseColor("#FF27AAFD"));
				textview.setBackgroundResource(R.color.main_tabloid_bg_color);
			}else{
				textview.setTextColor(Color.parseColor("#FF474747"));
				textview.setBackgroundResource(R.color.white);
			}
			textview.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(category2_index!=itemList.indexOf(item)){
						category2_textview.setText(item.name);
						category2_index = itemList.indexOf(item);
					}
					dismiss();
				}
			});
			contentLayout.addView(textview,layoutParams);
			// Bottom line
			if(i<itemList.size()-1){
				View divider = new View(activity);
				LayoutParams paramsline = new LayoutParams(LayoutParams.MATCH_PARENT,1);
				divider.setBackgroundResource(R.color.base_div_line_color);
				contentLayout.addView(divider, paramsline);
			}
		}
		
		itemView.setFocusable(true);
		itemView.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(itemView, parent.getWidth(), parent.getHeight());
		// 点击外面的控件也可以使得PopUpWindow dimiss
		popupWindow.setFocusable(true);
		ColorDrawable drawable = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(drawable);
		popupWindow.setOutsideTouchable(false);

		itemView.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});

		popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
		popupWindow.update();
	}
	
	/**
	 * Closes the current picker if one is showing. The null check covers the back-key path, which
	 * clears the field.
	 */
	public void dismiss(){
		if(popupWindow!=null&&popupWindow.isShowing()){
			popupWindow.dismiss();
		}
	}
	/**
	 * Replaces whatever page is shown with the empty page showing msg. Its refresh action goes
	 * through refresh back to initData, so a retry shows the loading view and requests the options
	 * again.
	 */
	private void showNullContentPage(String msg){
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		}, msg);
	}
	private void refresh(){
		initData();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result 203 from the screen started with request code 202 means that flow has finished.
		// This screen then reports 201 to whoever started it with code 200 and closes. Any other
		// result leaves this screen open with its current choices.
		if(requestCode == 202&&resultCode== 203){
			setResult(201);
			activity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
