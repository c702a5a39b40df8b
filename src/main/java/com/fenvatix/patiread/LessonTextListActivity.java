/*
 * Shows the lesson texts of one textbook in a pull-to-refresh list, filled by POSTing the
 * textbookId taken from the launching Intent. onCreate inflates the layout, then initViews wires
 * views and listeners, and then initData binds the adapter to the shared itemList before the first
 * request, so every later request only refills that list. Three states take turns on screen: a
 * loading layout with a frame animation, the list, and an error layout whose tap starts another
 * request. The list background image is requested at most once, from the first successful response
 * that carries a URL.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.LessonTextListAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ChooseReadTextListData;
import com.fenvatix.patiread.data.ReadTextBaseData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class LessonTextListActivity extends MybaseActivity {

	private String textbookId;
	private LessonTextListActivity activity;

	private XListView mXlv;
	private LessonTextListAdapter mAdapter;
	/**
	 * Handed to the adapter in initData; it is always changed in place and followed by
	 * notifyDataSetChanged, never replaced by a new list.
	 */
	private ArrayList<ReadTextBaseData> itemList = new ArrayList<ReadTextBaseData>();

	private ImageView bg_imageview;

	private ChooseReadTextListData readTextData;

	// 内容区域
	private View rootView;

	// 没有内容,错误
	private LinearLayout lesson_load_error_layout;
	private TextView lesson_error_loading_text;
	private LinearLayout lesson_loading_layout;
	
	// loading
	private ImageView lesson_loading_imageView;
	private AnimationDrawable lesson_loading_animation_drawable;

	/**
	 * Becomes true once a background load has been started, even if that load later fails, so
	 * refreshes never request the background again.
	 */
	private boolean issetBg = false;

	/**
	 * The textbookId extra is the screen's only input, and onCreate reads it back under the same
	 * key.
	 */
	public static void showPage(Context context, String textbookId) {
		Intent intent = new Intent(context, LessonTextListActivity.class);
		intent.putExtra("textbookId", textbookId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		activity = this;
		textbookId = getIntent().getStringExtra("textbookId");

		rootView = mInflater.inflate(R.layout.activity_lesson_text_list, getContentGroup(), false);
		setMyContentView(rootView);
		
		// initViews must run before initData, which uses the mXlv found there.
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		
		hideTitle();
		
		rootView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		lesson_load_error_layout = (LinearLayout) rootView.findViewById(R.id.lesson_load_error_layout);
		lesson_error_loading_text = (TextView) lesson_load_error_layout.findViewById(R.id.lesson_error_loading_text);
		lesson_loading_layout = (LinearLayout) rootView.findViewById(R.id.lesson_loading_layout);
		lesson_loading_imageView = (ImageView) lesson_loading_layout.findViewById(R.id.lesson_loading_imageView);
		
		bg_imageview = (ImageView) rootView.findViewById(R.id.bg_imageview);
		
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setPullRefreshHeaderBackgroundColor(Color.TRANSPARENT);
		// Only pull-to-refresh is used; load-more is turned off, so onLoadMore is left empty.
		mXlv.setPullRefreshEnable(true);
		mXlv.setPullLoadEnable(false);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				requestReadTextList();
			}

			@Override
			public void onLoadMore() {
			}
		});

		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// 友盟统计
				MobclickAgent.onEvent(activity, "SelectText");

				int n = position;
				// Positions include the XListView header views, so they are subtracted; e.g. with
				// one header, position 1 maps to itemList index 0, while a tap on the header (n =
				// -1) or past the end is ignored.
				n -= mXlv.getHeaderViewsCount();
				if (n >= 0 && n < itemList.size()) {
					ReadTextBaseData data = itemList.get(n);
					NewModelReadActivity.start(activity, data.id);
				}
			}
		});
	}

	@Override
	protected void initData() {

		mAdapter = new LessonTextListAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);

		// Loading state first, so the empty list stays hidden until the first response arrives.
		showLessonLoading();
		requestReadTextList();
	}

	private void requestReadTextList() {

		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("textbookId", textbookId);
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadTextList(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String responseInfo) {

				// Every successful response shows the list and ends the refresh gesture; the
				// no-data page below may still replace it.
				hideLessonOtherPage();
				mXlv.stopRefresh();

				JsonObject resultObject = JsonObject.parse(responseInfo);
				JsonObject dataObject = resultObject.getJsonObject("data");

				readTextData = ChooseReadTextListData.parser(dataObject);

				// A null parse result, a missing list and an empty list all lead to the no-data
				// page.
				if (readTextData != null && readTextData.readtextList != null && readTextData.readtextList.size() != 0) {
					// Old rows are replaced rather than appended, so repeated refreshes never
					// duplicate items.
					itemList.clear();
					mAdapter.notifyDataSetChanged();
					itemList.addAll(readTextData.readtextList);
					mAdapter.notifyDataSetChanged();

					if (!issetBg && !TextUtils.isEmpty(readTextData.list_background_url)) {
						if (!TextUtils.isEmpty(readTextData.list_background_url)) {
							bitmapUtils.display(bg_imageview, readTextData.list_background_url, new BitmapLoadCallBack<View>() {

								@Override
								public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
									bg_imageview.setImageBitmap(bitmap);
								}

								@Override
								public void onLoadFailed(View container, String uri, Drawable drawable) {
								}
							});
						}
						issetBg = true;
					}

				} else {
					showLessonNullContentPage("暂无数据");
				}

			}

			@Override
			public void fail(int statusCode, String error) {
				// A failure hides the list even if it already held rows and shows the error page
				// with the server's message.
				mXlv.stopRefresh();
				showLessonNullContentPage(error);
			}
		});
	}
	

	/**
	 * Shows the error layout with errorString, or a default text when it is null or empty; tapping
	 * the layout shows loading and repeats the request.
	 */
	private void showLessonNullContentPage(String errorString) {

		// Called first to stop the loading animation; it also makes the list visible, which the
		// next line undoes.
		hideLessonOtherPage();
		mXlv.setVisibility(View.GONE);
		lesson_loading_layout.setVisibility(View.GONE);
		lesson_load_error_layout.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(errorString)) {
			errorString = "网络异常";
		}
		lesson_error_loading_text.setText(errorString);

		lesson_load_error_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshLessonList();
			}
		});
	}
	
	private void refreshLessonList() {
		showLessonLoading();
		requestReadTextList();
	}
	
	private void hideLessonOtherPage() {
		mXlv.setVisibility(View.VISIBLE);
		stopLessonLoadingAnim();
		lesson_loading_layout.setVisibility(View.GONE);
		lesson_load_error_layout.setVisibility(View.GONE);
	}
	
	/**
	 * Stops any running animation, then fetches the ImageView and its background on first use; the
	 * background is cast to AnimationDrawable, so the layout must give that image an
	 * animation-list background.
	 */
	private void startLessonLoadingAnim() {
		stopLessonLoadingAnim();
		if(lesson_loading_imageView == null) {
			lesson_loading_imageView = (ImageView) lesson_loading_layout.findViewById(R.id.lesson_loading_imageView);
		}
		if(lesson_loading_animation_drawable == null) {
			lesson_loading_animation_drawable = (AnimationDrawable) lesson_loading_imageView.getBackground();
		}
		if(!lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.start();
		}
	}
	
	private void stopLessonLoadingAnim() {
		// Does nothing until startLessonLoadingAnim has fetched the drawable.
		if( lesson_loading_animation_drawable != null ) {
			if(lesson_loading_animation_drawable.isRunning()) {
				lesson_loading_animation_drawable.stop();
			}
		}
	}
	
	private void showLessonLoading() {
		mXlv.setVisibility(View.GONE);
		lesson_loading_layout.setVisibility(View.VISIBLE);
		lesson_load_error_layout.setVisibility(View.GONE);
		startLessonLoadingAnim();
	}
}
