/*
 * Home screen that lets the user pick a textbook: it loads the textbook versions and the textbooks
 * of the stored version from the server, shows the books as a horizontally scrolling row of
 * equally sized cards, and opens the lesson list for a tapped card. Startup runs initData, which
 * requests the version list only when no version is stored, and a successful version load always
 * chains into requestTextbookList, which builds the card row through initScrollView. The stored
 * textbook version and textbook id in Setting preferences are the state shared across these steps;
 * changing the version in the drop-down popup clears the textbook id and reloads the list. A
 * loading page, an error page with tap-to-retry and the card gallery share one area and are
 * switched by showInnerLoading, showInnerNullContentPage and hideInnerOtherPage. The header also
 * offers search, scanning, a sign-in dialog and, from onResume, a last-read shortcut.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvatix.patiread.LessonTextListActivity;
import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.NewModelReadActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.SearchActivity;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.base.set.Setting;
import com.fenvatix.patiread.base.ui.ScrollListenerHorizontalScrollView;
import com.fenvatix.patiread.data.ChooseTextBookListData;
import com.fenvatix.patiread.data.KeyValueData;
import com.fenvatix.patiread.data.SignTableData;
import com.fenvatix.patiread.data.TextBookData;
import com.fenvatix.patiread.data.TextbookVersionListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.SigninDialog;
import com.fenvatix.patiread.zxing.activity.CaptureActivity;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class MainInClassReadHomeFragment extends BaseFragment {

	private View rootView;
	/** 扫一扫图标 */
	private LinearLayout scan_layout;
	private ImageView bg_imageview;
	private TextView versionname_textview;
	/** 切换教材版本的点击 */
	private LinearLayout chooseversion_layout;
	private ImageView last_read_imageview;
	
	/** 搜索 */
	private LinearLayout search_layout;

	// 版本选择
	private TextbookVersionListData versionData;
	/**
	 * Set once initVersionChoose has run, so its later calls (initTitle runs after every textbook
	 * list load) return without rebinding the version label and click listener.
	 */
	private boolean initVersionChoose = false;
	/**
	 * Display name of the stored version, resolved in initVersionChoose; stays empty when no
	 * entry's key matches the stored id.
	 */
	private String versionStr = "";
	
	/** 教材信息 */
	private ChooseTextBookListData textbookData;
	/** 教材的横向滑动的布局 */
	private RelativeLayout gallery_layout;
	/**
	 * Reused by the tap and scroll handlers when resizing the old and new current card; both are
	 * always given the full card size.
	 */
	private LinearLayout.LayoutParams params;
	private LinearLayout.LayoutParams params2;
	/** 可横向滑动 */
	private ScrollListenerHorizontalScrollView scrollview;
	/** 横向滑动的内部布局文件 */
	private LinearLayout scrollview_inner_layout;
	/** 当前选择的教材下标 */
	private int currentTextbookIndex = 0;
	
	private LinearLayout inner_load_error_layout;
	/** 内部布局加载失败时的文案 */
	private TextView inner_error_loading_text;
	private LinearLayout inner_loading_layout;
	/** 内部布局加载时的帧动画 */
	private ImageView inner_loading_imageView;
	/**
	 * Frame animation taken from inner_loading_imageView's background, fetched on first use in
	 * startInnerLoadingAnim and cached here.
	 */
	private AnimationDrawable lesson_loading_animation_drawable;
	
	/** 签到入口 */
	private LinearLayout sign_layout;
	/** 签到dialog */
	private SigninDialog signDialog;
	
	/**
	 * Host activity cast in onCreate; the click handlers and popup use it as context, and the cast
	 * throws ClassCastException if the host is not a MainTabActivity.
	 */
	private MainTabActivity activity;
	
	/**
	 * Horizontal center of each card in scroll-content coordinates, filled by initScrollView;
	 * subtracting half the screen width gives the scrollX that centers that card.
	 */
	private int[] photosCenterX;
	/**
	 * scrollX of the last resting position (set on the initial scroll, a tap, a snap or reaching
	 * the left edge); onScroll and the IDLE snap compare the live scroll against it for direction
	 * and distance.
	 */
	private int lastScroolX = 0;
	/** 每个Item的宽 */
	private int pagerWidth;
	/**
	 * Card height, pagerWidth * 95 / 60 in integer math.
	 */
	private int pagerHeight;
	/** item间距 */
	private int spaceWidth;
	/** 滑块两端的间距，确保图片都能滑到屏幕中心点 */
	private int layoutMargen;
	/** 自动吸附的滑动距离阈值(item宽加间距的一半) */
	private int offsetX = 0;
	/**
	 * Index that was last applied through setBackground; a difference from currentTextbookIndex
	 * means the selection changed and still needs applying.
	 */
	private int tempIndex; 
	/**
	 * Version drop-down; replaced on each popupWindow call and set to null when closed with the
	 * back key, so users of it null-check it.
	 */
	private PopupWindow popupWindow;
	
	public static MainInClassReadHomeFragment getInstance(){
		MainInClassReadHomeFragment fragment = new MainInClassReadHomeFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = (MainTabActivity)getActivity();
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are inflated here, so initViews must run before initData: the loading page that
		// initData shows uses the views found in initViews.
		rootView = mInflater.inflate(R.layout.main_home_choose_textbook_fragment, getContentGroup(),false);
		setContentView(rootView);		
		initViews();
		initData();
	}
	
	@Override
	protected void initViews(){
		hideTitle();
		chooseversion_layout = (LinearLayout) rootView.findViewById(R.id.chooseversion_layout);
		search_layout = (LinearLayout) rootView.findViewById(R.id.search_layout);
		scan_layout = (LinearLayout) rootView.findViewById(R.id.scan_layout);
		sign_layout = (LinearLayout) rootView.findViewById(R.id.sign_layout);
		
		gallery_layout = (RelativeLayout) rootView.findViewById(R.id.gallery_layout);
		scrollview = (ScrollListenerHorizontalScrollView) rootView.findViewById(R.id.scrollview);
		scrollview.setHandler(new Handler());
		scrollview_inner_layout = (LinearLayout) rootView.findViewById(R.id.scrollview_inner_layout);
		versionname_textview = (TextView) rootView.findViewById(R.id.versionname_textview);
		
		last_read_imageview = (ImageView) rootView.findViewById(R.id.last_read_imageview);
		
		// 内部布局加载错误和加载中的人性化提示
		inner_load_error_layout = (LinearLayout) rootView.findViewById(R.id.inner_load_error_layout);
		// The error text and loading image are looked up inside their own containers rather than
		// from rootView.
		inner_error_loading_text = (TextView) inner_load_error_layout.findViewById(R.id.inner_error_loading_text);
		
		inner_loading_layout = (LinearLayout) rootView.findViewById(R.id.inner_loading_layout);
		inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.inner_loading_imageView);
		bg_imageview = (ImageView) rootView.findViewById(R.id.bg_imageview);
	}
	
	@Override
	protected void initData() {
		// The loading page hides the gallery until data arrives. Without a stored version the
		// version list is fetched first, which stores a default version and then chains into the
		// textbook list.
		showInnerLoading();
		if (TextUtils.isEmpty(Setting.getPreferences().getTextbookVersion())) {
			requestTextbookVersionList();
		} else {
			requestTextbookList();
		}
	}

	private void requestTextbookVersionList() {
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_TextBookVersionList(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String loStrInfo) {
						hideInnerOtherPage();
						JsonObject resultObject = JsonObject.parse(loStrInfo);
						// A null parse result ends the chain on the error page; the textbook list
						// is then not requested.
						versionData = TextbookVersionListData
								.parser(resultObject.getJsonObject("data"));
						if (versionData == null) {
							showInnerNullContentPage("暂无教材列表数据");
							return;
						}
						/**
						 * 根据用户身份决定是否显示扫一扫图标
						 */
						if (MyappInfo.get_LoginInfoData().get_isZhong()) {
							// get_isZhong on the login info decides whether the scan entry shows;
							// INVISIBLE keeps its space, so the header layout does not shift.
							scan_layout.setVisibility(View.VISIBLE);
						} else {
							scan_layout.setVisibility(View.INVISIBLE);
						}
						// Must come before requestTextbookList: with no stored version it stores
						// the first entry's key, which requestTextbookList then sends as
						// textbookVersionId.
						initVersionChoose();
						requestTextbookList();
					}

					@Override
					public void fail(int code, String meg) {
						showInnerNullContentPage(meg);
					}
				});
	}

	private void initVersionChoose() {
		if (initVersionChoose) {
			return;
		}
		String id = Setting.getPreferences().getTextbookVersion();
		versionStr = "";
		// With nothing stored, the first version in the list becomes the default and its key is
		// persisted.
		if (TextUtils.isEmpty(id)) {
			versionStr = versionData.textbookVersionList.get(0).value;
			Setting.getPreferences().setTextbookVersion(versionData.textbookVersionList.get(0).key);
		} else {
			// Linear search by key; the last matching entry wins.
			for (int i = 0; i < versionData.textbookVersionList.size(); i++) {
				if (TextUtils.equals(id,
						versionData.textbookVersionList.get(i).key)) {
					versionStr = versionData.textbookVersionList.get(i).value;
				}
			}
		}
		chooseversion_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Anchored to the activity's content view, so the popup is sized to the whole
				// content area; versionData is read at tap time, so it uses the list from the
				// latest textbook response.
				popupWindow(
						activity.getWindow().getDecorView()
								.findViewById(android.R.id.content), activity,
						versionData.textbookVersionList);
				}
		});
		versionname_textview.setText(versionStr);
		initVersionChoose = true;
	}
	
	private void requestTextbookList(){
		// Shown again here because this request also runs after a version change and from the
		// retry page.
		showInnerLoading();
		MyHttpUtils httpUtils = new MyHttpUtils();
		// The version id is always sent; the textbook id only when one is stored, so after a
		// version change, which stores an empty id, no choiceTextbookId is sent.
		httpUtils.addBodyParam("textbookVersionId", Setting.getPreferences().getTextbookVersion());
		if (!TextUtils.isEmpty(Setting.getPreferences().getTextbook())) {
			httpUtils.addBodyParam("choiceTextbookId", Setting.getPreferences().getTextbook());
		}
		httpUtils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_TextBookList(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String loStrInfo) {
						hideInnerOtherPage();
						
						JsonObject resultObject = JsonObject.parse(loStrInfo);
						ChooseTextBookListData data = ChooseTextBookListData.parser(resultObject.getJsonObject("data"));
						if (data == null) {
							showInnerNullContentPage("暂无数据");
							return;
						}
						
						textbookData = data;
						// The response's versionList replaces the list from the version-list
						// request, so the drop-down follows the latest textbook response.
						versionData = textbookData.versionList;
						if (versionData == null) {
							showInnerNullContentPage("未获取到教材版本信息，请稍后重试~");
							return;
						}
						// Called before the empty-list check, so the header buttons work even when
						// no textbooks are shown.
						initTitle();
						if (data.textbookList == null || data.textbookList.size() == 0) {
							showInnerNullContentPage("暂无数据");
							return;
						}
						// The stored textbook id is preferred; without one the response's
						// choiceTextbookId picks the card.
						String id = Setting.getPreferences().getTextbook();
						if (TextUtils.isEmpty(id)) {
							id = textbookData.choiceTextbookId;
						}
						// With no match currentTextbookIndex keeps its previous value, which is 0
						// initially and after a version change.
						for (int i = 0; i < textbookData.textbookList.size(); i++) {
							if (TextUtils.equals(id, textbookData.textbookList.get(i).id)) {
								/** 找到相同id的教材则选中 */
								currentTextbookIndex = i;
							}
						}
						JsonObject dataObject = resultObject.getJsonObject("data");
						// The stored textbook id is then overwritten with the response's
						// readtextId, so the next textbook request sends that as choiceTextbookId.
						String readtextId = dataObject.getString("readtextId");
						Setting.getPreferences().setTextbook(readtextId);
						if (MyappInfo.get_LoginInfoData().get_isZhong()) {
							scan_layout.setVisibility(View.VISIBLE);
						} else {
							scan_layout.setVisibility(View.INVISIBLE);
						}
						// Builds the cards from textbookData and uses currentTextbookIndex for the
						// initial scroll.
						initScrollView();
					}

					@Override
					public void fail(int code, String meg) {
						showInnerNullContentPage(meg);
					}
				});
	}
	
	private void initTitle(){
		
		initVersionChoose();
		// These run after every textbook load; setOnClickListener replaces the previous listener
		// rather than adding one.
		search_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SearchActivity.start(activity);
			}
		});
		
		scan_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,CaptureActivity.class));
			}
		});
		
		sign_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The sign-in request only starts when checkBind returns true.
				if (MyappInfo.checkBind(getActivity())) {
					getSignTable();
				}
			}
		});
	}
	
	/**
	 * 获取签到报名的信息列表
	 */
	private void getSignTable(){

		String url = RequstManagerWrapper.get_SignTableUrl();
		MyHttpUtils httpUtils = new MyHttpUtils();
		// mDialog comes from the base fragment and is only shown when it exists and is not already
		// visible; both callbacks cancel it.
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String loStrInfo) {
				mDialog.cancel();
				JsonObject json = JsonObject.parse(loStrInfo);
				JsonObject data = json.getJsonObject("data");
				SignTableData signTableData = SignTableData.parser(data);
				// A null parse result shows a toast instead of the dialog.
				if (signTableData == null) {
					MToast.toast(activity, "暂无签到数据");
				}else{
					showSignDialog(signTableData);
				}
			}
			@Override
			public void fail(int code, String meg) {
				mDialog.cancel();
				// An empty server message falls back to a fixed "network is slow" text.
				MToast.toast(activity, TextUtils.isEmpty(meg) ? "大王，网络有点慢，请稍后重试~" : meg);
			}
		});
	}
	
	/**
	 * 显示签到报名的dialog
	 * @param signTableData 签到数据
	 */
	private void showSignDialog(SignTableData signTableData){
		// Any open sign dialog is dismissed and the progress dialog cancelled, so only the new
		// SigninDialog is on screen.
		if(signDialog != null && signDialog.isShowing()){
			signDialog.dismiss();
		}
		if(mDialog != null && mDialog.isShowing()){
			mDialog.cancel();
		}
		signDialog = new SigninDialog(activity, R.style.MyDialogStyle,signTableData);
		signDialog.show();
	}
	
	private void initScrollView() {
		// One center per textbook; the array is rebuilt on each list load.
		photosCenterX = new int[textbookData.textbookList.size()];
		
		// Example with a 1080 px screen at density 3: 100 dp is 300 px, so pagerWidth = 780,
		// pagerHeight = 780 * 95 / 60 = 1235 and spaceWidth = 60.
		pagerWidth = screenWidth - AppTools.dip2px(activity, 100);
		pagerHeight = pagerWidth * 95 / 60;
		spaceWidth = AppTools.dip2px(activity, 20);
		
		// In that example 540 - 390 = 150, which puts the first card's center at the screen center
		// when scrollX is 0.
		layoutMargen = (int)(screenWidth / 2f - pagerWidth / 2f);
		// (780 + 60) / 2 = 420: half the distance between neighbouring card centers, used as both
		// the switch threshold in onScroll and the snap threshold on IDLE.
		offsetX = (pagerWidth + spaceWidth) / 2;
		
		MyLog.i("zhl","每个item的原始宽度pagerWidth = " + pagerWidth);
		for (int i = 0; i < textbookData.textbookList.size(); i++) {
			// Inflated with a null parent, so the item's size and margins come only from lp below.
			View item = mInflater.inflate(R.layout.item_main_home_choose_textbook_fragment, null);
			final TextBookData data = textbookData.textbookList.get(i);
			
			TextView content_name_textview = (TextView) item.findViewById(R.id.content_name_textview);
			content_name_textview.setText(data.grade +"    "+data.semester);
			
			TextView version_textview = (TextView) item.findViewById(R.id.version_textview);
			version_textview.setText(data.version_name);
			
			// The text name stays hidden unless the version has no badge of its own.
			version_textview.setVisibility(View.GONE);
			
			ImageView version_imageview = (ImageView) item.findViewById(R.id.version_imageview);
			// Four version names map to their own badge drawables; any other name gets a generic
			// badge with the version name text made visible.
			if (TextUtils.equals(data.version_name, "部编版")) {
				version_imageview.setImageResource(R.drawable.icon_version_bubian);
			} else if (TextUtils.equals(data.version_name, "北师大版")) {
				version_imageview.setImageResource(R.drawable.icon_version_beishida);
			} else if (TextUtils.equals(data.version_name, "人教版")) {
				version_imageview.setImageResource(R.drawable.icon_version_renjiao);
			} else if (TextUtils.equals(data.version_name, "苏教版")) {
				version_imageview.setImageResource(R.drawable.icon_version_sujiao);
			} else {
				version_imageview.setImageResource(R.drawable.icon_version_bg);
				version_textview.setVisibility(View.VISIBLE);
			}
			
			final ImageView cover_imageview = (ImageView) item.findViewById(R.id.cover_imageview);
			final ImageView background_imageview = (ImageView) item.findViewById(R.id.background_imageview);
			
			/** 加载背景 */
			if (!TextUtils.isEmpty(data.background_url)) {
				// Loaded asynchronously; the callback rescales the bitmap to the card size, and on
				// failure the view is left unchanged.
				bitmapUtils.display(background_imageview, data.background_url, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						Bitmap resultBitmap = BitmapUtil.zoom(bitmap, pagerWidth, pagerHeight);
						background_imageview.setImageBitmap(resultBitmap);
					}
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
					}
				});
			}
			
			/** 加载封面 */
			if (!TextUtils.isEmpty(textbookData.textbookList.get(i).cover_url)) {
				// Scaled to 3/5 of the card width with the aspect kept: for pagerWidth 780 and a
				// 600x800 cover, width 468 and height 468 * 800 / 600 = 624.
				bitmapUtils.display(cover_imageview, data.cover_url, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View container, String uri, Bitmap bitmap,
							BitmapDisplayConfig config, BitmapLoadFrom from) {
						Bitmap resultBitmap = BitmapUtil.zoom(bitmap, pagerWidth * 3 / 5, pagerWidth * 3 / 5 * bitmap.getHeight() / bitmap.getWidth());
						cover_imageview.setImageBitmap(resultBitmap);
					}
					@Override
					public void onLoadFailed(View container, String uri, Drawable drawable) {
					}
				});
			}
			
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(pagerWidth,pagerHeight);
			// Both branches set the full card size, so every card is the same size; photosCenterX
			// below depends on that uniform width.
			if (i == currentTextbookIndex) {
				lp.width = pagerWidth;
				lp.height = pagerHeight;
			} else {
				lp.width = pagerWidth;
				lp.height = pagerHeight;
			}
			// Recomputed from lp.width, which equals pagerWidth, so it matches the value computed
			// above.
			layoutMargen = (int) (screenWidth /2f - lp.width /2f);
			MyLog.i("zhl","两边的边距layoutMargen = " + layoutMargen);
			// The first card gets the side margin on its left, the last card a spacer on its left
			// and the side margin on its right, others only the spacer; with a single card only
			// the left margin is set.
			if (i == 0) {
				lp.leftMargin = layoutMargen;
			} else if (i == textbookData.textbookList.size() - 1) {
				lp.rightMargin = layoutMargen;
				lp.leftMargin = spaceWidth;
			} else {
				lp.leftMargin = spaceWidth;
			}
			lp.gravity = Gravity.CENTER_VERTICAL;
			item.setLayoutParams(lp);
			
			MyLog.i("zhl","第"+ i +"个item的宽度lp.width = " + lp.width);
			// Margin + (card + spacer) * i + half a card; in the example 150 + 840 * i + 390 = 540
			// + 840 * i, so card i is centered at scrollX 840 * i.
			photosCenterX[i] = layoutMargen + (pagerWidth + spaceWidth) * i + lp.width/2;
			MyLog.i("zhl","第"+ i +"个item的中心点X坐标 = " + photosCenterX[i]);
			scrollview_inner_layout.addView(item, i);
			
			final int clickIndex = i;
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// The Thread object is only used as a Runnable: postDelayed calls its run on
					// this handler's main-thread looper after 100 ms, and no thread is started.
					new Handler().postDelayed(new Thread(new Runnable() {
						@Override
						public void run() {
							MyLog.i("zhl", "用户点击");
							currentTextbookIndex = clickIndex;
							// Only a real change of selection scrolls the row and updates
							// tempIndex; tapping the already selected card goes straight to
							// opening it.
							if (tempIndex != currentTextbookIndex) {
								View oldViewTemp = scrollview_inner_layout.getChildAt(tempIndex);
								 params = (LinearLayout.LayoutParams) oldViewTemp.getLayoutParams();
								params.width = pagerWidth;
								params.height = pagerHeight;
								oldViewTemp.setLayoutParams(params);
								
								View newView = scrollview_inner_layout.getChildAt(currentTextbookIndex);
								params2 = (LinearLayout.LayoutParams) newView.getLayoutParams();
								params2.width = pagerWidth;
								params2.height = pagerHeight;
								newView.setLayoutParams(params2);
								
								lastScroolX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
								MyLog.i("zhl", "点击的条目为" + clickIndex + ", lastScroolX = " + lastScroolX);
								scrollview.scrollTo(lastScroolX, 0);
								setBackground();
								tempIndex = currentTextbookIndex;
							}
							// The tapped book's id is stored before its lesson list opens, so the
							// next textbook request sends it as choiceTextbookId.
							Setting.getPreferences().setTextbook(textbookData.textbookList.get(currentTextbookIndex).id);
							LessonTextListActivity.showPage(activity, textbookData.textbookList.get(currentTextbookIndex).id);
						}
					}), 100);
				}
			});
		}
		
		// After 100 ms the row jumps without animation to center the selected card, and tempIndex
		// is synced to that card.
		new Handler().postDelayed(new Thread(new Runnable() {
			@Override
			public void run() {
					lastScroolX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
					MyLog.i("zhl", "初始化 lastScroolX = " + lastScroolX);
					scrollview.scrollTo(lastScroolX, 0);
					tempIndex = currentTextbookIndex;
					setBackground();
				}
		}), 100);
		
		scrollview.setOnScrollListener(new ScrollListenerHorizontalScrollView.OnScrollListener() {
			@Override
			public void onScrollType(ScrollListenerHorizontalScrollView.ScrollType scrollType) {

				MyLog.i("zhl", "scrollType = " + scrollType + ", lastScroolX = " + lastScroolX);
				// Only the IDLE state snaps; other states are only logged.
				if (scrollType == ScrollListenerHorizontalScrollView.ScrollType.IDLE) {
					
					MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex);
					// At or past the left edge nothing snaps; lastScroolX is reset to 0 and a
					// changed selection is applied.
					if (scrollview.getScrollX() <= 0) {
						lastScroolX = 0;
						if (tempIndex != currentTextbookIndex) {
							tempIndex = currentTextbookIndex;
							setBackground();
						}
						return;
					}
					
					// Current scroll minus the last resting position gives the drag distance;
					// positive means the row moved toward later cards.
					final int scrollX = scrollview.getScrollX();
					// Captured because lastScroolX can change before the posted runnables run.
					final int tempScrollX = lastScroolX;
					final int xMove = scrollX - lastScroolX;
					MyLog.i("zhl", "xMove = " + xMove + ", offsetX = " + offsetX);
					
					// Example with offsetX 420 and lastScroolX 840: resting at 1400 gives xMove
					// 560, so the row snaps to the card onScroll selected (card 2 at 1680);
					// resting at 1100 gives 260 and the row glides back to 840.
					if (xMove > 0) {
						// 向左滑
						 if (xMove > offsetX) {
								// 移动大于阈值，则自动滑动到当前选中的教材
								MyLog.i("zhl", "向左滑，滑动距离足够长，计算自动滑动位置");
								final int toScrollX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
								MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
								scrollview.post(new Runnable() {
									@Override
									public void run() {
										MyLog.i("zhl", "run方法  向左滑 toScrollX = " + toScrollX);
										// lastScroolX changes only when the snap runs, making the
										// snapped card the new reference for the next drag.
										lastScroolX = toScrollX;
										scrollview.smoothScrollTo(toScrollX, 0);
									}
								});
							} else {
								MyLog.i("zhl", "向左滑，滑动距离太短，自动返回原地");
								scrollview.post(new Runnable() {
									@Override
									public void run() {
										scrollview.smoothScrollTo(tempScrollX, 0);
									}
								});
							}
						} else {
							// 向右滑
							if (Math.abs(xMove) > offsetX) {
								// 移动大于阈值，则自动滑动到当前选中的教材
								MyLog.i("zhl", "向右滑，滑动距离足够长，计算自动滑动位置");
								// Mirror of the forward case; a zero xMove also lands in this
								// branch and scrolls back to the same spot.
								final int toScrollX = photosCenterX[currentTextbookIndex] - screenWidth / 2;
								MyLog.i("zhl", "currentTextbookIndex = " + currentTextbookIndex + ", toScrollX = " + toScrollX);
								scrollview.post(new Runnable() {
									@Override
									public void run() {
										MyLog.i("zhl", "run方法  向右滑 toScrollX = " + toScrollX);
										lastScroolX = toScrollX;
										scrollview.smoothScrollTo(toScrollX, 0);
									}
								});
								} else {
									MyLog.i("zhl", "向右滑，滑动距离太短，自动返回原地");
									scrollview.post(new Runnable() {
										@Override
										public void run() {
											scrollview.smoothScrollTo(tempScrollX, 0);
										}
									});
							}
						}
						 
						 // Applies a selection that onScroll changed during the drag.
						 if (tempIndex != currentTextbookIndex) {
							setBackground();
							tempIndex = currentTextbookIndex;
						 }
					 }
			}

			@Override
			public void onScroll(int scrollX) {
				MyLog.i("zhl","scrollX = " + scrollX);
				// Index at the start of this event, so the selection moves by at most one card per
				// scroll event.
				int currentTab = currentTextbookIndex;
				// Direction is measured against lastScroolX, the last resting position, not
				// against the previous scroll event.
				if (scrollX > lastScroolX) {
					/**
					 * 向左滑动
					 */
					// 超过当前图的一半处则切换到下一个
					if (scrollX > photosCenterX[currentTab] - screenWidth / 2 + (pagerWidth + spaceWidth) / 2 && currentTextbookIndex < textbookData.textbookList.size() - 1) {
						// Reached when scrollX passes the selected card's resting scroll plus half
						// a step (0 + 420 for card 0 in the example) and a later card exists; both
						// cards get the full size and the selection moves forward by one.
						View oldView = scrollview_inner_layout.getChildAt(currentTab);
						params = (LinearLayout.LayoutParams) oldView.getLayoutParams();
						params.width = pagerWidth;
						params.height = pagerHeight;
						oldView.setLayoutParams(params);
						View newView = scrollview_inner_layout.getChildAt(currentTab + 1);
						params2 = (LinearLayout.LayoutParams) newView.getLayoutParams();
						params2.width = pagerWidth;
						params2.height = pagerHeight;
						newView.setLayoutParams(params2);
						currentTextbookIndex = currentTextbookIndex + 1;
					}
				} else if (scrollX < lastScroolX) {
					/**
					 * 向右滑动
					 */
					// 超过当前图的一半处则切换到上一个
					if (scrollX < photosCenterX[currentTab] - screenWidth / 2 - (pagerWidth + spaceWidth) / 2 && currentTextbookIndex > 0) {
						// Backward switch when scrollX drops below the resting scroll minus half a
						// step (840 - 420 = 420 for card 1) and an earlier card exists.
						View oldView = scrollview_inner_layout.getChildAt(currentTab);
						params = (LinearLayout.LayoutParams) oldView.getLayoutParams();
						params.width = pagerWidth;
						params.height = pagerHeight;
						oldView.setLayoutParams(params);
						View newView = scrollview_inner_layout.getChildAt(currentTab - 1);
						params2 = (LinearLayout.LayoutParams) newView.getLayoutParams();
						params2.width = pagerWidth;
						params2.height = pagerHeight;
						newView.setLayoutParams(params2);
						currentTextbookIndex = currentTextbookIndex - 1;
					}
				}
			}
		});
	}
	
	private void setBackground() {
	}

	public void popupWindow(View view, Context context, ArrayList<KeyValueData> list) {
		// An open drop-down is closed before a new one is built.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		View contentView = activity.getLayoutInflater().inflate(R.layout.drop_listview_layout, null);
		// Tapping the popup anywhere outside a row closes it; rows handle their own taps.
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		LinearLayout content_layout = (LinearLayout) contentView.findViewById(R.id.content_layout);
		// Each row spans the width minus 10 dp on both sides, with 15 dp vertical padding.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = AppTools.dip2px(activity, 10);
		lp.rightMargin = AppTools.dip2px(activity, 10);
		for (int i = 0; i < list.size(); i++) {
			final KeyValueData item = list.get(i);
			TextView view2 = new TextView(activity);
			view2.setPadding(0, AppTools.dip2px(activity, 15), 0, AppTools.dip2px(activity, 15));
			view2.setTextSize(16);
			view2.setText(item.value);
			view2.setBackgroundResource(R.color.white);
			view2.setGravity(Gravity.CENTER);
			
			// The stored version is drawn in the highlight color, others in grey.
			if (TextUtils.equals(Setting.getPreferences().getTextbookVersion(), item.key)) {
				view2.setTextColor(Color.parseColor("#0681b9"));
			} else {
				view2.setTextColor(Color.parseColor("#A2A2A2"));
			}
			
			view2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Choosing a different version stores it, clears the cards and the stored
					// textbook id, resets the selection to the first card and reloads; choosing
					// the current one only closes the popup.
					if (!TextUtils.equals(Setting.getPreferences().getTextbookVersion(), item.key)) {
						Setting.getPreferences().setTextbookVersion(item.key);
						versionname_textview.setText(item.value);
						if (scrollview_inner_layout != null) {
							scrollview_inner_layout.removeAllViews();
						}
						currentTextbookIndex = 0;
						Setting.getPreferences().setTextbook("");
						requestTextbookList();
					}
					dismiss();
				}
			});
			content_layout.addView(view2, lp);
			
			// A 1 px divider separates rows, with none after the last row.
			if (i < list.size() - 1) {
				View view1 = new View(activity);
				LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				view1.setBackgroundResource(R.color.base_div_line_color);
				content_layout.addView(view1, lp2);
			}
		}
		
		// Focus on the content view lets the key listener below receive the back key.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		/** 创建一个PopuWidow对象  */
		popupWindow = new PopupWindow(contentView, view.getWidth() , view.getHeight());
		/** 使其聚集  */
		popupWindow.setFocusable(true);
		// Semi-transparent black fills the popup area around the rows.
		ColorDrawable cd = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(cd);
		popupWindow.setOutsideTouchable(false);
		contentView.setOnKeyListener(new View.OnKeyListener() {
			/** 如果是物理按键为返回键则返回 */
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					popupWindow.dismiss();
					// Cleared after the back key; dismiss and the next popupWindow call both
					// null-check it.
					popupWindow = null;
					return true;
				}
				return false;
			}
		});
		
		// A y offset of minus the anchor's height starts the popup at the anchor's top edge
		// instead of below it, so it covers the anchor.
		popupWindow.showAsDropDown(view, 0, -view.getHeight());
		popupWindow.update();
	}
	
	public void dismiss() {
		// Null check covers the field being cleared by the back key.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
	}
	
	private void refresh() {
		// Same branching as initData, used by the error page's retry; the loading page then comes
		// only from requestTextbookList, as the version-list path shows none.
		if (TextUtils.isEmpty(Setting.getPreferences().getTextbookVersion())) {
			requestTextbookVersionList();
		} else {
			requestTextbookList();
		}
	}
	
	@Override
	public void onResume() {
		// Re-checked on every resume so the shortcut follows the bind state and last-read id; the
		// id is read again at tap time.
		if (MyappInfo.isBind() && !TextUtils.isEmpty(Setting.getPreferences().getLastReadId())) {
			last_read_imageview.setVisibility(View.VISIBLE);
			last_read_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					NewModelReadActivity.start(activity, Setting.getPreferences().getLastReadId());
				}
			});
		} else {
			last_read_imageview.setVisibility(View.GONE);
		}
		super.onResume();
	}
	
	/**
	 * 内部布局的加载错误的提示页面
	 */
	private void showInnerNullContentPage(String msg) {
		// hideInnerOtherPage makes the gallery visible, so it is hidden again on the next line.
		hideInnerOtherPage();
		gallery_layout.setVisibility(View.GONE);
		inner_loading_layout.setVisibility(View.GONE);
		inner_load_error_layout.setVisibility(View.VISIBLE);
		// An empty message falls back to a generic network error text; tapping the page retries
		// through refresh.
		inner_error_loading_text.setText(TextUtils.isEmpty(msg)?"网络异常":msg);
		inner_load_error_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refresh();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	private void hideInnerOtherPage() {
		// Reveals the gallery, stops the animation and hides both the loading and error pages.
		gallery_layout.setVisibility(View.VISIBLE);
		stopInnerLoadingAnim();
		inner_loading_layout.setVisibility(View.GONE);
		inner_load_error_layout.setVisibility(View.GONE);
	}
	
	private void startInnerLoadingAnim() {
		// Stopping first means the running check below finds it stopped, so each call restarts the
		// animation.
		stopInnerLoadingAnim();
		if (inner_loading_imageView == null) {
			// Fallback lookup under a second id when the view field is null.
			inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.lesson_loading_imageView);
		}
		if (lesson_loading_animation_drawable == null) {
			// The image view's background must be an AnimationDrawable for this cast; it is cached
			// after the first lookup.
			lesson_loading_animation_drawable = (AnimationDrawable) inner_loading_imageView.getBackground();
		}
		if (!lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.start();
		}
	}

	private void stopInnerLoadingAnim() {
		if (lesson_loading_animation_drawable != null && lesson_loading_animation_drawable.isRunning()) {
			lesson_loading_animation_drawable.stop();
		}
	}
	
	/**
	 * 显示内部布局的加载过程中的页面
	 */
	private void showInnerLoading() {
		// Hides the gallery and error page, then starts the frame animation.
		gallery_layout.setVisibility(View.GONE);
		inner_loading_layout.setVisibility(View.VISIBLE);
		inner_load_error_layout.setVisibility(View.GONE);
		startInnerLoadingAnim();
	}
}
