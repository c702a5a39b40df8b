/*
 * Shows a full-screen scoring popup after a recitation, then lets the user publish the recording.
 * The constructor inflates the layout and prepares a MediaPlayer on the composed WAV, which later
 * supplies the recording length. setScore reveals the score with a three-second digit-scrolling
 * animation and, when a homeworkId is present, posts the score to an audit request that decides
 * whether publishing is offered. Publishing runs in steps: the tap checks isEved, isUploaded and
 * the library-load flag, shows a progress dialog and converts the WAV to MP3 on a background
 * thread. A Handler message then runs upload, which posts the MP3 and metadata and navigates
 * onward on success. The context is cast to RecitingRecordActivity in several places, so the popup
 * must be created from that activity.
 */
package com.fenvatix.patiread.view.popop;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.HomeworkDetailActivity;
import com.fenvatix.patiread.MyReadProductionActivity;
import com.fenvatix.patiread.PrepareReciteReadingActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.RecitingRecordActivity;
import com.fenvatix.patiread.WelcomeActivity;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.media.Converter;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.FileUtil;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.ScrollTextView;
import com.fenvatix.patiread.view.dialog.CustomDialog;
import com.fenvatix.patiread.view.dialog.PublishDialog;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.io.File;
import java.io.IOException;

public class RecitingScorePopop extends PopupWindow {

	private Context context;
	private View view;
	private TextView name_textview; // 姓名
	private ScrollTextView stvScore1, stvScore2, stvScore3, stvScore4;
	private TextView tvScore1, tvScore2, tvScore3, tvScore4;
	private LinearLayout llScore;
	private LinearLayout llScroll;
	private ImageView ivBest;

	private LinearLayout mLlRerecord;

	private TextView publish_textview;
	private String name;
	private String readtextId; // 文章id
	private String homeworkId; // 任务id
	/**
	 * Used only to read the recording's duration for the upload's endTime; it is prepared once in
	 * initData.
	 */
	private MediaPlayer player = new MediaPlayer();
	private PublishDialog dialog;
	private float score; // 分数
	/**
	 * Set true by showAtLocation and false by destory; upload callbacks return early when it is
	 * false so they do not touch a popup that is gone.
	 */
	private boolean is_show;
	/**
	 * Stays false until setScore runs, so publishing is refused while scoring is still in
	 * progress.
	 */
	private boolean isEved = false;
	private TextView tvRank;

	public RecitingScorePopop(Context context, String name, String readtextId,
			String homeworkId) {
		super();
		this.context = context;
		this.name = name;
		this.readtextId = readtextId;
		this.homeworkId = homeworkId;
		view = LayoutInflater.from(context).inflate(
				R.layout.popup_reciting_score, null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// ARGB value with alpha 0x80, giving a half-transparent black backdrop behind the popup
		// content.
		view.setBackgroundColor(0x80000000);

		view.findViewById(R.id.close_imageview).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismiss();
					}
				});

		initView();
		initData();
	}

	private void initView() {
		name_textview = (TextView) view.findViewById(R.id.name_textview);
		stvScore1 = (ScrollTextView) view.findViewById(R.id.stv_score_1);
		stvScore2 = (ScrollTextView) view.findViewById(R.id.stv_score_2);
		stvScore3 = (ScrollTextView) view.findViewById(R.id.stv_score_3);
		stvScore4 = (ScrollTextView) view.findViewById(R.id.stv_score_4);

		tvScore1 = (TextView) view.findViewById(R.id.tv_score_1);
		tvScore2 = (TextView) view.findViewById(R.id.tv_score_2);
		tvScore3 = (TextView) view.findViewById(R.id.tv_score_3);
		tvScore4 = (TextView) view.findViewById(R.id.tv_score_4);

		llScore = (LinearLayout) view.findViewById(R.id.ll_score);
		llScroll = (LinearLayout) view.findViewById(R.id.ll_scroll);
		ivBest = (ImageView) view.findViewById(R.id.iv_best);

		mLlRerecord = (LinearLayout) view.findViewById(R.id.ll_rerecord);
		publish_textview = (TextView) view.findViewById(R.id.publish_textview);
		tvRank = (TextView) view.findViewById(R.id.tv_rank);

		publish_textview.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checks run in order: no score yet, already published or saved, then native
				// library load failure; each one stops before any dialog or thread is started.
				if (!isEved) {
					MToast.toast(context, "正在评分中，无法上传");
					return;
				}
				if (isUploaded) {
					MToast.toast(context, "已发布或保存");
					return;
				}
				if (WelcomeActivity.LOAD_LIBRARY_FAIL) {
					MToast.toast(context, "录音发布失败");
					return;
				}
				// Disabled so repeated taps cannot start a second conversion and upload; the
				// upload callbacks enable it again.
				publish_textview.setEnabled(false);
				showDialog();
				isOpen = "1";
				publishOrSave();
			}
		});

		mLlRerecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				final CustomDialog dialog = new CustomDialog(context,
						R.style.MyDialogStyle);
				dialog.setPositiveButton("重新录制", new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						dismiss();
						((RecitingRecordActivity) context).rerecord();
					}
				});

				dialog.show();
			}
		});
	}

	private void initData() {
		name_textview.setText(name);
		try {
			// The same composed WAV is the source for the MP3 conversion in publishOrSave. If
			// preparing fails, the error is only printed.
			player.setDataSource(FileUtil.getReciteRecordDir()
					+ "reciteCompose.wav");
			player.prepare();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void setScore(float score) {
		// A NaN score is shown and sent as 0.
		if(Float.isNaN(score)){
			score = 0;
		}
		isEved = true;
		this.score = score;
		// Keeps two decimals as a whole number and splits it into four digits. For example, 92.5
		// becomes 9250, giving 9 (9250/1000), 2 (250/100), 5 (50/10) and 0.
		int integer = (int) (score * 100);

		// 拆分为四位数字
		int integer1 = integer / 1000;
		int integer2 = (integer - integer1 * 1000) / 100;
		int integer3 = (integer - integer1 * 1000 - integer2 * 100) / 10;
		// A score of 100 gives 10000 and a first digit of 10. In that case stopScrollRunnable
		// shows ivBest instead of the digit row.
		int integer4 = (integer % 1000) % 100 % 10;

		llScroll.setVisibility(View.VISIBLE);
		stvScore1.startScroll();
		stvScore2.startScroll();
		stvScore3.startScroll();
		stvScore4.startScroll();
		// Stops the scrolling strips after 3000 ms, and the fixed digits set below appear from
		// then on.
		handler.postDelayed(stopScrollRunnable, 1000 * 3);

		tvScore1.setText(integer1 + "");
		tvScore2.setText(integer2 + "");
		tvScore3.setText(integer3 + "");
		tvScore4.setText(integer4 + "");

		// With no homework, the activity is told the homework is over at once. Otherwise the
		// server's audit response decides that.
		if (!TextUtils.isEmpty(homeworkId)) {
			auditReciteScore();
		} else {
			((RecitingRecordActivity) context).setHomeworkOver(true);
		}
	}

	Runnable stopScrollRunnable = new Runnable() {

		@Override
		public void run() {
			stvScore1.stopScroll();
			stvScore2.stopScroll();
			stvScore3.stopScroll();
			stvScore4.stopScroll();

			// Below 100 the static four-digit row replaces the scrolling strips. At 100 or more,
			// both rows are hidden and only the best-score image is shown.
			if (score < 100f) {
				llScroll.setVisibility(View.GONE);
				llScore.setVisibility(View.VISIBLE);
			} else {
				llScore.setVisibility(View.GONE);
				llScroll.setVisibility(View.GONE);
				ivBest.setVisibility(View.VISIBLE);
			}
		}
	};

	public void destory() {
		is_show = false;
	}

	private boolean isUploaded = false; // 是否已发布或保存
	/**
	 * Sent as the upload's isOpen value, where "1" publishes to the display platform and "0" only
	 * saves. The publish tap sets it to "1" after showDialog has already checked it.
	 */
	private String isOpen = null;
	private void showDialog() {
		dialog = new PublishDialog(context, R.style.MyDialogStyle);
		dialog.setCanceledOnTouchOutside(false);
		// The saving text is used only when isOpen is already "0" when this runs; otherwise the
		// dialog keeps its default text.
		if (TextUtils.equals(isOpen, "0")) {
			dialog.setText("正在保存，请稍候...");
		}
		dialog.show();
	}

	private void publishOrSave() {
		new Thread() {
			public void run() {
				super.run();
				Converter converter = new Converter();
				converter.convertmp3(FileUtil.getReciteRecordDir() + "reciteCompose.wav", FileUtil.getReciteRecordDir() + "reciteCompose.mp3");
				// Sent only after convertmp3 returns, and delayed a further 3000 ms. The handler
				// then runs upload on the thread that created the popup.
				handler.sendEmptyMessageDelayed(0, 3000);
			}
		}.start();
	}

	/**
	 * Reports the score for the homework. The response's data.message is shown as the rank text,
	 * and data.status decides whether the student may publish.
	 */
	private void auditReciteScore() {
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("homeworkId", homeworkId);
		utils.addBodyParam("score", score + "");
		utils.send(HttpMethod.POST, RequstManagerWrapper.auditReciteScore(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String message) {
						JsonObject result = JsonObject.parse(message);
						String status = result.getJsonObject("data")
								.getString("status");
						String rank = result.getJsonObject("data").getString(
								"message");
						tvRank.setText(rank);
						// Status "0" blocks publishing: the activity is told the homework is not
						// over, the publish button is hidden and the rank text turns red. Any
						// other status allows publishing and re-recording.
						if (status.equals("0")) {
							((RecitingRecordActivity) context)
									.setHomeworkOver(false);
							publish_textview.setVisibility(View.GONE);
							tvRank.setTextColor(context.getResources()
									.getColor(R.color.red));
							tvRank.setVisibility(View.VISIBLE);
						} else {
							((RecitingRecordActivity) context)
									.setHomeworkOver(true);
							publish_textview.setVisibility(View.VISIBLE);
							mLlRerecord.setVisibility(View.VISIBLE);
							tvRank.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void fail(int code, String message) {
						// When the request fails, publishing is still offered, and the failure
						// message takes the rank text's place.
						publish_textview.setVisibility(View.VISIBLE);
						tvRank.setText(message);
						tvRank.setVisibility(View.VISIBLE);
					}
				});
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			upload();
		};
	};

	private void upload() {
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("isOpen", isOpen); // 是否发布至展示平台 0不发布 1发布
		utils.addBodyParam("beginTime", "0");
		// Recording length in whole seconds by integer division; for example, 65400 ms is sent as
		// "65".
		utils.addBodyParam("endTime", player.getDuration() / 1000 + "");
		utils.addBodyParam("score", score + "");
		utils.addBodyParam("readtextId", readtextId); // 文章ID
		if (!TextUtils.isEmpty(homeworkId)) {
			utils.addBodyParam("homeworkId", homeworkId);
		}
		utils.addBodyParam("worksType", "2");// 作品类型 2:背诵
		// The MP3 written by publishOrSave is attached as audio/mpeg under fileData.
		utils.addImageRequestParams("fileData", new File(FileUtil.getReciteRecordDir()+ "reciteCompose.mp3"), "audio/mpeg");

		utils.send(HttpMethod.POST, RequstManagerWrapper.submitRecordingFile(),
				new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String message) {
						publish_textview.setEnabled(true);
						if (!is_show) {
							return;
						}
						// The dialog is dismissed only while the popup is shown; the early return
						// above leaves it open otherwise.
						dialog.dismiss();
						JsonObject result = JsonObject.parse(message);
						String status = result.getJsonObject("data").getString(
								"result");
						// Only data.result "1" counts as success; any other value resets
						// isUploaded so the user can publish again.
						if (status.equals("1")) {
							isUploaded = true;
							MToast.toast(context, "上传成功");
							String id = result.getJsonObject("data").getString(
									"id");
							if (TextUtils.isEmpty(homeworkId)) {
								CommonUtil.sendPublishProductBoardcast(context);
								// For free recitation, published works open their detail page and
								// saved works open the user's works list. Homework recitations
								// open the homework detail and also close the preparation screen.
								if (isOpen.equals("1")) {
									DetailActivity.showPage(context, id, true);
								} else {
									MyReadProductionActivity.showPage(
											context,
											1,
											MyappInfo.get_LoginInfoData()
													.get_userId());
								}
							} else {
								CommonUtil
										.sendPublishHomeworkBoardcast(context);
								HomeworkDetailActivity.showPage(context, id,
										false);
								AppManager.getAppManager().finishActivity(
										PrepareReciteReadingActivity.class);
							}
							// Dismissed before the recording activity is finished, so the
							// overridden dismiss can still pass isUploaded to that activity.
							dismiss();
							AppManager.getAppManager().finishActivity(
									RecitingRecordActivity.class);
						} else {
							isUploaded = false;
							MToast.toast(context, "上传失败");
						}
					}

					@Override
					public void fail(int code, String message) {
						if (!is_show) {
							return;
						}
						publish_textview.setEnabled(true);
						dialog.dismiss();
						MToast.toast(context, message);
						isUploaded = false;
					}
				});
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		is_show = true;
	}

	public boolean is_show() {
		return is_show;
	}

	@Override
	public void dismiss() {
		// Every dismissal passes the current isUploaded to the activity, including closing with
		// the close button or starting a re-record.
		super.dismiss();
		((RecitingRecordActivity) context).setIsUpload(isUploaded);
	}
}
