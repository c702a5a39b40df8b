/*
 * Shows one read-aloud homework item: a cover carousel with playback controls and scrolling
 * subtitles in a list header, followed by a paged comment list. Startup runs onCreate, then a
 * storage permission check, and only once permission is held initData, which binds the adapter and
 * calls requestData. The first successful page builds the header through initDetailPage, which
 * creates the Player2 and starts the cover fade cycle. One Handler serves both the player it is
 * passed to (codes 1 to 7) and the carousel's own message 10, while hiddenRunnable hides the
 * controls three seconds after the last tap. Flowers and comments are gated by
 * MyappInfo.checkBind; a flower updates the local giver list in place, and a posted comment
 * reloads page one.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.DetailCommentAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.CommentData;
import com.fenvatix.patiread.data.MainTabReadPageData;
import com.fenvatix.patiread.data.ReadDetailData;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.data.UserGiveData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Player2;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.ShareDialog;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatarView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 作业详情界面
 */
@SuppressLint("NewApi")
public class HomeworkDetailActivity extends MybaseActivity {
	public static final String TAG = "com.fenvatix.patiread.DetailActivity";// 用于标识日志

	/**
	 * Inflated once in initViews and added as the XListView header, so every adapter position is
	 * offset by getHeaderViewsCount().
	 */
	private View headView;// 用来添加在XListView上头部的视图
	private View rootView;
	/**
	 * Detail of the current item, replaced only when page one succeeds and null until then;
	 * refresh and the share button test it for null.
	 */
	private ReadDetailData data;
	private MyLrcView2 lrc_view;
	private LinearLayout back_layout, share_layout, ranking_layout, seekbar_layout, give_content_layout, give_no_layout, no_comment_layout, iv_send_flower;
	private RelativeLayout title_layout;// 头部布局
	private SeekBar seek_bar;
	private TextView comment_title_textview, title_textview, total_time_textview, current_time_textview, loading_article_alert_textview, tv_comment,
			comment_num_textview, flower_count_num_textview;


	private ImageView ivPlay;
	private RelativeLayout imageview_layout;// 动画的父布局

	/**
	 * Set at the end of initDetailPage, so later page-one reloads (such as after a posted comment)
	 * only update the comment totals instead of rebuilding the player and header.
	 */
	private boolean isHeadViewInit = false;// 标记头部视图是否初始化， 主要针对数据填充
	private XListView mXlv;
	private DetailCommentAdapter mAdapter;
	/**
	 * 1-based page number sent as pageNum; onLoadMore increments it before requesting, and a
	 * failed later page decrements it so the next attempt repeats the same page.
	 */
	private int mIndex = 1;// 当前的页码
	private String readId;// 文章的id
	/**
	 * Comments shown by the adapter, handed to it in initData; cleared on page one and appended
	 * for every page, each time followed by notifyDataSetChanged.
	 */
	private ArrayList<CommentData> itemList = new ArrayList<>();
	private List<String> networkImages = new ArrayList<String>();// 封面的数组，
	private HomeworkDetailActivity activity;
	/**
	 * Set in onDestroy; initDetailPage checks it so a response arriving after destruction does not
	 * create a player.
	 */
	private boolean isDestory = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			// readId stays null if the extra is absent.
			readId = intent.getStringExtra("readId");
		}
		rootView = mInflater.inflate(R.layout.activity_homework_detail, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		// Data loading is deferred to grant(): initData runs here only if storage permission is
		// already held, otherwise after the permission result.
		grant();

	}

	/**
	 * Finds every header view, sizes the cover area and wires all click handlers; it must run
	 * before initData because requestData's callbacks write into these fields.
	 */
	@Override
	protected void initViews() {
		hideTitle();
		headView = mInflater.inflate(R.layout.activity_homework_detail_head_layout, null);
		back_layout = (LinearLayout) headView.findViewById(R.id.back_layout);
		share_layout = (LinearLayout) headView.findViewById(R.id.share_layout);
		title_textview = (TextView) headView.findViewById(R.id.title_textview);
		title_layout = (RelativeLayout) headView.findViewById(R.id.title_layout);
		imageview_layout = (RelativeLayout) headView.findViewById(R.id.imageview_layout);
		imageview_layout.removeAllViews();
		// Cover area is full width with a 3:2 ratio, e.g. a screenWidth of 1080 px gives a 720 px
		// height; addCover reuses the same size for each cover image.
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
		imageview_layout.setLayoutParams(lp);
		lrc_view = (MyLrcView2) headView.findViewById(R.id.lrc_view);
		lrc_view.setShadowLayer(2, 3, 3, 0xff000000, 0, 0xffffffff);
		loading_article_alert_textview = (TextView) headView.findViewById(R.id.loading_article_alert_textview);
		seekbar_layout = (LinearLayout) headView.findViewById(R.id.seekbar_layout);
		seek_bar = (SeekBar) headView.findViewById(R.id.seek_bar);
		// Returning true consumes every touch, so the user cannot drag the seek bar; it only moves
		// through the player it is handed to in initDetailPage.
		seek_bar.setOnTouchListener(new View.OnTouchListener() {// 禁止拖动进度条
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});

		current_time_textview = (TextView) headView.findViewById(R.id.current_time_textview);
		total_time_textview = (TextView) headView.findViewById(R.id.total_time_textview);
		ivPlay = (ImageView) headView.findViewById(R.id.iv_play);


		give_content_layout = (LinearLayout) headView.findViewById(R.id.give_content_layout);
		give_no_layout = (LinearLayout) headView.findViewById(R.id.give_no_layout);
		flower_count_num_textview = (TextView) headView.findViewById(R.id.flower_count_num_textview);
		comment_title_textview = (TextView) headView.findViewById(R.id.comment_title_textview);
		comment_num_textview = (TextView) headView.findViewById(R.id.comment_num_textview);
		iv_send_flower = (LinearLayout) headView.findViewById(R.id.ll_sendflower);
		tv_comment = (TextView) headView.findViewById(R.id.tv_comment);
		no_comment_layout = (LinearLayout) headView.findViewById(R.id.no_comment_layout);
		ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);

		// Both fade animations take the default 3000 ms animDuration here, before any data
		// arrives.
		initAlphaAnim();
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.addHeaderView(headView);
		mXlv.setCan(true);
		// The player is stopped and dropped before finishing so audio does not continue; onDestroy
		// then finds it null.
		back_layout.setOnClickListener(view -> {
			if (player != null) {
				player.onStop();
				player = null;
			}
			activity.finish();
		});
		share_layout.setOnClickListener(view -> {
			// shareData comes only from a successful response, so before that a toast is shown
			// instead of the share sheet.
			if (data != null && data.shareData != null) {
				MobclickAgent.onEvent(activity, "ShareArticles");
				SocialShare share = new SocialShare(activity);
				share.show(data.shareData.title, data.shareData.content, data.shareData.image_url, data.shareData.click_url);
			} else {
				MToast.toast(activity, "数据未加载完全");
			}
		});

		// Tapping the cover area toggles the seek bar, play button and title together, then
		// restarts the 3-second auto-hide; removing the pending callback first keeps only one hide
		// scheduled.
		imageview_layout.setOnClickListener(view -> {
			handler.removeCallbacks(hiddenRunnable);
			if (seekbar_layout.getVisibility() == View.GONE) {
				seekbar_layout.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
				title_layout.setVisibility(View.VISIBLE);
			} else {
				seekbar_layout.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
				ivPlay.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
			}
			handler.postDelayed(hiddenRunnable, 3000);
		});
		// When playing: pause, show the play icon and the controls. When paused or never started:
		// show the stop icon, hide the controls, and call onResume if the player reports isInit,
		// otherwise onStart for the first playback.
		ivPlay.setOnClickListener(view -> {
			if (player == null) {
				return;
			}
			if (player.isPlaying()) {
				handler.removeCallbacks(hiddenRunnable);
				ivPlay.setImageResource(R.drawable.icon_score_play);
				seekbar_layout.setVisibility(View.VISIBLE);
				ivPlay.setVisibility(View.VISIBLE);
				title_layout.setVisibility(View.VISIBLE);
				handler.postDelayed(hiddenRunnable, 3000);
				player.onPause();
			} else {
				handler.removeCallbacks(hiddenRunnable);
				ivPlay.setImageResource(R.drawable.icon_score_stop);
				ivPlay.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
				handler.postDelayed(hiddenRunnable, 3000);
				if (player != null && player.isInit) {
					player.onResume();
				} else {
					player.onStart();
				}
			}
		});
		// Pull-to-refresh is off; load-more is switched on or off per page in requestData by how
		// many comments came back.
		mXlv.setPullRefreshEnable(false);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mIndex = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				mIndex++;
				requestData();
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions include header rows, so the comment index is position minus the header
				// count; e.g. with 2 headers, position 3 maps to itemList index 1. Taps on headers
				// or past the list end are ignored.
				if (position - mXlv.getHeaderViewsCount() < 0
						|| position - mXlv.getHeaderViewsCount() > itemList.size() - 1) {
					return;
				}
				int index = position - mXlv.getHeaderViewsCount();
				// Opens the comment editor as a reply to that commenter; request code 111 is
				// checked in onActivityResult to reload the comments.
				Intent intent = new Intent(activity, PublishCommentActivity.class);
				intent.putExtra("read_id", readId);
				intent.putExtra("id", itemList.get(index).userInfo.id);
				intent.putExtra("name", itemList.get(index).userInfo.nick);
				startActivityForResult(intent, 111);
			}
		});

		iv_send_flower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(HomeworkDetailActivity.this, "SentFlowers");
				// Only when checkBind returns true does the flower request start.
				if (MyappInfo.checkBind(activity)) {
					giveFlower();
				}
			}
		});

		tv_comment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (MyappInfo.checkBind(activity)) {
					Intent intent = new Intent(activity, PublishCommentActivity.class);
					intent.putExtra("read_id", readId);
					// Empty id and name open the editor for a comment on the item itself rather
					// than a reply.
					intent.putExtra("id", "");
					intent.putExtra("name", "");
					startActivityForResult(intent, 111);
				}
			}
		});

	}

	/**
	 * Called only after storage permission is confirmed; the adapter gets itemList here, then page
	 * mIndex (1 at start) is requested with the loading page shown.
	 */
	@Override
	protected void initData() {
		mAdapter = new DetailCommentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	/**
	 * Posts readId, pageNum and a fixed pageSize of 20; success merges the page into data and
	 * itemList, failure rolls mIndex back for later pages.
	 */
	private void requestData() {
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("readId", readId);
		utils.addBodyParam("pageNum", mIndex + "");
		utils.addBodyParam("pageSize", 20 + "");
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadInfo(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				hideOtherPage();
				JsonObject jsonObj = JsonObject.parse(result);
				ReadDetailData datas = ReadDetailData.parser(jsonObj.getJsonObject("data"));

				// A null parse result shows the empty page with retry, leaving the previous data
				// and itemList unchanged.
				if (datas == null) {
					showNullContentPage("暂无数据");
					return;
				}
				// 根据启动参数展示分享聚合页
				showShareDialog(datas);
				// A missing list is treated as empty so the size check and addAll below still
				// work.
				if (datas.commentList == null) {
					datas.commentList = new ArrayList<>();
				}

				// A short page means the end of the comments: 20 comments keep load-more on, 7
				// turn it off.
				if (datas.commentList.size() < 20) {
					mXlv.setPullLoadEnable(false);
				} else {
					mXlv.setPullLoadEnable(true);
				}

				// Page one replaces data wholesale; later pages keep the page-one object and
				// append to its commentList, so header fields always come from page one.
				if (mIndex == 1) {
					data = datas;
					itemList.clear();
				} else {
					data.commentList.addAll(datas.commentList);
				}
				// The header and player are built only once; later reloads only refresh the
				// comment totals.
				if (mIndex == 1 && !isHeadViewInit) {
					initDetailPage();
				} else {
					comment_num_textview.setText(data.commentTotal);
					comment_title_textview.setText(data.commentTotal);
				}
				// itemList receives only this page's comments, which after the clear above gives
				// page one alone or appends the next page.
				itemList.addAll(datas.commentList);
				mAdapter.notifyDataSetChanged();
				if (itemList.size() > 0) {
					no_comment_layout.setVisibility(View.GONE);
				} else {
					no_comment_layout.setVisibility(View.VISIBLE);
				}
				hideOtherPage();
				stop();

			}

			@Override
			public void fail(int code, String error) {
				hideOtherPage();
				// A failed later page undoes the increment so the next load-more asks for the same
				// page, and the loaded comments stay. A failed first page shows the empty page
				// with the server message.
				if (mIndex > 1) {
					mIndex--;
					MToast.toast(activity, "加载失败啦，请重试~");
				} else {
					showNullContentPage(error);
				}
				// Both XListView loading indicators are stopped on either outcome.
				stop();
			}
		});
	}

	/**
	 * Fills the header from page-one data and creates the player; it reads readInfo and its nested
	 * readtextInfo, backgroundMusicInfo, voiceInfo and userInfo without null checks, so they must
	 * be present.
	 */
	private void initDetailPage() {

		// works_type "2" picks one title suffix and any other value the other; the same value is
		// passed to the lyric view setup below.
		if (TextUtils.equals("2", data.readInfo.works_type)) {
			title_textview.setText(data.readInfo.readtextInfo.name + "(背诵)");
		} else {
			title_textview.setText(data.readInfo.readtextInfo.name + "(朗读)");
		}
		// The title is set even after destruction, but nothing past this point runs, so no Player2
		// is created for a destroyed activity.
		if (isDestory) {
			return;
		}

		// The player gets the shared handler, the seek bar and the lyric view, and is configured
		// before setUrl below gives it the recording.
		player = new Player2(activity);
		player.setHandler(handler);
		player.setPlayType("2");
		player.setSeekBar(seek_bar);
		player.setLrcView(lrc_view, data.readInfo.works_type);
		player.setBGM(data.readInfo.backgroundMusicInfo.voice_url);
		// begin_time and end_time are whole seconds as strings; e.g. 5 and 130 give a 125000 ms
		// duration. A non-numeric value throws NumberFormatException, caught below, which leaves
		// the duration unset, timeSpace at its 5000 ms default and total_time_textview unchanged.
		try {
			player.setDuration((Integer.parseInt(data.readInfo.end_time) - Integer.parseInt(data.readInfo.begin_time)) * 1000);


			int time = Integer.parseInt(data.readInfo.end_time) - Integer.parseInt(data.readInfo.begin_time);

			// The cover interval spreads the images over the recording: 125 s with 4 illustrations
			// gives 31250 ms each; no illustrations gives 0.
			timeSpace = data.readInfo.illustration.size() > 0 ? time * 1000 / data.readInfo.illustration.size() : 0L;
			// animDuration is capped at timeSpace, e.g. 3000 ms stays 3000 against 31250 ms.
			animDuration = animDuration > timeSpace ? timeSpace : animDuration;


			// Minutes and seconds are zero-padded to two digits: 125 s gives "02:05", 600 s gives
			// "10:00".
			String totalTime = (time / 60 > 9 ? time / 60 + "" : "0" + time / 60) + ":" + (time % 60 > 9 ? time % 60 + "" : "0" + time % 60);
			total_time_textview.setText(totalTime);
		} catch (Exception e) {
			e.printStackTrace();
		}
		ivPlay.setImageResource(R.drawable.icon_score_stop);
		// Covers must be added before startAnim, which reads imageViews and the layout's children.
		addCover();
		startAnim();
		player.setUrl(data.readInfo.voiceInfo.voice_url, data.readInfo.id);
		lrc_view.loadLrcByPath(data.readInfo.readtextInfo.subtitle_url);
		// Starts the 3-second timer that hides the controls after the page first shows.
		handler.postDelayed(hiddenRunnable, 3000);


		AvatarView avatarView = (AvatarView) rootView.findViewById(R.id.avatorview);
		avatarView.setAvatarHead(data.readInfo.userInfo, 55, 40);
		avatarView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(activity, HomeworkDetailActivity.this.data.readInfo.userInfo.id);
			}
		});
		TextView name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		name_textview.setText(data.readInfo.userInfo.nick);
		name_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(activity, HomeworkDetailActivity.this.data.readInfo.userInfo.id);
			}
		});
		ImageView level_imageview = (ImageView) rootView.findViewById(R.id.level_imageview);
		level_imageview.setImageResource(MainTabReadPageData.getLevelImageViewId(data.readInfo.userInfo.level));
		TextView listen_num_textview = (TextView) rootView.findViewById(R.id.listen_num_textview);
		listen_num_textview.setText(data.readInfo.listen_num);
		comment_num_textview.setText(data.readInfo.comment_num);

		LinearLayout score_layout = (LinearLayout) rootView.findViewById(R.id.score_layout);
		TextView score_int_textview = (TextView) rootView.findViewById(R.id.score_int_textview);
		TextView score_float_textview = (TextView) rootView.findViewById(R.id.score_float_textview);
		// The score is split on dots: "92.5" shows "92" and ".5", a whole "88" shows "88" with
		// ".00", and parts after a second dot are dropped. An empty score hides the layout but
		// keeps its space (INVISIBLE).
		if (!TextUtils.isEmpty(data.readInfo.score)) {
			score_layout.setVisibility(View.VISIBLE);
			String[] scores = data.readInfo.score.split("\\.");
			if (scores.length > 1) {
				score_int_textview.setText(scores[0]);
				score_float_textview.setText("." + scores[1] + "分");
			} else {
				score_int_textview.setText(data.readInfo.score);
				score_float_textview.setText(".00分");
			}
		} else {
			score_layout.setVisibility(View.INVISIBLE);
		}


		mark_imageview = (ImageView) rootView.findViewById(R.id.mark_imageview);
		// The mark shows only when is_comment is "1" and comment_type is not "0"; types 1 to 3
		// pick an icon, and any other non-zero type shows the view without setting an image here.
		if (TextUtils.equals(data.readInfo.is_comment, "1") && !TextUtils.equals(data.readInfo.comment_type, "0")) {
			mark_imageview.setVisibility(View.VISIBLE);
			if (TextUtils.equals(data.readInfo.comment_type, "1")) {
				mark_imageview.setImageResource(R.drawable.icon_great);
			} else if (TextUtils.equals(data.readInfo.comment_type, "2")) {

				mark_imageview.setImageResource(R.drawable.icon_fine);
			} else if (TextUtils.equals(data.readInfo.comment_type, "3")) {

				mark_imageview.setImageResource(R.drawable.icon_refuel);
			}
		} else {
			mark_imageview.setVisibility(View.GONE);
		}

		// Only a toast; the playback setup above goes ahead even when voice_time is empty.
		if (TextUtils.isEmpty(data.readInfo.voiceInfo.voice_time)) {
			MToast.toast(activity, "无法获取当前朗读文件的长度信息");
		}
		comment_title_textview.setText(data.commentTotal);

		// 送花
		updateGiveUserPage();

		isHeadViewInit = true;
	}


	/**
	 * 送花
	 */
	private void giveFlower() {
		// A dialog that is already showing is cancelled before show(), so one loading dialog is up
		// per request.
		if (null != mDialog && mDialog.isShowing()) {
			mDialog.cancel();
		}
		mDialog.show();
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("readinfoId", data.readInfo.id);
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.giveFlowerOperate(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				mDialog.cancel();
				JsonObject jsonObj = JsonObject.parse(result);
				String flag = jsonObj.getJsonObject("data").getString("result");
				String msg = jsonObj.getJsonObject("data").getString("message");
				// The response carries data.result and data.message; "1" means success and updates
				// the local giver list without reloading, any other value shows the server
				// message.
				if (flag.equals("1")) {
					MToast.toast(activity, "送花了");
					updateGiveUser();// 更新送花信息
				} else {
					MToast.toast(activity, msg);
				}
			}

			@Override
			public void fail(int code, String error) {
				mDialog.dismiss();
				MToast.toast(activity, error);
			}
		});
	}

	/**
	 * 更新送花信息
	 */
	private void updateGiveUser() {
		// Counts one more flower from the current user locally: a new list holding only the user
		// when there was none, otherwise the entry found by containMyselfIndex is incremented or a
		// new entry with count "1" is appended.
		if (data.giveList == null) {
			data.giveList = new ArrayList<>();
			UserGiveData userGiveData = new UserGiveData();
			userGiveData.give_num = "1";
			userGiveData.userInfo = data.myUserInfo;
			data.giveList.add(userGiveData);
		} else {
			int index = containMyselfIndex();
			if (index >= 0) {
				UserGiveData userGiveData = data.giveList.get(index);
				userGiveData.give_num = (Integer.parseInt(userGiveData.give_num) + 1) + "";
			} else {
				UserGiveData userGiveData = new UserGiveData();
				userGiveData.give_num = "1";
				userGiveData.userInfo = data.myUserInfo;
				data.giveList.add(userGiveData);
			}
		}
		// Sorts givers by give_num descending, e.g. counts 3, 1, 5 become 5, 3, 1, so the row
		// shows the biggest givers first; each give_num must be numeric or parseInt throws.
		Collections.sort(data.giveList, new Comparator<UserGiveData>() {
			@Override
			public int compare(UserGiveData o1, UserGiveData o2) {
				return Integer.parseInt(o2.give_num) - Integer.parseInt(o1.give_num);
			}
		});
		MyLog.i("zhl", "data.giveList.size() = " + data.giveList.size());
		// The total flower count rises by one to match the single flower just sent, then the row
		// is redrawn.
		data.readInfo.flower_num = (Integer.parseInt(data.readInfo.flower_num) + 1) + "";
		updateGiveUserPage();
	}

	/**
	 * 更新送花的页面
	 */
	private void updateGiveUserPage() {
		// With givers, the count and the avatar row are shown; with a null or empty list, the
		// empty layout and "0".
		if (data.giveList != null && data.giveList.size() > 0) {
			give_content_layout.setVisibility(View.VISIBLE);
			give_no_layout.setVisibility(View.GONE);// 暂无送花人
			flower_count_num_textview.setText(data.readInfo.flower_num);
			// The row's width is known only after layout, so avatars are built in a pre-draw
			// listener that removes itself first, running once instead of on every frame.
			give_content_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
				@Override
				public boolean onPreDraw() {
					give_content_layout.getViewTreeObserver().removeOnPreDrawListener(this);
					// Each avatar slot is 50 dp wide: a 400 px row at 100 px per slot fits 4, so
					// with 6 givers 4 are shown and with 3 givers all 3.
					int num = give_content_layout.getMeasuredWidth() / AppTools.dip2px(activity, 50) >= data.giveList
							.size() ? data.giveList.size()
							: give_content_layout.getMeasuredWidth() / AppTools.dip2px(activity, 50);
					MyLog.i("zhl", "2-----give_content_layout.getMeasuredWidth() = " + give_content_layout
							.getMeasuredWidth());
					MyLog.i("zhl", "AppTools.dip2px(activity, 50) = " + AppTools.dip2px(activity, 50));
					// Old avatars are cleared so repeated calls after each flower do not stack
					// rows.
					give_content_layout.removeAllViews();
					for (int i = 0; i < num; i++) {
						LinearLayout user_layout = (LinearLayout) mInflater
								.inflate(R.layout.activity_detail_user_item_layout, null);
						UserBaseData userBaseData = data.giveList.get(i).userInfo;
						AvatarView avater_imageview = (AvatarView) user_layout.findViewById(R.id.head_imageview);

						// Entries without userInfo are skipped, so fewer than num avatars can
						// appear.
						if (userBaseData != null) {
							avater_imageview.setAvatarHead(userBaseData, 35, 25);

							TextView flower_num_textview = (TextView) user_layout.findViewById(R.id.flower_num_textview);
							flower_num_textview.setText(data.giveList.get(i).give_num);
							give_content_layout.addView(user_layout);
						}
					}
					give_content_layout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(activity, "FlowersList");
							SenderListActivity.showPage(activity, data.readInfo.id);
						}
					});
					// Returning true lets this frame draw.
					return true;
				}
			});
		} else {
			flower_count_num_textview.setText("0");
			give_content_layout.setVisibility(View.GONE);// 有送花人花列表
			give_no_layout.setVisibility(View.VISIBLE);// 暂无送花人
		}

	}

	/**
	 * 判断当前的送花人列表中是否包括了自己
	 *
	 * @return 返回当前自己的所在索引
	 */
	private int containMyselfIndex() {
		// Returns the first index whose user id matches myUserInfo.id, or where the user info on
		// either side is null; -1 when none matches, which updateGiveUser treats as a new giver.
		for (int i = 0; i < data.giveList.size(); i++) {
			if (data.myUserInfo == null || data.giveList.get(i).userInfo == null || TextUtils.equals(data.myUserInfo.id, data.giveList.get(i).userInfo.id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 下载音频文件
	 */
	private void downloadVoice(final String url) {
		handler.postDelayed(new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.download(activity, url, FileUtil.getFilePath(activity) + "pati/voice/");
			}
		}), 100);

	}

	@Override
	protected void onDestroy() {
		// Pending carousel steps (message 10) are removed so none run after destruction; isDestory
		// stops a late response from building the player.
		handler.removeMessages(10);
		isDestory = true;
		if (player != null) {
			player.onStop();
			player = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onStop() {
		// Leaving the screen pauses the audio and shows the start icon; the player is kept so it
		// can be resumed.
		if (player != null) {
			player.onPause();
			ivPlay.setImageResource(R.drawable.icon_start);
		}
		super.onStop();
	}

	/**
	 * 显示空数据的界面的包装
	 *
	 * @param msg 描述文字
	 */
	private void showNullContentPage(String msg) {
		// Wraps the inherited empty page, wiring its retry to refresh.
		hideOtherPage();
		this.showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, msg);
	}

	/**
	 * 刷新当前的界面主要是针对空界面的刷新
	 */
	private void refresh() {
		// The full loading page shows only when nothing has loaded yet; otherwise page one reloads
		// behind the current content.
		if (data == null) {
			showLoading();
		}
		mIndex = 1;
		requestData();
	}

	/**
	 * 取消加载条目布局状态
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	/**
	 * 重写activity的结果回调方法
	 */
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
		// Both comment launches use request code 111, and only result code 211 reloads page one;
		// the share SDK is also given every result.
		if (requestCode == 111 && resultCode == 211)// 刷新评论数据
		{
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, intent);

		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The wake lock is held only while the activity is resumed: acquired in onResume, released
		// here.
		mWakeLock.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}


	/**
	 * Request code matched in onRequestPermissionsResult.
	 */
	private static final int MY_PERMISSION_REQUEST_CODE = 10000;

	public void grant() {
		// Only external storage write is requested, and data loading waits on it.
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
		if (checkPermissionAllGranted(permissions)) {
			initData();
		} else {
			ActivityCompat.requestPermissions(this, permissions, MY_PERMISSION_REQUEST_CODE);
		}

	}

	/**
	 * 检测是否所有的权限都已经授权
	 *
	 * @param permissions
	 * @return
	 */
	private boolean checkPermissionAllGranted(String[] permissions) {
		// Returns false at the first permission not granted; an empty array counts as all granted.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;

			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
										   @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// On a full grant the data loads now; any denial opens a dialog pointing to the app
		// settings, and no data is requested.
		if (requestCode == MY_PERMISSION_REQUEST_CODE) {
			if (verifyPermissions(grantResults)) {
				initData();
			} else {
				openAppDetails();
			}
		}
	}

	/**
	 * 检测所有的权限是否都已授权
	 *
	 * @param grantResults
	 * @return
	 */
	private boolean verifyPermissions(int[] grantResults) {
		// An empty grantResults array also counts as granted here.
		for (int result : grantResults) {
			if (result != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 打开 APP 的详情设置
	 */
	private void openAppDetails() {
		final CustomDialog dialog = new CustomDialog(this, R.style.MyDialogStyle);
		dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
		dialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the system app-details settings for this package; NO_HISTORY and
				// EXCLUDE_FROM_RECENTS keep that screen out of the back stack and the recents
				// list.
				Intent intent = new Intent();
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setData(Uri.parse("package:" + getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * 根据启动参数展示分享聚合页，只展示一次
	 *
	 * @param data
	 */
	private void showShareDialog(ReadDetailData data) {
		// The extra is reset after the first check, so only the first successful response of a
		// launch with the flag shows the dialog; later pages and reloads do not.
		if (getIntent().getBooleanExtra("isShowShareDialog", false)) {
			new ShareDialog(activity, R.style.MyDialogStyle, data.shareData).show();
		}
		getIntent().putExtra("isShowShareDialog", false);
	}


	/**
	 * 跳转界面
	 *
	 * @param readId
	 */
	public static void showPage(Context context, String readId, boolean isShowShareDialog) {
		// Entry point for other screens: readId selects the item, and isShowShareDialog asks for
		// the share dialog once after loading.
		Intent intent = new Intent(context, HomeworkDetailActivity.class);
		intent.putExtra("readId", readId);
		intent.putExtra("isShowShareDialog", isShowShareDialog);
		context.startActivity(intent);

	}

	// 播放器
	private Player2 player;
	/**
	 * Index of the cover currently shown; the carousel counts it down from the last child to 0.
	 */
	private int currentIndex;
	private AlphaAnimation alphaInAnimation, alphaOutAnimation;

	/**
	 * Delay between cover switches; initDetailPage replaces it with the recording length divided
	 * by the image count.
	 */
	private long timeSpace = 5000;// 图片切换的时间间隔
	private long animDuration = 3000;// 动画执行的速度
	/**
	 * Covers in the same order as imageview_layout's children, so an index into either refers to
	 * the same image.
	 */
	private List<ImageView> imageViews = new ArrayList<>();// 当前已添加的封面数组
	/**
	 * Guards startAnim so only one cycle runs at a time; cleared when the countdown reaches index
	 * 0.
	 */
	private boolean isAnimStart = false;// 动画是否已经开启
	private ImageView mark_imageview;

	/**
	 * 初始化透明动画
	 */
	private void initAlphaAnim() {
		// The fade-out hides the cover at currentIndex both when it starts and when it ends, then
		// detaches the animation.
		alphaOutAnimation = new AlphaAnimation(1.0f, 0f);
		alphaOutAnimation.setDuration(animDuration);
		alphaOutAnimation.setFillAfter(false);
		alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.i("zhl", "动画开始...");
				ImageView view = (ImageView) imageview_layout.getChildAt(currentIndex);
				view.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				Log.i("zhl", "动画重复...");
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.i("zhl", "动画结束...");
				ImageView view = (ImageView) imageview_layout.getChildAt(currentIndex);
				view.setVisibility(View.GONE);
				view.setAnimation(null);
			}
		});


		// When the fade-in ends, the next cover (currentIndex - 1, or the last one when
		// currentIndex is 0) is made visible and its animation detached; the same two animations
		// are shared by all covers.
		alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaInAnimation.setDuration(animDuration);
		alphaInAnimation.setFillAfter(false);
		alphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (currentIndex > 0) {
					ImageView view = (ImageView) imageview_layout.getChildAt(currentIndex - 1);
					view.setVisibility(View.VISIBLE);
					view.setAnimation(null);
				} else {
					ImageView view = (ImageView) imageview_layout.getChildAt(imageViews.size() - 1);
					view.setVisibility(View.VISIBLE);
					view.setAnimation(null);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
	}

	/**
	 * 添加封面
	 */
	private void addCover() {

		// Covers are rebuilt from scratch on each call so the layout's children and imageViews
		// stay in step.
		imageview_layout.removeAllViews();
		imageViews.clear();
		if (data != null && data.readInfo != null && data.readInfo.illustration != null && data.readInfo.illustration.size() > 0) {
			imageview_layout.setVisibility(View.VISIBLE);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			for (int i = 0; i < data.readInfo.illustration.size(); i++) {
				ImageView item = new ImageView(this);
				item.setScaleType(ImageView.ScaleType.CENTER_CROP);

				item.setLayoutParams(lp);
				// Loading and failure placeholders are white; the callback sets the bitmap itself,
				// and a failed load falls back to the default head image.
				bitmapUtils.configDefaultLoadFailedImage(R.color.white);
				bitmapUtils.configDefaultLoadingImage(R.color.white);
				bitmapUtils.display(item, data.readInfo.illustration.get(i).value, new BitmapLoadCallBack<View>() {
					@Override
					public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
						item.setImageBitmap(bitmap);

					}

					@Override
					public void onLoadFailed(View view, String s, Drawable drawable) {
						item.setImageResource(R.drawable.default_headimg);
					}
				});
				// Each cover repeats the area's toggle and auto-hide logic, since a clickable
				// child takes the tap before its parent.
				item.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						handler.removeCallbacks(hiddenRunnable);
						if (seekbar_layout.getVisibility() == View.GONE) {
							seekbar_layout.setVisibility(View.VISIBLE);
							ivPlay.setVisibility(View.VISIBLE);
							title_layout.setVisibility(View.VISIBLE);
						} else {
							seekbar_layout.setVisibility(View.GONE);
							title_layout.setVisibility(View.GONE);
							ivPlay.setVisibility(View.GONE);
							title_layout.setVisibility(View.GONE);
						}
						handler.postDelayed(hiddenRunnable, 3000);
					}
				});
				// Every cover starts GONE at child index i; startAnim makes the last one visible.
				item.setVisibility(View.GONE);
				imageViews.add(item);
				imageview_layout.addView(item, i);
			}
		} else {
			imageview_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 开启动画
	 */
	private void startAnim() {
		// Needs at least two covers and no running cycle: the last cover shows and message 10 with
		// that index is scheduled after timeSpace. With 3 covers the steps go 2→1, 1→0, 0→2, then
		// the cycle stops until startAnim runs again (message 6).
		if (imageViews.size() > 1 && !isAnimStart) {
			isAnimStart = true;
			currentIndex = imageViews.size() - 1;
			Log.i("zhl", "当前要显示的图片 = " + currentIndex + "， timeSpace = " + timeSpace);
			imageview_layout.getChildAt(currentIndex).setVisibility(View.VISIBLE);

			Message msg = new Message();
			msg.what = 10;
			msg.arg1 = imageViews.size() - 1;
			handler.sendMessageDelayed(msg, timeSpace);
		}
	}

	/**
	 * One carousel step: the cover at currentIndex fades out while the one below it (wrapping to
	 * the last) fades in. The next step is scheduled only while currentIndex - 1 is at least 0, so
	 * the step at 0 ends the cycle.
	 */
	private void alphaInAlphaOutAnimating() {
		Log.i("zhl", "当前要执行--透明度--动画的图片 = " + currentIndex);
		ImageView viewAlphaOut = (ImageView) imageview_layout.getChildAt(currentIndex);
		viewAlphaOut.setVisibility(View.GONE);
		if (currentIndex > 0) {
			ImageView viewAlphaIn = (ImageView) imageview_layout.getChildAt(currentIndex - 1);
			viewAlphaIn.setVisibility(View.VISIBLE);
			viewAlphaIn.setAnimation(alphaInAnimation);
			alphaInAnimation.start();
		} else {
			ImageView viewAlphaIn = (ImageView) imageview_layout.getChildAt(imageViews.size() - 1);
			viewAlphaIn.setVisibility(View.VISIBLE);
			viewAlphaIn.setAnimation(alphaInAnimation);
			alphaInAnimation.start();
		}
		// Full view alpha is set so the fade-out starts from opaque.
		viewAlphaOut.setAlpha(1.0f);
		viewAlphaOut.setAnimation(alphaOutAnimation);
		alphaOutAnimation.start();

		Message msg = new Message();
		if (currentIndex - 1 >= 0) {
			msg.arg1 = currentIndex - 1;
			msg.what = 10;
			handler.sendMessageDelayed(msg, timeSpace);
		} else {
			isAnimStart = false;
		}

	}

	/**
	 * 处理播放器的回调
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					loading_article_alert_textview.setVisibility(View.VISIBLE);
					lrc_view.setVisibility(View.GONE);
					loading_article_alert_textview.setText("别急，正在加载文章内容......");
					break;
				case 2:
					loading_article_alert_textview.setVisibility(View.VISIBLE);
					lrc_view.setVisibility(View.GONE);
					// The failure text becomes a retry button that reloads the subtitle file.
					loading_article_alert_textview.setText("文章内容加载失败，点击重试");
					loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							lrc_view.loadLrcByPath(data.readInfo.readtextInfo.subtitle_url);
						}
					});
					break;
				case 3:
					loading_article_alert_textview.setVisibility(View.GONE);
					lrc_view.setVisibility(View.VISIBLE);
					break;

				// Reset to idle: play icon, first cover, clock at 00:00, and controls shown with
				// the auto-hide cancelled.
				case 5:// 重置为未播放状态
					ivPlay.setImageResource(R.drawable.icon_score_play);
					if (imageview_layout.getChildCount() > 0) {
						imageview_layout.getChildAt(0).setVisibility(View.VISIBLE);
					}
					current_time_textview.setText("00:00");
					handler.removeCallbacks(hiddenRunnable);
					ivPlay.setVisibility(View.VISIBLE);
					seekbar_layout.setVisibility(View.VISIBLE);
					title_layout.setVisibility(View.VISIBLE);
					break;
				// Playback started: stop icon, controls hidden after 3 s, and a new carousel cycle
				// if none is running.
				case 6:
					ivPlay.setImageResource(R.drawable.icon_score_stop);
					handler.removeCallbacks(hiddenRunnable);
					ivPlay.setVisibility(View.GONE);
					title_layout.setVisibility(View.GONE);
					handler.postDelayed(hiddenRunnable, 3000);
					startAnim();
					break;

				case 7:
					// arg1 is a position in milliseconds: 65000 gives 65 s, shown as "01:05".
					int time1 = msg.arg1 / 1000;
					String currentTime = (time1 / 60 > 9 ? time1 / 60 + "" : "0" + time1 / 60) + ":"
							+ (time1 % 60 > 9 ? time1 % 60 + "" : "0" + time1 % 60);
					current_time_textview.setText(currentTime);
					break;
				case 10:
					// arg1 carries the cover index for this step.
					currentIndex = msg.arg1;
					alphaInAlphaOutAnimating();
					break;
				default:
					break;
			}
		}

	};

	/**
	 * Hides the controls only while the seek bar is showing; every caller removes pending posts
	 * first, so each tap restarts the 3-second countdown.
	 */
	private Runnable hiddenRunnable = new Runnable() {
		@Override
		public void run() {
			if (seekbar_layout.getVisibility() == View.VISIBLE) {
				seekbar_layout.setVisibility(View.GONE);
				ivPlay.setVisibility(View.GONE);
				title_layout.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press stops and releases the player before the default key handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if (player != null) {
				player.onStop();
				player = null;
			}
		}

		return super.onKeyDown(keyCode, event);
	}
}
