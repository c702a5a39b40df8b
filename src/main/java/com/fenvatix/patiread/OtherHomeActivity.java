/*
 * Shows another user's profile page: a header filled from one POST request, a paged list of that
 * user's readings from a second POST, and a follow button that toggles against the server.
 * showPage passes the viewed user's id in the intent. onCreate reads it, initViews wires the views
 * and listeners, and initData attaches the adapter, loads the profile and registers a refresh
 * receiver. The works list is requested only after the profile loads, and the list callbacks share
 * mIndex, itemList and readData. Errors show either as a whole-page error from the base class or
 * as an error inside the list area only.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.OtherHomeActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.Follow;
import com.fenvatix.patiread.data.OtherHomeData;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.UserReadListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.AvatorView;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMShareAPI;

import java.io.File;
import java.util.ArrayList;

public class OtherHomeActivity extends MybaseActivity {
	public static final String TAG = OtherHomeActivity.class.getName();
	/**
	 * Kept so the anonymous listeners below can pass the activity as a Context without qualifying
	 * this.
	 */
	private OtherHomeActivity activity;
	private ImageView gender_imageview;
	private TextView name_textview, level_textview, attention_textview, fans_textview, grade_textview, listen_textview, flower_textview, comment_textview,
			win_rate_textview, tv_guanzu, tvFeed;
	/**
	 * Decides whether a click on the follow button follows or unfollows. It starts true only when
	 * the profile reports is_follow "1", and is flipped only after the server answers with result
	 * "1".
	 */
	private boolean isFollow = false;
	private TextView tvShare;
	private View rootView;
	/**
	 * Id of the viewed user, taken from the intent. It is sent with both requests and compared
	 * with the logged-in id to choose which attention/fans screen to open.
	 */
	private String queryUserId;
	/**
	 * Null until the profile request succeeds; the share, feed and follow handlers read it.
	 */
	private OtherHomeData data;
	/**
	 * Holds the first page's response; later pages are appended to its readList.
	 */
	private UserReadListData readData;

	private XListView mXlv;
	/**
	 * One-based page number sent as pageNum. It is reset to 1 on refresh, raised on load-more, and
	 * lowered again when a load-more fails.
	 */
	private int mIndex = 1;
	/**
	 * The same instance is handed to the adapter, so changes here appear after
	 * notifyDataSetChanged.
	 */
	private ArrayList<ReadInfoBaseData> itemList = new ArrayList<ReadInfoBaseData>();
	private OtherHomeActivityAdapter mAdapter;

	private LinearLayout internal_load_error_layout;
	private TextView internal_error_loading_text;
	private LinearLayout internal_loading_layout;
	private ImageView internal_loading_imageView;
	private AnimationDrawable internal_loading_animation_drawable;

	public static void showPage(Context context, String queryUserId) {
		Intent intent = new Intent(context, OtherHomeActivity.class);
		intent.putExtra("queryUserId", queryUserId);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		Intent intent = getIntent();
		if (intent != null) {
			queryUserId = intent.getStringExtra("queryUserId");
		}
		// Inflated against the base class's content group without attaching; setMyContentView
		// places it.
		rootView = mInflater.inflate(R.layout.activity_otherhome, getContentGroup(), false);
		setMyContentView(rootView);
		setBackground(R.color.yellow);
		initViews();
		// initViews must run first: initData uses mXlv, and the responses it triggers write into
		// views found there.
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
		tvShare = (TextView) findViewById(R.id.tv_share);
		tvShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MobclickAgent.onEvent(OtherHomeActivity.this, "ShareUserPage");
				SocialShare share = new SocialShare(activity);
				// shareInfo comes from the profile response.
				share.show(data.shareInfo.title, data.shareInfo.content, data.shareInfo.image_url, data.shareInfo.click_url);
			}
		});
		tv_guanzu = (TextView) findViewById(R.id.tv_guanzu);
		tv_guanzu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// A logged-out user is sent to login, and the follow state stays unchanged.
				if (AppTools.isLogin()) {
					if (isFollow == false) {
						MobclickAgent.onEvent(activity, "UserFollow");
						addFollow();
					} else {
						deleteFollow();
					}
				} else {
					LoginActivity.start(OtherHomeActivity.this);
				}
			}
		});

		gender_imageview = (ImageView) rootView.findViewById(R.id.gender_icon_imageview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		level_textview = (TextView) rootView.findViewById(R.id.level_textview);
		attention_textview = (TextView) rootView.findViewById(R.id.attention_textview);
		fans_textview = (TextView) rootView.findViewById(R.id.fans_textview);
		tvFeed = (TextView) findViewById(R.id.tv_feed);
		tvFeed.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				MyFeedActivity.start(activity, data.userInfo.id, false);
			}
		});
		attention_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AppTools.isLogin()) {
					LoginActivity.start(activity);
					return;
				}
				// 如果是当前用户
				if (TextUtils.equals(MyappInfo.get_LoginInfoData().get_userId(), queryUserId)) {
					MyAttentionAndFansActivity.showPage(activity, 0);
				} else {
					UserAttentionAndFansActivity.showPage(activity, queryUserId, 0);
				}
			}
		});
		fans_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!AppTools.isLogin()) {
					LoginActivity.start(activity);
					return;
				}
				if (TextUtils.equals(MyappInfo.get_LoginInfoData().get_userId(), queryUserId)) {
					MyAttentionAndFansActivity.showPage(activity, 1);
				} else {
					UserAttentionAndFansActivity.showPage(activity, queryUserId, 1);
				}
			}
		});
		grade_textview = (TextView) rootView.findViewById(R.id.grade_textview);
		listen_textview = (TextView) rootView.findViewById(R.id.listen_textview);
		flower_textview = (TextView) rootView.findViewById(R.id.flower_textview);
		comment_textview = (TextView) rootView.findViewById(R.id.comment_textview);
		win_rate_textview = (TextView) rootView.findViewById(R.id.win_rate_textview);

		internal_load_error_layout = (LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);
		internal_error_loading_text = (TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);

		internal_loading_layout = (LinearLayout) rootView.findViewById(R.id.internal_loading_layout);
		internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);

		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Resets to page 1. itemList is cleared only when the response succeeds, so the
				// old items stay visible until then.
				mIndex = 1;
				requestWorks();
			}

			@Override
			public void onLoadMore() {
				mIndex++;
				requestWorks();

			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Converts the list position to an itemList index. With one header, position 1
				// maps to index 0. The bounds check ignores header and footer rows.
				int index = position - mXlv.getHeaderViewsCount();
				if (index <= itemList.size() - 1 && index >= 0) {
					DetailActivity.showPage(activity, itemList.get(index).id, false);
				}
			}
		});
	}

	@Override
	protected void initData() {
		mAdapter = new OtherHomeActivityAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		getUserPage();
		register();
	}

	private void addFollow() {
		MobclickAgent.onEvent(this, "UserFollow");
		mDialog.show();
		// The dialog stays up until either callback. Only a data.result of "1" changes the label
		// and flips isFollow; any other value shows a failure toast.
		Follow.addFollow(data.userInfo.id, new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				mDialog.dismiss();
				JsonObject json = JsonObject.parse(result);
				if (json.getJsonObject("data").getString("result").equals("1")) {
					tv_guanzu.setText("已关注");
					isFollow = !isFollow;
				} else {
					MToast.toast(activity, "关注失败");
				}
			}

			@Override
			public void fail(int code, String message) {
				mDialog.dismiss();
				MToast.toast(activity, message);
			}

		});
	}

	private void deleteFollow() {
		mDialog.show();
		Follow.deleteFollow(data.userInfo.id, new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				mDialog.dismiss();
				JsonObject json = JsonObject.parse(result);
				if (json.getJsonObject("data").getString("result").equals("1")) {
					tv_guanzu.setText("+关注");
					isFollow = !isFollow;
				} else {
					MToast.toast(activity, "取消失败");
				}
			}

			@Override
			public void fail(int code, String message) {
				mDialog.dismiss();
				MToast.toast(activity, message);
			}
		});
	}

	private void getUserPage() {
		// Whole-page loading state from the base class; the success and fail callbacks both hide
		// it.
		showLoading();
		final MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("queryUserId", queryUserId);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_UserPage(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				MyLog.d("zhl", result);
				hideOtherPage();
				JsonObject json = JsonObject.parse(result);
				data = OtherHomeData.parser(json.getJsonObject("data"));
				// A null result from the parser shows the base-class error page, whose retry calls
				// refresh.
				if (data == null) {
					showNullContentPage("大王请息怒，数据出现错误，已经通知二当家去查啦！");
				} else {
					initPage();
					// The works list is loaded only once the profile has loaded.
					requestWorks();
				}
			}

			@Override
			public void fail(int code, String message) {
				MyLog.e("zhl", message);
				hideOtherPage();
				showNullContentPage(message);
			}
		});

	}

	private void initPage() {

		if (data.userInfo != null) {
			String userid = MyappInfo.get_LoginInfoData().get_userId();
			// On the user's own profile the follow button is hidden.
			if (data.userInfo.id.equals(userid)) {// 是用户自己的话本页面隐藏关注按钮
				tv_guanzu.setVisibility(View.GONE);
			}
			final AvatorView avatorView = (AvatorView) findViewById(R.id.avatorview);
			avatorView.setAvatarHead(data.userInfo.head_portrait, 100, 72);

			avatorView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 头像弹出全屏显示
					File file = new File(FileUtil.getAppDir());
					if (!file.exists()) {
						file.mkdirs();
					}
					BitmapUtil.saveBitmapToSdcard(avatorView.getHeadBitmap(), FileUtil.getAppDir() + "head.png");
					PhotoViewActivity.start(activity);
				}
			});
			// gender_imageview
			if (TextUtils.equals(data.userInfo.sex, "1")) {
				gender_imageview.setVisibility(View.VISIBLE);
				gender_imageview.setImageResource(R.drawable.man_icon);
			} else if (TextUtils.equals(data.userInfo.sex, "2")) {
				gender_imageview.setVisibility(View.VISIBLE);
				gender_imageview.setImageResource(R.drawable.woman_icon);
			} else {
				gender_imageview.setVisibility(View.GONE);
			}
			// When is_follow is anything other than "1", the button keeps its layout text and
			// isFollow stays false.
			if (data.userInfo.is_follow.equals("1")) {
				isFollow = true;
				tv_guanzu.setText("已关注");
			}
			name_textview.setText(data.userInfo.nick);
			level_textview.setText(data.userInfo.level);
			attention_textview.setText("关注" + data.userInfo.follow_num);
			fans_textview.setText("粉丝" + data.userInfo.fans_num);
			grade_textview.setText(data.userInfo.grade);
			listen_textview.setText(data.userInfo.listen_num);
			flower_textview.setText(data.userInfo.flower_num);
			comment_textview.setText(data.userInfo.comment_num);
			tvFeed.setText("帖子" + data.userInfo.feed_num);
			win_rate_textview.setText(data.userInfo.win_rate + "%胜率");
			ImageView ivRoleTag = (ImageView) findViewById(R.id.iv_teacher);
			// The tag shows for teachers or official accounts. Only official accounts swap the
			// image; teachers keep the layout's drawable.
			ivRoleTag.setVisibility(data.userInfo.isTeacher() || data.userInfo.isOfficial() ? View.VISIBLE : View.GONE);
			if (data.userInfo.isOfficial()) {
				ivRoleTag.setImageResource(R.drawable.icon_official);
			}
		}

	}

	private void requestWorks() {
		// The spinner shows only for a first page with an empty list, so a pull-refresh over
		// existing items keeps the list on screen.
		if (mIndex == 1 && itemList.size() <= 0) {
			showInternalLoading();
		}
		final MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("queryUserId", queryUserId);
		// The page size of 20 must match the 20 used below to decide whether more pages exist.
		http.addBodyParam("pageNum", "" + mIndex);
		http.addBodyParam("pageSize", 20 + "");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_UserReadList(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				hideInternalOtherPage();
				mXlv.stopLoadMore();
				JsonObject json = JsonObject.parse(result);
				UserReadListData responseData = UserReadListData.parser(json.getJsonObject("data"));
				// On page 1 an empty response shows the server's noResultsDesc, or a default text.
				// On later pages it just turns off load-more.
				if (responseData == null || responseData.readList == null || responseData.readList.size() == 0) {
					if (mIndex <= 1) {
						showInternalNullContentPage(responseData == null || TextUtils.isEmpty(responseData.noResultsDesc) ? "暂无数据" : responseData.noResultsDesc);
					} else {
						mXlv.setPullLoadEnable(false);
					}
				} else {
					if (responseData.readList == null) {
						responseData.readList = new ArrayList<>();
					}
					// A full page of 20 means more may follow, so load-more is enabled; 7 items
					// means the last page, so it is disabled.
					if (responseData.readList.size() < 20) {
						MyLog.i("zhl", "responseData.readList.size() = " + responseData.readList.size());
						mXlv.setPullLoadEnable(false);
					} else {
						mXlv.setPullLoadEnable(true);
					}
					// Page 1 replaces both readData and itemList; later pages append to both.
					if (mIndex == 1) {
						readData = responseData;
						itemList.clear();
					} else {
						readData.readList.addAll(responseData.readList);
					}
					itemList.addAll(responseData.readList);
					mAdapter.notifyDataSetChanged();
					stop();
				}

			}

			@Override
			public void fail(int code, String message) {
				hideInternalOtherPage();
				// Lowering mIndex makes the next load-more ask for the same page again. A failure
				// on page 1 shows the error inside the list area instead.
				if (mIndex > 1) {
					mIndex--;
					MToast.toast(activity, "加载失败啦，请重试~");
				} else {

					showInternalNullContentPage(message);
				}
				stop();
			}
		});
	}

	/**
	 * Wraps the base-class error page with a retry that reloads the profile, which in turn reloads
	 * the list.
	 */
	private void showNullContentPage(String message) {
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				OtherHomeActivity.this.refresh();
			}
		}, message);
	}

	private void refresh() {
		getUserPage();
	}

	// ///////局部加载刷新////
	private void showInternalNullContentPage(String message) {
		// Hides the list and shows an error view with a default text when message is empty. A tap
		// on it reloads from page 1.
		hideInternalOtherPage();
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.VISIBLE);
		internal_error_loading_text.setText(TextUtils.isEmpty(message) ? "网络异常" : message);
		internal_load_error_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				refreshInternalList();
			}
		});
	}

	private void showInternalLoading() {
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.GONE);
		startInternalLoadingAnim();
	}

	private void hideInternalOtherPage() {
		stopInternalLoadingAnim();
		mXlv.setVisibility(View.VISIBLE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.GONE);
	}

	/**
	 * The spinner shows only when no items are present; the list then restarts from page 1 with
	 * itemList cleared.
	 */
	private void refreshInternalList() {
		if (itemList.size() <= 0) {
			showInternalLoading();
		}
		mIndex = 1;
		itemList.clear();
		requestWorks();
	}

	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	/**
	 * Stops any running animation, then lazily looks up the image and its background. That
	 * background must be an AnimationDrawable or the cast fails. The animation starts only if it
	 * is not already running.
	 */
	private void startInternalLoadingAnim() {
		stopInternalLoadingAnim();
		if (internal_loading_imageView == null) {
			internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
		}
		if (internal_loading_animation_drawable == null) {
			internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView.getBackground();
		}
		if (!internal_loading_animation_drawable.isRunning()) {
			internal_loading_animation_drawable.start();
		}
	}

	private void stopInternalLoadingAnim() {
		if (internal_loading_animation_drawable != null && internal_loading_animation_drawable.isRunning()) {
			internal_loading_animation_drawable.stop();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to UMShareAPI so share flows started from this screen can finish.
		UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
	}

	public void register() {
		mReceiver = new RefreshReceiver();
		// Any broadcast with action "action_refresh" reloads the profile and then page 1 of the
		// list.
		IntentFilter intentFilter = new IntentFilter("action_refresh");
		registerReceiver(mReceiver, intentFilter);
	}

	class RefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			mIndex = 1;
			getUserPage();

		}
	}

	private RefreshReceiver mReceiver;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the registration done in initData.
		unregisterReceiver(mReceiver);
	}

}
