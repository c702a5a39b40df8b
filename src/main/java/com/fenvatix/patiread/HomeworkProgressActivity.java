/*
 * Shows one homework's lesson header and finished and unfinished counts above a paged list of
 * class members' progress, with a reminder for members who have not finished. onCreate reads
 * homework_id and, only when it is non-empty, binds the views, hands itemList to the adapter and
 * requests page 1. requestData posts mIndex with a page size of 20, and its callback rebuilds the
 * header and list for page 1 but appends for later pages. Pull-to-refresh, both retry pages and
 * the comment-publish broadcast reset mIndex to 1 before requesting. The data field holds the
 * latest page-1 response, which refresh, the failure path and the reminder dialog read.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.HomeworkProgressActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ClassMemberHomeworkData;
import com.fenvatix.patiread.data.ClassMemberHomeworkPageData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 练习完成情况
 */

public class HomeworkProgressActivity extends MybaseActivity {

	/**
	 * Opens the screen with isAssistant set to false.
	 */
	public static void start(Context context, String homework_id) {
		start(context, homework_id, false);
	}

	/**
	 * Both values go into the Intent extras, and onCreate reads homework_id back under the same
	 * key.
	 */
	public static void start(Context context, String homework_id,boolean isAssistant) {
		Intent intent = new Intent(context, HomeworkProgressActivity.class);
		intent.putExtra("homework_id", homework_id);
		intent.putExtra("isAssistant",isAssistant);
		context.startActivity(intent);
	}

	/**
	 * Kept so the anonymous listeners and network callbacks can refer to this activity.
	 */
	private HomeworkProgressActivity activity;
	private String homework_id;

	private LinearLayout internal_load_error_layout;// 内部容器加载失败
	private TextView internal_error_loading_text;// 内部加载失败的提示
	private LinearLayout internal_loading_layout;// 内部容器loading
	private ImageView internal_loading_imageView;// 内部loading的动画
	private AnimationDrawable internal_loading_animation_drawable;

	private TextView lesson_name_textview;// 课文名称
	private TextView textbook_name_textview;// 课本名称
	private TextView lesson_num_textview;// 课文标号
	private TextView finish_num_textview;// 已完成人数
	private TextView no_finish_num_textview;// 未完成人数
	private ImageView listen_mark_imageview;// 听课文标记
	private ImageView read_mark_imageview;// 朗读标记
	private ImageView cover_imageview;// 课本课文插图
	private ImageView recite_mark_imageview;// 背诵标记

	private XListView mXlv;
	private HomeworkProgressActivityAdapter mAdapter;
	private ArrayList<ClassMemberHomeworkData> itemList = new ArrayList<ClassMemberHomeworkData>();

	/**
	 * Starts at 1 and is reset to 1 by every refresh path. Load-more raises it, and a failed later
	 * page lowers it again.
	 */
	private int mIndex = 1;// pageNum 分页的页码
	/**
	 * Stays null until the first successful page-1 load, which is how refresh and fail tell a
	 * first load from a reload. Later pages also append their rows to its list.
	 */
	private ClassMemberHomeworkPageData data;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		homework_id = getIntent().getStringExtra("homework_id");
		setMyContentView(R.layout.activity_class_member_homework);
		// With no homework_id the layout is shown empty: no views are bound, no request is made
		// and the receiver is not registered.
		if (TextUtils.isEmpty(homework_id)) {
			return;
		}
		initViews();
		initData();

		// Any broadcast with this action makes the receiver below reload page 1.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.fenvatix.patiread.teacher.publish.comment");
		registerReceiver(commentReceiver, intentFilter);
	}

	@Override
	protected void initViews() {
		setTitleStr("练习完成情况");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		internal_load_error_layout = (LinearLayout) findViewById(R.id.internal_load_error_layout);
		internal_error_loading_text = (TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);
		internal_loading_layout = (LinearLayout) findViewById(R.id.internal_loading_layout);
		internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);

		lesson_name_textview = (TextView) findViewById(R.id.lesson_name_textview);// 课文名称
		textbook_name_textview = (TextView) findViewById(R.id.textbook_name_textview);// 课本名称
		lesson_num_textview = (TextView) findViewById(R.id.lesson_num_textview);// 课文标号
		finish_num_textview = (TextView) findViewById(R.id.finish_num_textview);// 已完成人数
		no_finish_num_textview = (TextView) findViewById(R.id.no_finish_num_textview);// 未完成人数
		listen_mark_imageview = (ImageView) findViewById(R.id.listen_mark_imageview);// 听课文标记
		read_mark_imageview = (ImageView) findViewById(R.id.read_mark_imageview);// 朗读标记
		cover_imageview = (ImageView) findViewById(R.id.cover_imageview);// 课本课文插图
		recite_mark_imageview = (ImageView) findViewById(R.id.recite_mark_imageview);// 背诵标记

		mXlv = (XListView) findViewById(R.id.xlv);
		// Refresh goes through refresh(), which also shows the full-screen loader while data is
		// still null. Load-more raises the page number first, so requestData fetches the next
		// page.
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mIndex = 1;
				refresh();
			}

			@Override
			public void onLoadMore() {
				mIndex++;
				requestData();
			}
		});

	}

	@Override
	protected void initData() {
		// The adapter is given itemList, and each change to that list below is followed by
		// notifyDataSetChanged so the rows redraw.
		mAdapter = new HomeworkProgressActivityAdapter(activity, itemList, homework_id);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	/**
	 * mIndex is read again inside the callback, so the choice between replacing and appending uses
	 * its value at response time.
	 */
	private void requestData() {
		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("pageNum", mIndex + "");
		mHttpUtils.addBodyParam("pageSize", 20 + "");
		mHttpUtils.addBodyParam("homework_id", homework_id);
		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ClassMemberHomeworkListUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String json) {
				MyLog.i("com.fenvatix.patiread.base.MybaseActivity", json);
				JsonObject jsonObject = JsonObject.parse(json);
				// A null parse result means no data on page 1 and the end of the list on later
				// pages.
				ClassMemberHomeworkPageData data = ClassMemberHomeworkPageData.parser(jsonObject.getJsonObject("data"));
				// On page 1 the old rows are cleared and the header is rebuilt before the new rows
				// are added.
				if (mIndex <= 1) {
					if (data != null) {
						mAdapter.setHomework(data.homework);
					}
					itemList.clear();
					mAdapter.notifyDataSetChanged();

					if (data == null) {
						showNullContentPage("暂无数据~");
						return;
					}
					initHeadView(data);
					// Turning a missing list into an empty one lets later pages append to it
					// without a null check.
					if (data.classMemberHomeworkList == null) {
						data.classMemberHomeworkList = new ArrayList<ClassMemberHomeworkData>();
					}
					HomeworkProgressActivity.this.data = data;

					if (HomeworkProgressActivity.this.data.classMemberHomeworkList != null && HomeworkProgressActivity.this.data.classMemberHomeworkList.size() > 0) {
						hideInternalOtherPage();
						itemList.addAll(HomeworkProgressActivity.this.data.classMemberHomeworkList);
						mAdapter.notifyDataSetChanged();

						// A full page may have more behind it, so 20 rows keep load-more on and 13
						// rows turn it off.
						if (HomeworkProgressActivity.this.data.classMemberHomeworkList.size() < 20) {
							mXlv.setPullLoadEnable(false);
						} else {
							mXlv.setPullLoadEnable(true);
						}

					} else {
						// The internal empty view replaces only the list, so the header built
						// above stays visible.
						showInternalNullContentPage("暂无数据~！");
						mXlv.setPullLoadEnable(false);
					}

				} else {
					if (data == null) {
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					// An empty later page ends paging. With 40 members, pages 1 and 2 hold 20
					// each, so the page-3 request returns nothing, shows the toast and turns
					// load-more off.
					if (data.classMemberHomeworkList == null || data.classMemberHomeworkList.size() == 0) {
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (data.classMemberHomeworkList.size() < 20) {
						mXlv.setPullLoadEnable(false);
					} else {
						mXlv.setPullLoadEnable(true);
					}
					// Rows go both into the stored page data and into the adapter's list, so the
					// two stay in step.
					HomeworkProgressActivity.this.data.classMemberHomeworkList.addAll(data.classMemberHomeworkList);
					// 更新UI
					itemList.addAll(data.classMemberHomeworkList);
					mAdapter.notifyDataSetChanged();
				}
				// Clears the full-screen placeholder and ends both list spinners, whichever
				// gesture started the request.
				hideOtherPage();
				stop();
			}

			@Override
			public void fail(int errorCode, String errorMsg) {
				// A failure before any page-1 success replaces the screen with a retryable error
				// page. Otherwise the rows on screen are kept and only a toast is shown.
				if (HomeworkProgressActivity.this.data == null && mIndex == 1) {
					showNullContentPage(TextUtils.isEmpty(errorMsg) ? "加载失败啦，请您重试~" : errorMsg);
					return;
				}

				MToast.toast(activity, TextUtils.isEmpty(errorMsg) ? "加载失败啦，请您重试~" : errorMsg);
				// Rolling the page back makes the next load-more ask for the same page. A failed
				// page 3 leaves mIndex at 2, and load-more raises it to 3 again.
				if (mIndex > 1) {
					mIndex--;
				}

				hideOtherPage();
				stop();
			}
		});
	}

	/**
	 * 初始化头部数据
	 * 
	 * @param data
	 */
	private void initHeadView(ClassMemberHomeworkPageData data) {
		// The lines below read homework.readtext and its textbookInfo, so both are expected
		// whenever homework is present.
		if (data == null || data.homework == null) {
			return;
		}
		// In the branches below, a requirement outside 1 to 7 matches nothing and leaves the three
		// marks at their current visibility.
		lesson_name_textview.setText(data.homework.readtext.name);

		// 练习要求: 1.朗读 2.背诵 3.朗读和背诵 4.听 5.背诵和听 6.朗读和听 7.朗读 背诵 听
		if (TextUtils.equals(data.homework.requirement, "1")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			recite_mark_imageview.setVisibility(View.GONE);
			listen_mark_imageview.setVisibility(View.GONE);
		} else if (TextUtils.equals(data.homework.requirement, "2")) {
			read_mark_imageview.setVisibility(View.GONE);
			recite_mark_imageview.setVisibility(View.VISIBLE);
			listen_mark_imageview.setVisibility(View.GONE);
		} else if (TextUtils.equals(data.homework.requirement, "3")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			recite_mark_imageview.setVisibility(View.VISIBLE);
			listen_mark_imageview.setVisibility(View.GONE);
		} else if (TextUtils.equals(data.homework.requirement, "4")) {
			read_mark_imageview.setVisibility(View.GONE);
			recite_mark_imageview.setVisibility(View.GONE);
			listen_mark_imageview.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(data.homework.requirement, "5")) {
			read_mark_imageview.setVisibility(View.GONE);
			recite_mark_imageview.setVisibility(View.VISIBLE);
			listen_mark_imageview.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(data.homework.requirement, "6")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			recite_mark_imageview.setVisibility(View.GONE);
			listen_mark_imageview.setVisibility(View.VISIBLE);
		} else if (TextUtils.equals(data.homework.requirement, "7")) {
			read_mark_imageview.setVisibility(View.VISIBLE);
			recite_mark_imageview.setVisibility(View.VISIBLE);
			listen_mark_imageview.setVisibility(View.VISIBLE);
		}

		// 封面图片
		bitmapUtils.display(cover_imageview, data.homework.readtext.cover_url, new BitmapLoadCallBack<View>() {

			// The loaded bitmap is set on the cover view here, and a failed load leaves the cover
			// unchanged.
			@Override
			public void onLoadCompleted(View container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
				cover_imageview.setImageBitmap(bitmap);
			}

			@Override
			public void onLoadFailed(View container, String uri, Drawable drawable) {
			}
		});

		// Grade and semester are joined with no separator into one label.
		textbook_name_textview.setText(data.homework.readtext.textbookInfo.grade + data.homework.readtext.textbookInfo.semester);
		lesson_num_textview.setText(data.homework.readtext.lesson);
		// Both counts are server strings shown exactly as received.
		finish_num_textview.setText(data.homework.finished_num);
		no_finish_num_textview.setText(data.homework.unfinished_num);

		String rightInfo = "";
		// The remind action appears only when the unfinished count is non-empty and not zero, so
		// "3" shows it and "0" hides it.
		if (!TextUtils.isEmpty(data.homework.unfinished_num) && Integer.parseInt(data.homework.unfinished_num)!=0) {
			rightInfo = "一键督促";
			setTitleRightInfo(rightInfo, "#FF27AAFD", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					alertMemberDialog();
				}
			});
		}else{
			// Otherwise the right title is blanked and given a listener that does nothing, so a
			// reminder button from an earlier load stops acting.
			setTitleRightInfo("", "#000000", new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
				}
			});
		}

	}

	/**
	 * Reads the data field, which is set by the page-1 load that created the remind button. Only
	 * requirements 1 to 3 name an activity in the message, and other values leave that part empty.
	 */
	private void alertMemberDialog() {
		final CustomDialog dialog = new CustomDialog(activity, R.style.MyDialogStyle);
		dialog.setTitle("共提醒" + data.homework.unfinished_num + "位同学");
		String requirement = "";
		// 练习要求: 1.朗读 2.背诵 3.朗读和背诵 4.听 5.背诵和听 6.朗读和听
		if (TextUtils.equals(data.homework.requirement, "1")) {
			requirement = "朗读";
		} else if (TextUtils.equals(data.homework.requirement, "2")) {
			requirement = "背诵";
		} else if (TextUtils.equals(data.homework.requirement, "3")) {
			requirement = "朗读和背诵";
		}
		dialog.setMessage("今天的练习是\n" + requirement + data.homework.readtext.lesson + " " + data.homework.readtext.name + ",\n要尽快去完成啊！");
		dialog.setPositiveButton("发送", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The dialog is dismissed before the request starts.
				alertMember();
			}
		});

		dialog.setNegativeButton("取消", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Posts only the homework id, and mDialog covers the request until either outcome. A response
	 * status of "1" counts as success and any other value as failure.
	 */
	private void alertMember() {
		mDialog.show();

		MyHttpUtils mHttpUtils = new MyHttpUtils();
		mHttpUtils.addBodyParam("homework_id", data.homework.id);

		mHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_alertHomeworkUrl(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String json) {
				mDialog.dismiss();
				JsonObject jsonObject = JsonObject.parse(json);
				JsonObject data = jsonObject.getJsonObject("data");
				String status = data.getString("status");
				if (TextUtils.equals(status, "1")) {
					MToast.toast(activity, "提醒成功！");
				} else {
					MToast.toast(activity, "提醒失败，请重试~");
				}

			}

			@Override
			public void fail(int errorCode, String errorMsg) {
				mDialog.dismiss();
				MToast.toast(activity, errorMsg);
			}
		});
	}

	/**
	 * Clears other placeholders first, then shows the base-class empty page, whose retry goes
	 * through refresh().
	 */
	private void showNullContentPage(String hintMsg) {
		hideOtherPage();

		showNullContentPage(new MybaseActivity.onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, hintMsg);
	}

	/**
	 * The full-screen loader appears only before the first page-1 success. After that, the current
	 * rows stay visible while page 1 reloads.
	 */
	public void refresh() {
		if (data == null) {
			showLoading();
		}
		mIndex = 1;
		requestData();
	}

	/**
	 * Ends both list animations, because a response may answer either a pull-to-refresh or a
	 * load-more.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}

	@Override
	protected void onDestroy() {
		// 接收器只在 homework_id 非空时注册
		if (commentReceiver != null && !TextUtils.isEmpty(homework_id)) {
			unregisterReceiver(commentReceiver);
		}
		super.onDestroy();
		AppTools.hiddenKeyBoard(this);
	}

	/**
	 * Created as a field initialiser, so it exists by the time onCreate registers it. Only the
	 * comment-publish action reloads page 1.
	 */
	private BroadcastReceiver commentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (TextUtils.equals("com.fenvatix.patiread.teacher.publish.comment", action)) {
				mIndex = 1;
				requestData();
			}
		}
	};

	/**
	 * 内部加载占位页显示
	 * 
	 * @param hintMsg
	 */
	private void showInternalNullContentPage(String hintMsg) {
		// Swaps the list for the internal message view, and a click on that view reloads through
		// refreshInternalList. An empty hint falls back to a network-error text.
		hideInternalOtherPage();
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.VISIBLE);
		internal_error_loading_text.setText(TextUtils.isEmpty(hintMsg) ? "网络异常" : hintMsg);
		internal_load_error_layout.setOnClickListener(view -> {
            refreshInternalList();
        });
	}

	/**
	 * 内部loading加载的页面显示
	 */
	private void showInternalLoading() {
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.GONE);
		startInternalLoadingAnim();// 开始动画
	}

	/**
	 * 内部隐藏占位页
	 */
	private void hideInternalOtherPage() {
		stopInternalLoadingAnim();
		mXlv.setVisibility(View.VISIBLE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.GONE);
	}

	/**
	 * 内部刷新按键点击事件
	 */
	public void refreshInternalList() {
		// The internal loader appears only when no rows are held. The rows are then dropped so
		// that page 1 replaces them.
		if (itemList.size() <= 0) {
			showInternalLoading();
		}
		mIndex = 1;
		itemList.clear();
		requestData();
	}

	/**
	 * 开始内部loading动画
	 */
	private void startInternalLoadingAnim() {
		// Any running animation is stopped before start, so each call restarts it. The drawable
		// comes from the loader image's background, which is looked up once and then cached.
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

	/**
	 * 停止内部loading动画
	 */
	private void stopInternalLoadingAnim() {
		if (internal_loading_animation_drawable != null && internal_loading_animation_drawable.isRunning()) {
			internal_loading_animation_drawable.stop();
		}
	}

}
