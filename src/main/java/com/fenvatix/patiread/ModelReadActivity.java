/*
 * Plays a model reading of a text. It takes a chapter id from the intent, posts it to the
 * read-detail endpoint and parses the reply into `GeneralReadingPageData`. It then hands the
 * chapter list and the current index to a `Player2`, which drives the seek bar and the lyric view
 * itself. The player reports back through `handler`. Message 4 (chapter switched) requests details
 * for the new chapter, so the request, `updateUI`, player cycle repeats for each chapter. The
 * playback controls are disabled while a request or subtitle load is pending and are re-enabled by
 * the failure paths or by handler messages 2 and 3. `isDestroy` and the nulled `player` mark the
 * end of the activity's life.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.ui.RoundImageView;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.ReadingChapterOutlineData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Player2;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

//范读
public class ModelReadActivity extends MybaseActivity {
	ModelReadActivity activity;

	/**
	 * The id is read back in `onCreate`; when it is null or empty, `initData` sends no request and
	 * the player is never given chapters.
	 */
	public static void start(Context context, String id) {
		Intent intent = new Intent(context, ModelReadActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}

	String id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// `id` is later overwritten on every chapter change (handler case 4 and catalog clicks),
		// so it always names the chapter whose details are wanted; `updateUI` uses it to find
		// `catalog_index`.
		id = getIntent().getStringExtra("id");
		MyLog.i("zhlzhl","id1 = " +id);
		// `rootView` must exist before `initViews`, because most lookups there go through it.
		rootView = mInflater.inflate(R.layout.activity_modelread, getContentGroup(), false);
		setMyContentView(rootView);
		// `initViews` must run first, since `initData` hands `seek_bar` and `lrc_view` to the
		// player and attaches listeners to the views.
		initViews();
		initData();
	}

	private ConvenientBanner<String> iv_cover;
	private RoundImageView head_imageview;
	private TextView name_textview, play_num_textview;
	private RelativeLayout user_layout;
	ImageView goto_read_imageview; //去阅读
	private ImageView recycle_imageview;
	private ImageView prev_imageview;
	private ImageView play_stop_imageview;
	private ImageView next_imageview;
	private ImageView catalog_imageview;
	private SeekBar seek_bar;
	TextView loading_article_alert_textview;
	MyLrcView2 lrc_view;
	private List<String> networkImages = new ArrayList<String>();
	private View rootView;

	@Override
	protected void initViews() {
		setTitleStr("范读");
		iv_cover = (ConvenientBanner<String>) findViewById(R.id.iv_cover);
		head_imageview = (RoundImageView) rootView.findViewById(R.id.head_imageview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		play_num_textview = (TextView) rootView.findViewById(R.id.play_num_textview);

		lrc_view = (MyLrcView2) findViewById(R.id.lrc_view);

		loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
		goto_read_imageview = (ImageView) rootView.findViewById(R.id.goto_read_imageview);
		recycle_imageview = (ImageView) rootView.findViewById(R.id.recycle_imageview);
		prev_imageview = (ImageView) rootView.findViewById(R.id.prev_imageview);
		play_stop_imageview = (ImageView) rootView.findViewById(R.id.play_stop_imageview);
		next_imageview = (ImageView) rootView.findViewById(R.id.next_imageview);
		catalog_imageview = (ImageView) rootView.findViewById(R.id.catalog_imageview);
		seek_bar = (SeekBar) rootView.findViewById(R.id.seek_bar);
		user_layout = (RelativeLayout) rootView.findViewById(R.id.user_layout);

	}

	@Override
	protected void initData() {
		player = new Player2(activity);
		// Status messages from the player arrive in `handler`, which toggles the lyric area and
		// can trigger a new detail request.
		player.setHandler(handler);
		player.setPlayType("1");
		player.setSeekBar(seek_bar);
		player.setLrcView(lrc_view);

		setOnClick();

		// With no id, no request is made and the controls stay enabled over an empty player.
		if (!TextUtils.isEmpty(id)) {
			showLoading();
			requestData(id);
		}
	}

	private void setOnClick() {
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stopping and nulling the player here means the null check in `onDestroy` skips a
				// second stop.
				if (player != null) {
					player.onStop();
					player = null;
				}
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
				activity.finish();
			}
		});
		setRightButton(R.layout.sharebutton,new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				SocialShare share = new SocialShare(activity);
				// Sharing needs all three nested levels; a missing one at any level gives the
				// toast instead.
				if(data != null && data.readtextInfo != null && data.readtextInfo.shareInfo != null){
					share.show(data.readtextInfo.shareInfo.title, data.readtextInfo.shareInfo.content, data.readtextInfo.shareInfo.image_url, data.readtextInfo.shareInfo.click_url);
				}else{
					MToast.toast(activity, "分享信息为空，无法分享");
				}
			}
		});

		catalog_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The catalog opens only when a chapter list exists; otherwise the toast says this
				// is a single text.
				if (data != null && data.readtextInfo != null && data.readtextInfo.chapters != null) {
					popupCatalogWindow(activity.getWindow().getDecorView().findViewById(android.R.id.content), data.readtextInfo.chapters);
				} else {
					MToast.toast(activity, "这是单个范文赏析");
				}
			}
		});

		goto_read_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Any open `ReadingActivity` is finished first, so only the one started for the
				// chapter now playing remains. This button is visible only after `updateUI` and is
				// hidden again during a chapter switch.
				AppManager.getAppManager().finishActivity(ReadingActivity.class);// 先干掉阅读页
				ReadingActivity.start(activity, player.getChapter().id);
				activity.finish();
			}
		});

		next_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				player.next();
			}
		});
		prev_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				player.prev();
			}
		});
		recycle_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Toggles between models 0 and 1 and shows the icon for the new one. Any other
				// model value leaves both the icon and the model unchanged.
				if (player.getModel() == 0) {
					recycle_imageview.setImageResource(R.drawable.icon_single_recycle);
					player.setModel(1);
				} else if (player.getModel() == 1) {
					recycle_imageview.setImageResource(R.drawable.icon_recycle);
					player.setModel(0);
				}
			}
		});

		play_stop_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// When paused, an already initialised player resumes, while one that has never
				// started is started fresh.
				if (player.isPlaying()) {
					play_stop_imageview.setImageResource(R.drawable.icon_start);
					player.onPause();
				} else {
					play_stop_imageview.setImageResource(R.drawable.icon_stop);
					if (player != null && player.isInit) {
						player.onResume();
					} else {
						player.onStart();
					}
				}
			}
		});
	}

	/**
	 * Called when a request or subtitle load begins; `onVoiceChanged` undoes it. Both are paired
	 * across `requestData` and handler cases 2 and 3.
	 */
	final void onVoiceChangeing() {
		play_stop_imageview.setEnabled(false);
		prev_imageview.setEnabled(false);
		next_imageview.setEnabled(false);
		catalog_imageview.setEnabled(false);
		recycle_imageview.setEnabled(false);
	}

	final  void onVoiceChanged() {
		play_stop_imageview.setEnabled(true);
		prev_imageview.setEnabled(true);
		next_imageview.setEnabled(true);
		catalog_imageview.setEnabled(true);
		recycle_imageview.setEnabled(true);
	}

	public GeneralReadingPageData data;

	/**
	 * On a successful reply with data, the controls are not re-enabled here; they stay disabled
	 * until the handler receives message 2 or 3.
	 */
	final void requestData(final String id) {
		onVoiceChangeing();
		setRightButtonEnable(false);

		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("id", id);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String v) {
				// Closes the dialog opened by `showLoading` before the result is shown.
				mDialog.cancel();
				hideOtherPage();
				GeneralReadingPageData temp = GeneralReadingPageData.parser(JsonObject.parse(v).getJsonObject("data"));
				// The retry page appears only when the reply parses to null and nothing was loaded
				// earlier. A null reply after a chapter switch keeps the previous `data` and still
				// calls `updateUI`.
				if (data == null && temp == null) {
					onVoiceChanged();
					MToast.toast(activity, "当前音频播放异常~");

					showNullContentPage(() -> {
						showLoading();
						requestData(id);
					}, "当前无数据，请稍后重试~");
				} else {
					if (temp != null) {
						data = temp;
					}
					updateUI();
					setRightButtonEnable(true);
				}
			}

			@Override
			public void fail(int code, String message) {
				onVoiceChanged();
				setRightButtonEnable(true);

				// Message 2 also puts the "load failed, tap to retry" text in the lyric area, next
				// to the retry page.
				handler.sendEmptyMessage(2);
				showNullContentPage(() -> {
					showLoading();
					requestData(id);
				}, TextUtils.isEmpty(message) ? "网络连接失败，请稍后重试~" : message);
			}
		});
	}

	final void updateUI() {
		// A reply can arrive after `onDestroy` has nulled the player, so the UI is not touched
		// then.
		if (isDestroy) {
			return;
		}
		// Returns before the player receives chapters, so nothing plays and the cover and user
		// info stay as they were.
		if (TextUtils.isEmpty(data.readtextInfo.voice.lrc_url)) {
			MToast.toast(activity, "暂无原音字幕文件信息");
			return;
		}
		// Finds the position of the current `id` in the chapter list. For example, ids [a, b, c]
		// and id b give 1. If there is no match, `catalog_index` keeps its earlier value, which
		// starts at 0.
		for (int i = 0; i < data.readtextInfo.chapters.size(); i++) {
			MyLog.i("zhlzhl","i = "+i);
			if (TextUtils.equals(data.readtextInfo.chapters.get(i).id, id)) {
				catalog_index = i;
				break;
			}
		}
		MyLog.i("zhlzhl","catalog_index = "+catalog_index);
		MyLog.i("zhlzhl","chapters = "+data.readtextInfo.chapters.size());
		player.setChapter(data.readtextInfo.chapters, catalog_index);
		play_stop_imageview.setImageResource(R.drawable.icon_stop);
		// Auto-play happens only on the first successful load; later loads after chapter switches
		// rely on the player's own playback.
		if (isFirst) {// 自动播放
			isFirst = !isFirst;
			player.onStart();
		}
		//-------------------------------切换字幕
		lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
		addCover(data.readtextInfo.illustration);
		
		// The announcer row is shown only when user info with a non-empty avatar exists; otherwise
		// it is hidden.
		if (data.readtextInfo != null & data.readtextInfo.announcer != null && data.readtextInfo.announcer.userinfo != null && !TextUtils.isEmpty(data.readtextInfo.announcer.userinfo.avator_head) && !TextUtils.isEmpty(data.readtextInfo.announcer.userinfo.avator_head)) {
			user_layout.setVisibility(View.VISIBLE);
			bitmapUtils.display(head_imageview, data.readtextInfo.announcer.userinfo.avator_head);
			name_textview.setText(data.readtextInfo.announcer.userinfo.nick);
		} else {
			user_layout.setVisibility(View.GONE);
		}
		play_num_textview.setText(String.format("播放：%s次", data.readtextInfo.listenNum));
		goto_read_imageview.setVisibility(View.VISIBLE);
	}

	/**
	 * 监听处理
	 */
	Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			// Message codes: 1 loading, 2 failed with tap to retry, 3 loaded, 4 chapter switched
			// by the player.
			switch (msg.what) {
			case 1:// 加载文章中
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("别急，正在加载文章内容......");
				break;
			case 2:// 加载失败
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("文章内容加载失败，点击重试");
				// Tapping retry reloads the current subtitles and disables the controls until the
				// next message 2 or 3.
				loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
						onVoiceChangeing();
					}
				});
				onVoiceChanged();
				break;
			case 3:// 加载成功
				loading_article_alert_textview.setVisibility(View.GONE);
				lrc_view.setVisibility(View.VISIBLE);
				onVoiceChanged();
				break;
			// Clears the cover to a placeholder and hides go-to-read. It then records the player's
			// new chapter as `id` and requests its details, which leads back through `requestData`
			// to `updateUI`.
			case 4:// 章节切换完成调用到 网络 加载
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("别急，正在加载文章内容......");
				addCover(null);
				goto_read_imageview.setVisibility(View.GONE);
				id = player.getChapter().id;
				requestData(player.getChapter().id);
				break;
			default:
				break;
			}
			// Returning false lets the Handler's own `handleMessage` run as well.
			return false;
		}
	});

	/**
	 * Rebuilds the banner from the list. A null or empty list gives one empty entry, so the banner
	 * still has a single page. The height is width × 360 / 750 in integer math; for example, width
	 * 1080 gives 518. Pages turn automatically every 3000 ms only when there is more than one
	 * image.
	 */
	final void addCover(ArrayList<ObjectData> list) {
		networkImages.clear();
		if (list == null || list.size() == 0) {
			networkImages.add("");
		} else {
			for (ObjectData data : list) {
				networkImages.add(data.value);
			}
		}
		// 封面宽高比 750:360
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(screenWidth,screenWidth*360/750);
		iv_cover .setLayoutParams(layoutParams);
		iv_cover.setPageIndicator(new int[] { R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL).setOnItemClickListener(null);
		iv_cover.setPages(NetworkImageHolderView::new, networkImages);
		iv_cover.setCanLoop(true);
		if (networkImages.size() > 1) {
			iv_cover.startTurning(3000);
		}
	}

	/**
	 * Cleared after the first `updateUI` that reaches the player, so only that load auto-plays.
	 */
	boolean isFirst = true;

	/***************************************************/
	// 弹出选择课文
	/**************************************************/
	public PopupWindow popupWindow;
	/**
	 * Position of the current chapter in `data.readtextInfo.chapters`. It is set by `updateUI` and
	 * by catalog clicks, and compared against to ignore re-selecting the same chapter.
	 */
	private int catalog_index;

	/**
	 * Builds one row per chapter, with a 1px divider between rows but not after the last. The row
	 * matching the player's current chapter is highlighted. The popup is sized to `parent` and
	 * laid over it.
	 */
	public void popupCatalogWindow(final View parent, ArrayList<ReadingChapterOutlineData> chapters) {
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		final View view = mInflater.inflate(R.layout.popup_select_catalog, null);
		LinearLayout content_layout = (LinearLayout) view.findViewById(R.id.content_layout);
		content_layout.removeAllViews();
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		for (int i = 0; i < chapters.size(); i++) {
			final int temp = i;
			final ReadingChapterOutlineData data = chapters.get(i);
			TextView textview = new TextView(activity);
			textview.setPadding(AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15), AppTools.dip2px(activity, 15));
			textview.setTextSize(16);
			textview.setLines(1);
			textview.setText(String.format("  %s  ", data.name));
			textview.setBackgroundResource(R.color.white);
			textview.setGravity(Gravity.CENTER);
			if (TextUtils.equals(player.getChapter().id, data.id)) {
				textview.setTextColor(Color.parseColor("#FF27AAFD"));
				textview.setBackgroundResource(R.color.main_tabloid_bg_color);
			} else {
				textview.setTextColor(Color.parseColor("#FF474747"));
				textview.setBackgroundResource(R.color.white);
			}

			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Picking another chapter updates the index and `id` and asks the player to
					// switch. The player later sends message 4, which fetches that chapter's
					// details. Re-picking the current chapter only closes the popup.
					if (catalog_index != temp) {
						catalog_index = temp;
						id = ModelReadActivity.this.data.readtextInfo.chapters.get(catalog_index).id;
						player.appoint(catalog_index);
					}
					dismiss();
				}
			});
			content_layout.addView(textview, layoutParams);

			if (i < chapters.size() - 1) {
				View div = new View(activity);
				LinearLayout.LayoutParams dliv_LayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
				div.setBackgroundResource(R.color.base_div_line_color);
				content_layout.addView(div, dliv_LayoutParams);
			}
		}

		// The view must take focus for the key listener below to receive the back key.
		view.setFocusable(true); // 这个很重要
		view.setFocusableInTouchMode(true);
		popupWindow = new PopupWindow(view, parent.getWidth(), parent.getHeight());
		popupWindow.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(Color.parseColor("#80000000"));
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setOutsideTouchable(true); // 设置可允许点击弹出框之外 后才能消失
		view.setOnKeyListener(new View.OnKeyListener() {
			// 按返回键消失
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((keyCode == KeyEvent.KEYCODE_BACK)) {
					popupWindow.dismiss();
					popupWindow = null;
					return true;
				}
				return false;
			}
		});
		// The negative offset of the parent's height moves the popup up so it covers `parent`
		// rather than hanging below it.
		popupWindow.showAsDropDown(parent, 0, -parent.getHeight());
		popupWindow.update();
	}

	/**
	 * Unlike the back-key path, this keeps the `popupWindow` reference after dismissing.
	 */
	public void dismiss() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
	}

	/********** 播放 器 ********/
	Player2 player;
	private boolean isDestroy = false;

	@Override
	protected void onResume() {
		super.onResume();
		// Acquired here and released in `onPause` so the two always pair across the foreground
		// period.
		mWakeLock.acquire();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mWakeLock.release();
	}

	@Override
	protected void onStop() {
		// Playback pauses when the activity is hidden, and the start icon means the user must tap
		// to continue.
		if (player != null) {
			player.onPause();
			play_stop_imageview.setImageResource(R.drawable.icon_start);
		}
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Set before the player is released, so a late network reply returns early in `updateUI`.
		isDestroy = true;
		if (player != null) {
			player.onStop();
			player = null;
		}
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}

}
