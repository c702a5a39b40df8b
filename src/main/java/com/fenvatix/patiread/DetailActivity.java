/*
 * Shows one recorded reading: it fetches the work's details and a page of comments, then plays the
 * recording through Player2 with synced subtitles over a cross-fading slideshow of its
 * illustrations. onCreate builds the views, then grant() checks storage permission before
 * initData() binds the comment adapter and calls requestData(). The first successful response
 * fills the head view once through initDetailPage(), which creates the player. The fields data,
 * itemList and mIndex hold the current detail, the loaded comments and the page number. The shared
 * handler receives player messages that update the controls, the clock and the slideshow.
 */
package com.fenvatix.patiread;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
import com.fenvatix.patiread.data.UserRewardData;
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
import com.fenvatix.patiread.view.dialog.RewardDialog;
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

/**
 * NewApi lint is suppressed for the whole class, which covers calls such as View.setAlpha in the
 * slideshow code.
 */
@SuppressLint("NewApi")
public class DetailActivity extends MybaseActivity {
	/**
	 * Tag string built from the package and class name; nothing in this class reads it.
	 */
	public static final String TAG = "com.fenvatix.patiread.DetailActivity";
	private LinearLayout back_layout;
	private TextView title_textview;
	private LinearLayout share_layout;
	private View headView;
	private RelativeLayout imageview_layout;
	private RelativeLayout title_layout;
	private MyLrcView2 lrc_view;
	private TextView loading_article_alert_textview;
	private LinearLayout seekbar_layout;
	private SeekBar seek_bar;
	private TextView current_time_textview;
	private TextView total_time_textview;
	private ImageView ivPlay;

	private LinearLayout reward_content_layout;
	private LinearLayout give_content_layout;
	private LinearLayout reward_layout;
	private LinearLayout give_no_layout;
	private TextView flower_count_num_textview;
	private TextView comment_title_textview;
	private TextView comment_num_textview;
	private DetailActivity activity;
	private LinearLayout ll_sendflower;
	private ImageView reward_imageview;
	private TextView tv_comment;
	/**
	 * Set once initDetailPage() has run, so later page-1 responses (refresh, comment published)
	 * only update the comment counters instead of rebuilding the player and head view.
	 */
	private boolean isHeadViewInit = false;
	/**
	 * One-based comment page number sent as pageNum; load-more increments it, refresh resets it to
	 * 1, and a failed load-more rolls it back.
	 */
	private int mIndex = 1;
	private XListView mXlv;
	private DetailCommentAdapter mAdapter;
	/**
	 * The same list instance is handed to DetailCommentAdapter, so it must be mutated in place
	 * (clear/addAll) and followed by notifyDataSetChanged rather than replaced.
	 */
	private ArrayList<CommentData> itemList = new ArrayList<CommentData>();
	/**
	 * Latest page-1 detail response; stays null until the first success, and several click
	 * handlers return early while it is null.
	 */
	private ReadDetailData data;
	private LinearLayout no_comment_layout;
	private LinearLayout ranking_layout;
	/**
	 * Set in onDestroy so a network response arriving after destruction skips creating the player
	 * in initDetailPage().
	 */
	private boolean isDestory = false;

	/**
	 * Entry point for other screens; readId selects the work, and isShowShareDialog asks for a
	 * share dialog once the first response arrives.
	 */
	public static void showPage(Context context, String readId, boolean isShowShareDialog) {
		Intent intent = new Intent(context, DetailActivity.class);
		intent.putExtra("readId", readId);
		intent.putExtra("isShowShareDialog", isShowShareDialog);
		context.startActivity(intent);
	}

	private String readId;
	private View rootView;

	/**
	 * Only stores readId and inflates the layout here; the first network request waits until
	 * grant() confirms storage permission.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			readId = intent.getStringExtra("readId");
		}
		rootView = mInflater.inflate(R.layout.activity_detail, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();

		// 6.0 动态权限申请
		grant();
	}

	/**
	 * Most controls live in a separate head view that is added to the comment list as a header, so
	 * they scroll with the comments.
	 */
	protected void initViews() {
		hideTitle();
		headView = mInflater.inflate(R.layout.activity_detail_head_layout, null);
		back_layout = (LinearLayout) headView.findViewById(R.id.back_layout);
		share_layout = (LinearLayout) headView.findViewById(R.id.share_layout);
		title_textview = (TextView) headView.findViewById(R.id.title_textview);
		title_layout = (RelativeLayout) headView.findViewById(R.id.title_layout);

		imageview_layout = (RelativeLayout) headView.findViewById(R.id.imageview_layout);
		imageview_layout.removeAllViews();
		// The cover area is sized to a 3:2 box from the screen width, e.g. 1080 px wide gives 720
		// px high; addCover uses the same size for each image.
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
		imageview_layout.setLayoutParams(rp);
		lrc_view = (MyLrcView2) headView.findViewById(R.id.lrc_view);
		lrc_view.setShadowLayer(2, 3, 3, Color.BLACK, 0, Color.WHITE);
		loading_article_alert_textview = (TextView) headView.findViewById(R.id.loading_article_alert_textview);
		seekbar_layout = (LinearLayout) headView.findViewById(R.id.seekbar_layout);

		seek_bar = (SeekBar) headView.findViewById(R.id.seek_bar);
		// Returning true consumes every touch, so the user cannot drag the seek bar; its progress
		// only changes through the player it is handed in initDetailPage().
		seek_bar.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				return true;
			}
		});

		current_time_textview = (TextView) headView.findViewById(R.id.current_time_textview);
		total_time_textview = (TextView) headView.findViewById(R.id.total_time_textview);
		ivPlay = (ImageView) headView.findViewById(R.id.iv_play);

		reward_content_layout = (LinearLayout) headView.findViewById(R.id.reward_content_layout);
		give_content_layout = (LinearLayout) headView.findViewById(R.id.give_content_layout);
		reward_layout = (LinearLayout) headView.findViewById(R.id.reward_layout);
		give_no_layout = (LinearLayout) headView.findViewById(R.id.give_no_layout);
		flower_count_num_textview = (TextView) headView.findViewById(R.id.flower_count_num_textview);
		comment_title_textview = (TextView) headView.findViewById(R.id.comment_title_textview);
		comment_num_textview = (TextView) headView.findViewById(R.id.comment_num_textview);
		ll_sendflower = (LinearLayout) headView.findViewById(R.id.ll_sendflower);
		reward_imageview = (ImageView) headView.findViewById(R.id.reward_imageview);
		tv_comment = (TextView) headView.findViewById(R.id.tv_comment);
		no_comment_layout = (LinearLayout) headView.findViewById(R.id.no_comment_layout);
		ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);

		initAlphaAnim();

		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.addHeaderView(headView);
		mXlv.setCan(true);
		// Stops playback and drops the player before finishing, so audio does not continue after
		// the screen closes.
		back_layout.setOnClickListener(view -> {
			if (player != null) {
				player.onStop();
				player = null;
			}
			finish();
		});
		share_layout.setOnClickListener(view -> {
			// Sharing needs shareData from the first response; before that only a toast saying the
			// data is not fully loaded is shown.
			if (data != null && data.shareData != null) {
				MobclickAgent.onEvent(activity, "ShareReadDetail");
				SocialShare share = new SocialShare(activity);
				share.show(data.shareData.title, data.shareData.content, data.shareData.image_url, data.shareData.click_url);
			} else {
				MToast.toast(activity, "数据未加载完全");
			}
		});

		// Tapping the cover toggles the seek bar, play button and title bar together, and restarts
		// the 3-second auto-hide timer so it counts from this tap.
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

		ivPlay.setOnClickListener(view -> {
			// The icon reflects the new state: icon_score_play after pausing, icon_score_stop
			// while playing. While paused the controls stay up until the auto-hide timer fires.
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
				// A player that has already been initialised is resumed; otherwise playback is
				// started from scratch.
				if (player != null && player.isInit) {
					player.onResume();
				} else {
					player.onStart();
				}
			}
		});
		findViewById(R.id.moderead_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (data == null) {
					return;
				}
				// Requires the detail to be loaded because the text id comes from
				// data.readInfo.readtextInfo.
				NewModelReadActivity.start(activity, data.readInfo.readtextInfo.id);
			}
		});
		ranking_layout.setOnClickListener(view -> {
			if (data != null) {
				SingleReadRankingActivity.start(activity, data.readInfo.readtextInfo.id);
			}
		});
		ll_sendflower.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				MobclickAgent.onEvent(activity, "SentFlowers");
				// Each account-bound action (flowers, reward, comment) is gated by
				// MyappInfo.checkBind, which returns false when the action must not proceed.
				if (MyappInfo.checkBind(activity)) {
					giveFlower();
				}

			}
		});
		reward_imageview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyappInfo.checkBind(activity)) {
					// On a successful reward the dialog reports the amount, and the reward strip
					// is updated locally without refetching the detail.
					RewardDialog dialog = new RewardDialog(activity, R.style.MyDialogStyle,data.readInfo.id);
					dialog.setOnRewardSuccessListener(new RewardDialog.OnRewardSuccessListener() {

						@Override
						public void success(float money) {
							updateRewardUser(money);
						}
					});
					dialog.show();
				}
			}
		});
		tv_comment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (MyappInfo.checkBind(activity)) {
					Intent intent = new Intent(activity, PublishCommentActivity.class);
					intent.putExtra("read_id", readId);
					// Request code 111 pairs with the check in onActivityResult; empty id and name
					// here differ from a list-item tap, which passes the tapped comment's user id
					// and nick.
					intent.putExtra("id", "");
					intent.putExtra("name", "");
					startActivityForResult(intent, 111);
				}
			}
		});

		// 设置onListView监听事件
		mXlv.setPullRefreshEnable(false);
		// Pull-to-refresh is disabled above, so in practice only onLoadMore fires; it advances
		// mIndex before requesting the next page.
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
				// List positions include header rows, so the position is shifted by the header
				// count and rejected if it falls outside itemList, e.g. with 2 headers position 2
				// maps to comment 0.
				if (position - mXlv.getHeaderViewsCount() < 0 || position - mXlv.getHeaderViewsCount() > itemList.size() - 1) {
					return;
				}

				position = position - mXlv.getHeaderViewsCount();
				Intent intent = new Intent(activity, PublishCommentActivity.class);
				intent.putExtra("read_id", readId);
				intent.putExtra("id", itemList.get(position).userInfo.id);
				intent.putExtra("name", itemList.get(position).userInfo.nick);
				startActivityForResult(intent, 111);
			}
		});
	}

	/**
	 * Must run after initViews because it binds the adapter to mXlv; it is reached only from
	 * grant() or the permission result.
	 */
	protected void initData() {
		mAdapter = new DetailCommentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	/**
	 * Requests page mIndex of 20 comments; the success branch relies on the same size 20 to decide
	 * whether more pages exist.
	 */
	private void requestData() {
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("readId", readId);
		mHttpUtils.addBodyParam("pageNum", mIndex + "");
		mHttpUtils.addBodyParam("pageSize", "20");
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadInfo(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String json) {
				hideOtherPage();

				// A null parse result is treated as an empty page and shows the retryable no-data
				// view.
				ReadDetailData mData = ReadDetailData.parser(JsonObject.parse(json).getJsonObject("data"));
				if (mData == null) {
					showNullContentPage("暂无数据");
					return;
				}

				// Called on every success, but the intent flag is cleared after the first call so
				// the dialog appears only once.
				showShareDialog(mData);

				if (mData.commentList == null) {
					mData.commentList = new ArrayList<CommentData>();
				}

				// A page shorter than the page size means the last page has been reached, so
				// load-more is turned off; exactly 20 keeps it on.
				if (mData.commentList.size() < 20) {
					mXlv.setPullLoadEnable(false);
				} else {
					mXlv.setPullLoadEnable(true);
				}

				// Page 1 replaces data and clears the shared list; later pages append their
				// comments into data.commentList so data keeps the full set.
				if (mIndex == 1) {
					data = mData;
					itemList.clear();
					mAdapter.notifyDataSetChanged();
				} else {
					data.commentList.addAll(mData.commentList);
				}

				// The head view and player are built only for the first page-1 response; any other
				// response only refreshes the comment totals.
				if (mIndex == 1 && !isHeadViewInit) {
					initDetailPage();
				} else {
					comment_num_textview.setText(data.commentTotal);
					comment_title_textview.setText(data.commentTotal);
				}

				itemList.addAll(mData.commentList);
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
			public void fail(int errorNo, String strMsg) {
				hideOtherPage();
				// Rolling mIndex back makes the next load-more request the same page again; a
				// first-page failure instead shows the full-screen retry view.
				if (mIndex > 1) {
					mIndex--;
					MToast.toast(activity, "加载失败啦，请重试~");
				} else {
					showNullContentPage(strMsg);
				}
				stop();
			}
		});
	}

	private void initDetailPage() {
		// works_type "2" labels the title as a recitation, any other value as a read-aloud.
		if (TextUtils.equals("2", data.readInfo.works_type)) {
			title_textview.setText(data.readInfo.readtextInfo.name + "(背诵)");
		} else {
			title_textview.setText(data.readInfo.readtextInfo.name + "(朗读)");
		}
		// The title is still set, but if the activity was destroyed while the request ran, no
		// covers or player are created.
		if (isDestory) {
			return;
		}

		// 添加图片
		addCover();

		MyLog.i("detail", "imageViews.size() = " + imageViews.size());
		MyLog.i("detail", "imageview_layout.getChildCount() = " + imageview_layout.getChildCount());

		player = new Player2(activity);
		player.setHandler(handler);
		player.setPlayType("2");
		player.setSeekBar(seek_bar);
		player.setLrcView(lrc_view, data.readInfo.works_type);
		player.setBGM(data.readInfo.backgroundMusicInfo.voice_url);

		try {
			// begin_time and end_time are seconds; e.g. 10 and 130 give 120 s, so the duration is
			// 120000 ms. With 4 illustrations each image is shown for 30000 ms, and animDuration
			// is capped at that interval.
			player.setDuration((Integer.parseInt(data.readInfo.end_time) - Integer.parseInt(data.readInfo.begin_time)) * 1000);

			int totalTime = Integer.parseInt(data.readInfo.end_time) - Integer.parseInt(data.readInfo.begin_time);
			timeSpace = data.readInfo.illustration.size() > 0 ? (totalTime * 1000 / data.readInfo.illustration.size()) : 0;
			animDuration = (animDuration > timeSpace) ? timeSpace : animDuration;

			// Formats seconds as mm:ss with zero padding, e.g. 125 s becomes "02:05". A
			// non-numeric time is caught and leaves the total-time label unchanged.
			String currentTime = ((totalTime / 60 > 9) ? (totalTime / 60 + "") : ("0" + totalTime / 60)) + ":" + ((totalTime
					% 60 > 9) ? (totalTime % 60 + "") : ("0" + totalTime % 60));
			total_time_textview.setText(currentTime);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Shows the playing-state icon before the audio URL and work id are passed to the player.
		ivPlay.setImageResource(R.drawable.icon_score_stop);
		player.setUrl(data.readInfo.voiceInfo.voice_url, data.readInfo.id);

		lrc_view.loadLrcByPath(data.readInfo.readtextInfo.subtitle_url);

		// Starts the 3-second timer that hides the playback controls.
		handler.postDelayed(hiddenRunnable, 3000);

		AvatarView av = (AvatarView) rootView.findViewById(R.id.avatorview);
		av.setAvatarHead(data.readInfo.userInfo, 55, 40);
		av.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(activity, data.readInfo.userInfo.id);
			}
		});
		TextView name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		name_textview.setText(data.readInfo.userInfo.nick);
		name_textview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReaderMainActivity.Companion.start(activity, data.readInfo.userInfo.id);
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
		if (!TextUtils.isEmpty(data.readInfo.score)) {
			score_layout.setVisibility(View.VISIBLE);
			// The score is split on the decimal point, e.g. "87.5" shows "87" and ".5分", while
			// "90" shows "90" and ".00分"; an empty score hides the block but keeps its space.
			String[] strings = data.readInfo.score.split("\\.");
			if (strings.length > 1) {
				score_int_textview.setText(strings[0]);
				score_float_textview.setText("." + strings[1] + "分");
			} else {
				score_int_textview.setText(data.readInfo.score);
				score_float_textview.setText(".00分");
			}
		} else {
			score_layout.setVisibility(View.INVISIBLE);
		}

		// 判断朗读作品的时长
		if (TextUtils.isEmpty(data.readInfo.voiceInfo.voice_time)) {
			MToast.toast(activity, "无法获取当前朗读文件的长度信息");
		}

		// Both strips are drawn from the lists in this first response; later local changes call
		// the same page-update methods.
		comment_title_textview.setText(data.commentTotal);

		// 显示送花用户
		updateGiveUserPage();

		// 更新打赏用户
		updateRewardUserPage();

		isHeadViewInit = true;
	}

	/**
	 * mDialog comes from the base activity; any visible instance is cancelled and then shown again
	 * while the request runs.
	 */
	private void giveFlower() {
		if (mDialog != null && mDialog.isShowing()) {
			mDialog.cancel();
		}
		mDialog.show();
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("readinfoId", data.readInfo.id);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.giveFlowerOperate(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				mDialog.cancel();
				JsonObject obj = JsonObject.parse(json);
				String result = obj.getJsonObject("data").getString("result");
				String message = obj.getJsonObject("data").getString("message");
				// Only result "1" counts as success, which updates the flower list locally; the
				// server message is used when present, otherwise a default text.
				if (result.equals("1")) {
					MToast.toast(activity, (TextUtils.isEmpty(message)) ? "送花了" : message);
					updateGiveUser();
				} else {
					MToast.toast(activity, (TextUtils.isEmpty(message)) ? "送花失败，请重试~" : message);
				}
			}

			@Override
			public void fail(int errorNo, String strMsg) {
				mDialog.dismiss();
				MToast.toast(activity, (TextUtils.isEmpty(strMsg)) ? "code = " + errorNo + ", 送花失败，请重试~" : strMsg);
			}
		});
	}

	/**
	 * 送花成功后，刷新页面
	 */
	private void updateGiveUser() {
		// Adds one flower from the current user: a new entry with count 1 if the list is missing
		// or the user is not found, otherwise that entry's count goes up by one. The list is then
		// re-sorted, the total raised by one and the strip redrawn.
		if (data.giveList == null) {
			// 判断giveList为空，增加我自己的数据
			data.giveList = new ArrayList<UserGiveData>();
			UserGiveData sData = new UserGiveData();
			sData.give_num = "1";
			sData.userInfo = this.data.myUserInfo;
			data.giveList.add(sData);
		} else {
			// 有我自己的数据，更新数据
			int myIndex = containMyselfSendflowerIndex();
			if (myIndex >= 0) {
				UserGiveData gData = this.data.giveList.get(myIndex);
				// give_num is stored as a string, so it is parsed, incremented and turned back
				// into text; a non-numeric value throws here.
				gData.give_num = (Integer.parseInt(gData.give_num) + 1) + "";

			} else {
				// 没有我自己的数据，增加我自己的数据
				UserGiveData sData = new UserGiveData();
				sData.give_num = "1";
				sData.userInfo = this.data.myUserInfo;
				data.giveList.add(sData);
			}
		}

		// 按照送花数量进行降序排列
		Collections.sort(this.data.giveList, new Comparator<UserGiveData>() {
			@Override
			public int compare(UserGiveData lhs, UserGiveData rhs) {
				return Integer.parseInt(rhs.give_num) - Integer.parseInt(lhs.give_num);
			}
		});

		MyLog.i("detail", "data.giveList.size() = " + data.giveList.size());
		data.readInfo.flower_num = (Integer.parseInt(data.readInfo.flower_num) + 1) + "";

		// 更新页面显示
		updateGiveUserPage();
	}

	/**
	 * 送花用户或者送花数量有更新，需要刷新页面
	 */
	private void updateGiveUserPage() {
		// Shows the giver strip when there is at least one giver; otherwise the total shows "0"
		// and the empty placeholder appears.
		if (data.giveList != null && data.giveList.size() > 0) {
			give_content_layout.setVisibility(View.VISIBLE);
			give_no_layout.setVisibility(View.GONE);
			flower_count_num_textview.setText(data.readInfo.flower_num);
			// Avatar slots depend on the strip's measured width, which is only known once layout
			// has run, so filling waits for the next pre-draw and the listener removes itself so
			// it runs once.
			give_content_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					give_content_layout.getViewTreeObserver().removeOnPreDrawListener(this);

					// Shows as many 50 dp slots as fit, capped by the list size; e.g. 900 px wide
					// with 50 dp = 150 px gives 6 slots, so 10 givers show the first 6.
					int count = give_content_layout.getMeasuredWidth() / AppTools.dip2px(activity, 50) >= data.giveList.size() ? data.giveList.size()
							: give_content_layout.getMeasuredWidth() / AppTools.dip2px(activity, 50);
					MyLog.i("detail", "2-----give_content_layout.getMeasuredWidth() = " + give_content_layout.getMeasuredWidth());
					MyLog.i("detail", "AppTools.dip2px(activity, 50) = " + AppTools.dip2px(activity, 50));
					// Old avatars are removed before refilling so repeated updates do not stack
					// entries.
					give_content_layout.removeAllViews();
					for (int i = 0; i < count; i++) {
						LinearLayout li = (LinearLayout) mInflater.inflate(R.layout.activity_detail_user_item_layout, null);
						UserBaseData userInfo = data.giveList.get(i).userInfo;
						AvatarView head_imageview = (AvatarView) li.findViewById(R.id.head_imageview);
						head_imageview.setAvatarHead(userInfo, 35, 28);
						TextView flower_num_textview = (TextView) li.findViewById(R.id.flower_num_textview);
						flower_num_textview.setText(data.giveList.get(i).give_num);
						give_content_layout.addView(li, i);
					}

					// Bound after layout, each time the strip is redrawn; it opens the full list
					// of givers for this work.
					findViewById(R.id.more_give_layout).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							MobclickAgent.onEvent(activity, "FlowersList");
							SenderListActivity.showPage(activity, data.readInfo.id);
						}
					});

					return true;
				}
			});
		} else {
			flower_count_num_textview.setText("0");
			give_content_layout.setVisibility(View.GONE);
			give_no_layout.setVisibility(View.VISIBLE);
		}
	}

	private float rewardMoney = 0;

	/**
	 * 作品打赏成功后，更新数据
	 */
	private void updateRewardUser(float money) {
		MyLog.i("detail", "updateRewardUser， money = " + money);
		if (data.rewardList == null) {
			// 判断rewardList为空，增加我自己的数据
			data.rewardList = new ArrayList<UserRewardData>();
			UserRewardData sData = new UserRewardData();
			sData.amount = money + "";
			sData.userInfo = this.data.myUserInfo;
			data.rewardList.add(sData);

		} else {
			// 增加我自己的数据
			UserRewardData sData = new UserRewardData();
			sData.amount = money + "";
			sData.userInfo = this.data.myUserInfo;
			data.rewardList.add(sData);
		}

		// 按照打赏金额进行降序排列
		Collections.sort(this.data.rewardList, new Comparator<UserRewardData>() {
			@Override
			public int compare(UserRewardData lhs, UserRewardData rhs) {
				// Compares by parsed amount and returns only -1, 0 or 1, e.g. rhs 5.0 and lhs 2.0
				// returns 1, so larger amounts sort first.
				return Float.parseFloat(rhs.amount) - Float.parseFloat(lhs.amount) > 0 ? 1 : ((Float.parseFloat(rhs.amount) - Float.parseFloat(lhs.amount) < 0) ? -1 : 0);
			}
		});

		MyLog.i("detail", "data.rewardList.size() = " + data.rewardList.size());

		// 更新页面显示
		updateRewardUserPage();
		rewardMoney = 0;
	}

	/**
	 * 打赏用户或者打赏金额有更新，需要刷新页面
	 */
	private void updateRewardUserPage() {
		MyLog.i("detail", "updateRewardUserPage...");
		// Same deferred, width-limited fill as the giver strip, but with reward amounts prefixed
		// by the yuan sign; with no rewards the whole section is hidden.
		if (data.rewardList != null && data.rewardList.size() > 0) {
			reward_layout.setVisibility(View.VISIBLE);
			reward_content_layout.setVisibility(View.VISIBLE);
			reward_content_layout.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

				@Override
				public boolean onPreDraw() {
					reward_content_layout.getViewTreeObserver().removeOnPreDrawListener(this);

					// Slot count is the strip width divided by 50 dp, capped at the number of
					// rewards.
					int count = reward_content_layout.getMeasuredWidth() / AppTools.dip2px(activity, 50) >= data.rewardList.size() ? data.rewardList.size()
							: reward_content_layout.getMeasuredWidth() / AppTools.dip2px(activity, 50);
					MyLog.i("detail", "2-----reward_content_layout.getMeasuredWidth() = " + reward_content_layout.getMeasuredWidth());
					MyLog.i("detail", "AppTools.dip2px(activity, 50) = " + AppTools.dip2px(activity, 50));
					reward_content_layout.removeAllViews();
					for (int i = 0; i < count; i++) {
						LinearLayout li = (LinearLayout) mInflater.inflate(R.layout.activity_detail_reward_user_item_layout, null);
						UserBaseData userInfo = data.rewardList.get(i).userInfo;
						AvatarView head_imageview = (AvatarView) li.findViewById(R.id.head_imageview);
						head_imageview.setAvatarHead(userInfo, 35, 28);
						TextView reward_amount_textview = (TextView) li.findViewById(R.id.reward_amount_textview);
						reward_amount_textview.setText("￥" + data.rewardList.get(i).amount);
						reward_content_layout.addView(li, i);
					}

					findViewById(R.id.more_reward_layout).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							RewardListActivity.showPage(activity, data.readInfo.id);
						}
					});

					return true;
				}
			});
		} else {
			reward_layout.setVisibility(View.GONE);
			reward_content_layout.setVisibility(View.GONE);
		}
	}

	/**
	 * 
	 * @return -1，未找到当前用户得打赏记录
	 */
	private int containMyselfRewardIndex() {
		// Returns the first index whose user id equals the current user's id, or -1. A null
		// current user or a null entry user also counts as a match at that index.
		for (int i = 0; i < data.rewardList.size(); i++) {
			if (data.myUserInfo == null || data.rewardList.get(i).userInfo == null || TextUtils.equals(data.myUserInfo.id, data.rewardList.get(i).userInfo.id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 
	 * @return -1，未找到当前用户得送花记录
	 */
	private int containMyselfSendflowerIndex() {
		// Same search over the flower list; updateGiveUser uses the result to decide between
		// incrementing an entry and adding a new one.
		for (int i = 0; i < data.giveList.size(); i++) {
			if (data.myUserInfo == null || data.giveList.get(i).userInfo == null || TextUtils.equals(data.myUserInfo.id, data.giveList.get(i).userInfo.id)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * 下载音乐文件
	 * 
	 * @param url
	 *            音乐URL
	 */
	private void downloadVoice(final String url) {
		// After 100 ms the handler calls run(), which downloads url into the pati/voice/ folder
		// under FileUtil.getFilePath.
		handler.postDelayed(new Thread(new Runnable() {
			@Override
			public void run() {
				FileUtil.download(activity, url, FileUtil.getFilePath(activity) + "pati/voice/");
			}
		}), 100);
	}

	protected void onDestroy() {
		// Drops any pending slideshow step (message 10) so it cannot touch the cover views after
		// destruction.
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
		// Leaving the screen pauses playback and shows the play icon, so returning requires a tap
		// to resume.
		if (player != null) {
			player.onPause();
			ivPlay.setImageResource(R.drawable.icon_score_play);
		}
		super.onStop();
	}

	/***
	 * 无数据页面默认处理
	 */
	private void showNullContentPage(String message) {
		// Wraps the base page's empty view with a retry callback that reloads the first page.
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {

			@Override
			public void onRefresh() {
				refresh();
			}
		}, message);
	}

	private void refresh() {
		// The full loading view appears only when nothing has been loaded yet; otherwise page 1 is
		// reloaded behind the existing content.
		if (data == null) {
			showLoading();
		}
		mIndex = 1;
		requestData();
	}

	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 211 from the comment screen started with request 111 triggers a reload so
		// the new comment appears; all results are also forwarded to UMShareAPI for share
		// callbacks.
		if (requestCode == 111 && resultCode == 211) {
			refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	protected void onPause() {
		super.onPause();
		// mWakeLock comes from the base activity; it is acquired in onResume and released here, so
		// each acquire is paired with one release.
		mWakeLock.release();
	}

	protected void onResume() {
		super.onResume();
		mWakeLock.acquire();
	}

	private static final int MY_PERMISSION_REQUEST_CODE = 10000;

	/**
	 * Data loading waits on storage permission: if already granted it starts immediately,
	 * otherwise it resumes in onRequestPermissionsResult.
	 */
	public void grant() {
		if (!checkPermissionAllGranted(new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })) {
			ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, MY_PERMISSION_REQUEST_CODE);
		} else {
			initData();
		}
	}

	private boolean checkPermissionAllGranted(String[] permissions) {
		// Returns false on the first permission not granted; an empty array returns true.
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
				// 只要有一个权限没有被授予, 则直接返回false
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == MY_PERMISSION_REQUEST_CODE) {
			boolean isAllGranted = true;
			// Any denied entry leads to the settings dialog; an empty result array leaves
			// isAllGranted true, so loading proceeds.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					isAllGranted = false;
					break;
				}
			}
			if (isAllGranted) {
				initData();
			} else {
				// 缺少权限，请开启权限后重新进入程序
				openAppDetails();
			}
		}
	}

	/**
	 * Opens the system app-details settings page for this package so the user can grant
	 * permissions by hand; the activity itself stays open.
	 */
	private void openAppDetails() {
		final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
		dialog.setMessage("应用需要访问 存储、系统相机、录音权限，请到 应用信息 - 权限 中授予");
		dialog.setPositiveButton("确认", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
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

	private void showShareDialog(ReadDetailData mData) {
		if (getIntent().getBooleanExtra("isShowShareDialog", false)) {
			ShareDialog shareDialog = new ShareDialog(activity, R.style.MyDialogStyle, mData.shareData);
			shareDialog.show();
			MobclickAgent.onEvent(activity, "ShareReadDetail");
		}
		// Clearing the extra makes later responses, such as load-more or refresh, skip the share
		// dialog.
		getIntent().putExtra("isShowShareDialog", false);
	}

	/***** 透明度动画效果 ***/
	private AlphaAnimation alphaInAnimation, alphaOutAnimation;
	private ArrayList<ImageView> imageViews = new ArrayList<ImageView>();
	/**
	 * Child index of the cover image currently shown; the slideshow counts it down from the last
	 * index to 0.
	 */
	private int currentIndex;// 当前显示的图片
	/**
	 * Milliseconds between image switches; initDetailPage recalculates it as the track length
	 * divided by the image count.
	 */
	private long timeSpace = 5 * 1000;// 切换图片的时间间隔
	private long animDuration = 3 * 1000;// 动画持续的时间
	/**
	 * Prevents startAnim from starting a second cycle while one is running; it is cleared when a
	 * cycle wraps back to the last image.
	 */
	private boolean isAnimStart = false;// 标记动画是否已经启动

	/**
	 * Builds both fades once, using animDuration at this point. The fade-out hides the image at
	 * currentIndex at its start and end, and the fade-in's end makes the previous image, or the
	 * last one when currentIndex is 0, visible.
	 */
	private void initAlphaAnim() {

		// 动画效果是由完全显示到完全透明
		alphaOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaOutAnimation.setDuration(animDuration);
		alphaOutAnimation.setFillAfter(false);

		alphaOutAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
				Log.i("detail", "动画开始...");
				ImageView imageView = (ImageView) imageview_layout.getChildAt(currentIndex);
				imageView.setVisibility(View.GONE);
			}

			public void onAnimationEnd(Animation animation) {
				Log.i("detail", "动画结束...");
				ImageView imageView = (ImageView) imageview_layout.getChildAt(currentIndex);
				imageView.setVisibility(View.GONE);
				imageView.setAnimation(null);
			}

			public void onAnimationRepeat(Animation animation) {
				Log.i("detail", "动画重复...");
			}
		});

		// 显示动画由完全透明到完全显示，设置动画的时长
		alphaInAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaInAnimation.setDuration(animDuration);
		alphaInAnimation.setFillAfter(false);

		alphaInAnimation.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				if (currentIndex > 0) {
					ImageView imageView = (ImageView) imageview_layout.getChildAt(currentIndex - 1);
					imageView.setVisibility(View.VISIBLE);
					imageView.setAnimation(null);
				} else {
					ImageView imageView = (ImageView) imageview_layout.getChildAt(imageViews.size() - 1);
					imageView.setVisibility(View.VISIBLE);
					imageView.setAnimation(null);
				}
			}

			public void onAnimationRepeat(Animation animation) {
			}
		});

	}

	/**
	 * Rebuilds the cover: one ImageView per illustration, added in order so child i matches
	 * illustration i. All start hidden, and the layout is hidden when there are no illustrations.
	 */
	private void addCover() {
		MyLog.i("detail", "addCover...");
		MyLog.i("detail", "data.readInfo.illustration.size() = " + data.readInfo.illustration.size());

		// 添加页面封面图片
		imageview_layout.removeAllViews();
		imageViews.clear();
		if (data == null || data.readInfo == null || data.readInfo.illustration == null || data.readInfo.illustration.size() <= 0) {
			imageview_layout.setVisibility(View.GONE);
			return;
		}
		imageview_layout.setVisibility(View.VISIBLE);

		// One params object is shared by all images: screen width by two thirds of it, centred, so
		// the images stack in the same spot.
		RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams(screenWidth, screenWidth * 2 / 3);
		relativeParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		for (int i = 0; i < data.readInfo.illustration.size(); i++) {

			ImageView imageView = new ImageView(this);
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setLayoutParams(relativeParams);

			// 图片加载前，默认显示图片
			bitmapUtils.configDefaultLoadFailedImage(R.color.white);
			bitmapUtils.configDefaultLoadingImage(R.color.white);

			// A local alias captures this iteration's view for the callbacks; a failed load shows
			// default_headimg.
			ImageView item = imageView;
			bitmapUtils.display(imageView, data.readInfo.illustration.get(i).value, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
					item.setImageBitmap(bitmap);
				}

				@Override
				public void onLoadFailed(View container, String uri, Drawable drawable) {
					item.setImageResource(R.drawable.default_headimg);
				}
			});

			// 添加点击事件
			imageView.setOnClickListener(new View.OnClickListener() {
				// Images sit above the cover layout, so each needs its own copy of the
				// toggle-controls click behaviour.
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

			// Every image starts hidden; startAnim makes the last one visible.
			imageView.setVisibility(View.GONE);
			imageViews.add(imageView);
			imageview_layout.addView(imageView, i);
		}

		// 开始图片切换动画，如果只有一张图片或者已经启动动画，返回
		startAnim();

	}

	private void startAnim() {
		// With zero or one image, or a cycle already running, nothing is scheduled.
		if (imageViews.size() <= 1 || isAnimStart) {
			return;
		} else {
			// 默认从后往前播放图片
			isAnimStart = true;
			// The slideshow runs from the last image down to the first: it shows the last image
			// now and posts message 10 with that index after timeSpace.
			currentIndex = imageViews.size() - 1;
			Log.i("detail", "当前要显示的图片 = " + currentIndex + "， timeSpace = " + timeSpace);

			ImageView imageView = (ImageView) imageview_layout.getChildAt(currentIndex);
			imageView.setVisibility(View.VISIBLE);

			Message msg = new Message();
			msg.what = 10;
			msg.arg1 = imageViews.size() - 1;
			handler.sendMessageDelayed(msg, timeSpace);
		}
	}

	/**
	 * 利用透明度动画，进行图片的切换
	 */
	private void alphaInAlphaOutAnimating() {
		Log.i("detail", "当前要执行--透明度--动画的图片 = " + currentIndex);

		// 执行淡出动画
		ImageView fromImageView = (ImageView) imageview_layout.getChildAt(currentIndex);
		fromImageView.setVisibility(View.GONE);

		// 执行淡入动画
		if (currentIndex > 0) {

			ImageView toImageView = (ImageView) imageview_layout.getChildAt(currentIndex - 1);
			toImageView.setVisibility(View.VISIBLE);
			toImageView.setAnimation(alphaInAnimation);

			alphaInAnimation.start();
		} else {
			ImageView toImageView = (ImageView) imageview_layout.getChildAt(imageViews.size() - 1);
			toImageView.setVisibility(View.VISIBLE);
			toImageView.setAnimation(alphaInAnimation);

			alphaInAnimation.start();
		}

		// Alpha is reset to fully opaque so the fade-out starts from 1 regardless of earlier
		// animations.
		fromImageView.setAlpha(1);
		fromImageView.setAnimation(alphaOutAnimation);
		alphaOutAnimation.start();

		// 继续发送消息，启动下一次动画
		Message msg = new Message();
		if (currentIndex - 1 >= 0) {
			msg.arg1 = currentIndex - 1;
			msg.what = 10;
			handler.sendMessageDelayed(msg, timeSpace);
		} else {
			isAnimStart = false;
		}

	}

	/*************** 页面封面效果 ****************/

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
				case 1: {// 页面还没加载出来，隐藏歌词进度条，显示默认歌词
					loading_article_alert_textview.setVisibility(View.VISIBLE);
					lrc_view.setVisibility(View.GONE);
					loading_article_alert_textview.setText("别急，正在加载文章内容......");
				}
					break;
				// On a subtitle failure the notice becomes tappable and retries loading the
				// subtitle file from the same URL.
				case 2: {// 页面还没加载出来时，歌词加载失败，允许用户刷新重试
					loading_article_alert_textview.setVisibility(View.VISIBLE);
					lrc_view.setVisibility(View.GONE);
					loading_article_alert_textview.setText("文章内容加载失败，点击重试");
					loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							lrc_view.loadLrcByPath(data.readInfo.readtextInfo.subtitle_url);
						}
					});
				}
					break;
				case 3: {// 歌词加载成功，隐藏默认视图，显示歌词视图
					loading_article_alert_textview.setVisibility(View.GONE);
					lrc_view.setVisibility(View.VISIBLE);
				}
					break;
				case 5:// 播放完成
					// When playback ends the first cover image is shown and the controls stay
					// visible, because the auto-hide timer is removed.
					if (imageview_layout.getChildAt(0) != null) {
						imageview_layout.getChildAt(0).setVisibility(View.VISIBLE);
					}

					ivPlay.setImageResource(R.drawable.icon_score_play);
					current_time_textview.setText("00:00");
					handler.removeCallbacks(hiddenRunnable);
					ivPlay.setVisibility(View.VISIBLE);
					seekbar_layout.setVisibility(View.VISIBLE);
					title_layout.setVisibility(View.VISIBLE);
					break;
				// On playback start the controls auto-hide after 3 s and the slideshow starts
				// unless a cycle is already running.
				case 6:
					ivPlay.setImageResource(R.drawable.icon_score_stop);
					handler.removeCallbacks(hiddenRunnable);
					ivPlay.setVisibility(View.GONE);
					title_layout.setVisibility(View.GONE);
					handler.postDelayed(hiddenRunnable, 3000);

					startAnim();
					break;
				case 7: {
					// Converts milliseconds to mm:ss, e.g. arg1 = 75000 gives 75 s and "01:15".
					int totalSeconds = msg.arg1 / 1000;
					String currentTime = ((totalSeconds / 60 > 9) ? (totalSeconds / 60 + "") : ("0" + totalSeconds / 60)) + ":"
							+ ((totalSeconds % 60 > 9) ? (totalSeconds % 60 + "") : ("0" + totalSeconds % 60));
					current_time_textview.setText(currentTime);
				}
					break;
				case 10: { // 动画播放
					currentIndex = msg.arg1;
					alphaInAlphaOutAnimating();
				}
					break;
			}
		}
	};

	/**
	 * Auto-hide task posted 3 s after each control interaction; it hides the seek bar, play button
	 * and title bar only if the seek bar is still showing.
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

	/**
	 * Created in initDetailPage once data arrives and set to null when stopped, so checks for null
	 * here mean "no audio set up".
	 */
	private Player2 player;

	/**
	 * A back key press stops and releases the player before the default handling finishes the
	 * activity, the same as the on-screen back button.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// 返回虚拟键值
			if (player != null) {
				player.onStop();
				player = null;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
