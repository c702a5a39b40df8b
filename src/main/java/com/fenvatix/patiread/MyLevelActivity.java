/*
 * Shows the user's activity level: it fetches level data with a POST request, switches between
 * loading, error and content views, and then fills the page. onCreate inflates the layout,
 * initViews looks up the views, and initData calls requestData, which shows the loading view
 * before sending. On success the "data" object is parsed into the data field and initPage fills in
 * the labels. It also places the current-score label over the progress bar once layout is known,
 * and inflates a row for each points message and level. On failure, or when parsing yields null,
 * an error view is shown, and tapping it requests again.
 */
package com.fenvatix.patiread;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.MyLevelData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;

@SuppressLint("NewApi")
public class MyLevelActivity extends MybaseActivity {

	public final static String TAG = "com.fenvatix.patiread.MyLevelActivity";
	
	/**
	 * Held so the anonymous back-button listener can finish this activity.
	 */
	private MyLevelActivity activity;

	private View rootView;

	private ScrollView scrollview_layout;
	private TextView level_name_textview;
	private ProgressBar level_progressbar;
	private RelativeLayout upgreade_num_layout;
	private TextView start_num_textview;
	private TextView current_num_textview;
	private TextView end_num_textview;
	private TextView upgreade_alert_textview;
	private LinearLayout points_message_layout;
	private LinearLayout level_list_layout;

	private LinearLayout internal_load_error_layout;
	private TextView internal_error_loading_text;
	private LinearLayout internal_loading_layout;
	private ImageView internal_loading_imageView;
	private AnimationDrawable internal_loading_animation_drawable;

	/**
	 * Null until a request succeeds; initPage and its layout listener read it without checking
	 * again.
	 */
	private MyLevelData data;

	/**
	 * Filled in by the global-layout listener in initPage, because the progress bar has no width
	 * until it has been laid out.
	 */
	int progressbarWidth = 0;
	int currNumWidth = 0;

	public static void showPage(Context context) {
		Intent intent = new Intent(context, MyLevelActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The order matters: rootView must exist before initViews searches it, and the views must
		// be bound before initData toggles them.
		super.onCreate(savedInstanceState);
		this.activity = this;
		// The view is inflated without being attached, then handed to setMyContentView from the
		// base class.
		rootView = mInflater
				.inflate(R.layout.my_level_activity_layout, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("我的等级");
		setBackground(R.color.blue);
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		scrollview_layout = (ScrollView) rootView
				.findViewById(R.id.scrollview_layout);
		level_name_textview = (TextView) rootView
				.findViewById(R.id.level_name_textview);

		level_progressbar = (ProgressBar) rootView
				.findViewById(R.id.level_progressbar);

		upgreade_num_layout = (RelativeLayout) rootView
				.findViewById(R.id.upgreade_num_layout);
		start_num_textview = (TextView) rootView
				.findViewById(R.id.start_num_textview);
		current_num_textview = (TextView) rootView
				.findViewById(R.id.current_num_textview);
		end_num_textview = (TextView) rootView
				.findViewById(R.id.end_num_textview);

		upgreade_alert_textview = (TextView) rootView
				.findViewById(R.id.upgreade_alert_textview);
		points_message_layout = (LinearLayout) rootView
				.findViewById(R.id.points_message_layout);
		level_list_layout = (LinearLayout) rootView
				.findViewById(R.id.level_list_layout);

		internal_load_error_layout = (LinearLayout) rootView
				.findViewById(R.id.internal_load_error_layout);
		internal_error_loading_text = (TextView) internal_load_error_layout
				.findViewById(R.id.internal_error_loading_text);
		internal_loading_layout = (LinearLayout) rootView
				.findViewById(R.id.internal_loading_layout);
		internal_loading_imageView = (ImageView) internal_loading_layout
				.findViewById(R.id.internal_loading_imageView);

	}

	@Override
	protected void initData() {
		requestData();
	}

	/**
	 * The loading view and animation are shown first; both callbacks then call
	 * hideInternalOtherPage, so the animation stops whatever the result.
	 */
	private void requestData() {
		showInternalLoading();
		MyHttpUtils.OnNetCallBack onCallBack = new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				hideInternalOtherPage();
				JsonObject jo = JsonObject.parse(result);
				data = MyLevelData.parser(jo.getJsonObject("data"));
				// A null parse result is shown as an error page with a fixed message instead of a
				// half-filled page.
				if (data == null) {
					showInternalNullContentPage("数据错误");
					return;
				} else {
					initPage();
				}
			}

			@Override
			public void fail(int code, String error_msg) {
				MyLog.e(TAG, error_msg);
				hideInternalOtherPage();
				showInternalNullContentPage(error_msg);
			}
		};
		MyHttpUtils myHttpUtils = new MyHttpUtils();
		String request_url = RequstManagerWrapper.get_MyLevel();
		myHttpUtils.send(HttpRequest.HttpMethod.POST, request_url, onCallBack);
	}

	private void initPage() {
		level_name_textview.setText("活跃度等级：" + data.currentLevelName);
		start_num_textview.setText(data.minScore + "分");
		end_num_textview.setText(data.maxScore + "分");
		current_num_textview.setText(data.currenScore + "分");
		
		// Measuring with UNSPECIFIED gives the label's natural width before layout, which is
		// needed to centre it over the current position.
		int widthspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightspec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		current_num_textview.measure(widthspec, heightspec);
		final int currNumWidth = current_num_textview.getMeasuredWidth();
		MyLog.i("zhl", "currNumWidth = " + this.currNumWidth);
		MyLog.i("zhl", "current_num_textview.getMeasuredWidth() = " + currNumWidth);

		upgreade_alert_textview.setText(data.upgradeLevelMessage);
		
		// The listener removes itself on first call, so it runs once for each initPage call, after
		// the bar's width is known.
		level_progressbar.getViewTreeObserver()
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						level_progressbar.getViewTreeObserver().removeOnGlobalLayoutListener(this);
						
						progressbarWidth  = level_progressbar.getMeasuredWidth();
						
						MyLog.i("zhl", "progressbarWidth = " + progressbarWidth);
						
						int currWidth = 0;
						try {
							// This scales the score into pixels. With min 100, max 300, current
							// 200 and a 400px bar: (200-100)*400/(300-100) = 200. If max equals
							// min or a score is not numeric, the exception is caught and currWidth
							// stays 0.
							currWidth = (Integer.parseInt(data.currenScore) - Integer.parseInt(data.minScore)) * progressbarWidth / (Integer.parseInt(data.maxScore) - Integer
									.parseInt(data.minScore));
							//让分数标签居中于当前位置，且不超出进度条
							if(currWidth < currNumWidth/2) {
								currWidth = 0;
							} else if(currWidth > progressbarWidth-currNumWidth){
								currWidth = progressbarWidth-currNumWidth;
							} else {
								currWidth = currWidth - currNumWidth/2;
							}
						} catch (Exception e) {
							e.printStackTrace();
							MyLog.i("zhl", "计算当前长度错误");
						}
						MyLog.i("zhl", "currWidth = " + currWidth);
						
						int currProgress = 0;
						try {
							// The same ratio is applied to the bar's max. With max 100 and the
							// scores above, this gives 100*100/200 = 50. Integer division
							// truncates, and any parse or divide error leaves the progress at 0.
							currProgress = (Integer.parseInt(data.currenScore) - Integer.parseInt(data.minScore)) * level_progressbar.getMax() / (Integer.parseInt(data.maxScore) - Integer.parseInt(data.minScore));
						} catch (Exception e) {
							e.printStackTrace();
						}
						MyLog.i("zhl", "当前进度 = " + currProgress);
						level_progressbar.setProgress(currProgress);
						
						// The cast requires the label's parent to be a RelativeLayout; the left
						// margin moves the label to the offset worked out above.
						RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) current_num_textview.getLayoutParams();
						lp.leftMargin = currWidth;
						current_num_textview.setLayoutParams(lp);
						
					}
				});

		// Old rows are cleared first so a reload does not duplicate entries; an empty or null list
		// leaves the section empty.
		points_message_layout.removeAllViews();
		if (data != null && data.pointsMessageList != null
				&& data.pointsMessageList.size() > 0) {
			for (int i = 0; i < data.pointsMessageList.size(); i++) {
				String str = data.pointsMessageList.get(i);
				// The row is inflated with no parent and added at index i, so rows keep the list's
				// order.
				View item = mInflater.inflate(
						R.layout.my_level_points_message_item_layout, null);

				TextView name_textview = (TextView) item
						.findViewById(R.id.name_textview);
				name_textview.setText(str);

				points_message_layout.addView(item, i);
			}
		}
		level_list_layout.removeAllViews();
		if (data != null && data.levelList != null && data.levelList.size() > 0) {
			for (int i = 0; i < data.levelList.size(); i++) {
				// Each entry's key fills the level column and its value fills the description
				// column.
				KeyValueData keyValueData = data.levelList.get(i);
				View item = mInflater.inflate(
						R.layout.my_level_activity_level_list_item_layout,
						null);
				TextView level_textview = (TextView) item
						.findViewById(R.id.level_textview);
				level_textview.setText(keyValueData.key);

				TextView describe_textview = (TextView) item
						.findViewById(R.id.describe_textview);
				describe_textview.setText(keyValueData.value);

				level_list_layout.addView(item, i);
			}
		}
	}

	/**
	 * 显示无内容加载失败布局
	 */
	private void showInternalNullContentPage(String str) {
		// hideInternalOtherPage also stops the animation; the scroll view it makes visible is
		// hidden again straight away.
		hideInternalOtherPage();
		scrollview_layout.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.VISIBLE);
		// An empty or null message from the server or the parser falls back to a generic
		// network-error text.
		if (TextUtils.isEmpty(str)) {
			str = "网络异常";
		}
		internal_error_loading_text.setText(str);

		// Setting the listener again on each error replaces the earlier one, so one tap starts one
		// new request.
		internal_load_error_layout
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						refreshInternalList();
					}
				});
	}

	/**
	 * 显示加载中布局
	 */
	private void showInternalLoading() {
		// Only the loading view is left visible while the request is pending.
		scrollview_layout.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.GONE);

		startInternalLoadingAnim();
	}

	/**
	 * 隐藏加载中和加载失败布局
	 */
	private void hideInternalOtherPage() {
		stopInternalLoadingAnim();
		scrollview_layout.setVisibility(View.VISIBLE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.GONE);
	}

	/**
	 * 加载刷新
	 */
	private void refreshInternalList() {
		requestData();
	}

	/**
	 * 开始加载动画
	 */
	private void startInternalLoadingAnim() {
		// Stopping first keeps the drawable from being started twice. The image view is looked up
		// again only if its field is null.
		stopInternalLoadingAnim();
		if (internal_loading_imageView == null) {
			internal_loading_imageView = (ImageView) internal_loading_layout
					.findViewById(R.id.internal_loading_imageView);
		}
		if (internal_loading_animation_drawable == null) {
			// The image view's background must be an AnimationDrawable or this cast throws. After
			// the first call the drawable is cached in the field.
			internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView
					.getBackground();
		}
		if (!internal_loading_animation_drawable.isRunning()) {
			internal_loading_animation_drawable.start();
		}
	}

	/**
	 * 停止加载动画
	 */
	private void stopInternalLoadingAnim() {
		// The null check covers calls made before startInternalLoadingAnim has fetched the
		// drawable.
		if (internal_loading_animation_drawable != null) {
			if (internal_loading_animation_drawable.isRunning()) {
				internal_loading_animation_drawable.stop();
			}
		}
	}
}
