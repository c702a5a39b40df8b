/*
 * Loads one reading text by the id passed in the starting intent, then has the lyric view load its
 * subtitle file so the user can preview it before recording. The lyric view is given this
 * activity's handler, whose messages 1, 2 and 3 switch between a loading notice, a failure notice
 * that retries on tap, and the lyric view itself. A successful reply gets a "无配乐" entry put first
 * in its music list. Tapping the record area opens the recording screen with the text's name,
 * subtitle URL, voice URL and id from the last reply. Failed or empty replies show a retry page
 * that repeats the request.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.GeneralReadingPageData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

public class PrepareFollowReadingActivity extends MybaseActivity {
	public static final String TAG = "com.fenvatix.patiread.PrepareFollowReadingActivity";
	
	private String readtextId;
	private GeneralReadingPageData data;
	private View rootView;
	private PrepareFollowReadingActivity activity;
	private MyLrcView2 lrc_view;

	private LinearLayout goto_record_layout;

	/**
	 * The two-argument start stores an empty string here.
	 */
	private String homework_id;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=PrepareFollowReadingActivity.this;

		readtextId=this.getIntent().getStringExtra("readtextId");
		homework_id=this.getIntent().getStringExtra("homework_id");

		rootView = mInflater.inflate(R.layout.activity_prepare_follow_reading, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	public static void start(Context context, String readtextId_) {
		start(context, readtextId_, "");
	}

	public static void start(Context context, String readtextId_, String homework_id_) {
		Intent intent=new Intent(context, PrepareFollowReadingActivity.class);
		intent.putExtra("readtextId", readtextId_);
		intent.putExtra("homework_id", homework_id_);
		context.startActivity(intent);
	}

	@Override
	protected void initViews() {
		setTitleStr("跟读准备");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});

		lrc_view=(MyLrcView2)rootView.findViewById(R.id.lrc_view);
		// Must be set before initPage, since the load-state messages for the subtitle arrive
		// through this handler.
		lrc_view.setHandler(handler);

		loading_article_alert_textview=(TextView)rootView.findViewById(R.id.loading_article_alert_textview);

		goto_record_layout=(LinearLayout)rootView.findViewById(R.id.goto_record_layout);
		goto_record_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads data from the last successful request.
				FollowingRecordActivity2.start(activity, data.readtextInfo.name,
						data.readtextInfo.subtitleUrl, data.readtextInfo.voice.voice_url, data.readtextInfo.id);
			}
		});


	}

	@Override
	protected void initData() {
		requestData();
	}

	private void requestData() {
		// Called on every attempt, so retries from the error page also show the loading state
		// first.
		showLoading();
		MyHttpUtils utils=new MyHttpUtils();
		utils.addBodyParam("id", readtextId);
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String result) {
						hideOtherPage();
						JsonObject object=JsonObject.parse(result);
						data=GeneralReadingPageData.parser(object
								.getJsonObject("data"));
						// Both a missing data object and a missing readtextInfo lead to the "no
						// data, tap to refresh" page.
						if (data == null || data.readtextInfo == null) {
							showNullContentPage("暂无数据，点击刷新");
							return;
						}
						VoiceData voiceData=new VoiceData();
						voiceData.id="";
						voiceData.lrc_url="";
						voiceData.voice_time="";
						voiceData.name="无配乐";
						// The entry has empty id, lyrics URL and time, and index 0 puts it before
						// the server's music entries.
						data.readtextInfo.musicList.add(0,voiceData);

						initPage();
					}

					@Override
					public void fail(int errno, String strMsg) {
						showNullContentPage(strMsg);
					}
				});
	}

	private void initPage() {
		lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
	}

	/**
	 * Overload that wraps the base page with a listener that repeats the request.
	 */
	private void showNullContentPage(String str) {
		hideOtherPage();
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		}, str);
	}

	private void refresh() {
		requestData();
	}

	/**
	 * Message 1 shows the loading text, 2 shows the failure text with a tap-to-retry, and 3 hides
	 * the notice and shows the lyric view.
	 */
	private Handler handler=new Handler() {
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
					loading_article_alert_textview.setText("文章内容加载失败，点击重试");
					loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							// The retry reloads the same subtitle URL from the last successful
							// reply.
							lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
						}
					});
					break;
				case 3:
					loading_article_alert_textview.setVisibility(View.GONE);
					lrc_view.setVisibility(View.VISIBLE);
					break;
			}
		}
	};

	/**
	 * Assigned in initViews, before the subtitle load in initPage can send any message that uses
	 * it.
	 */
	private TextView loading_article_alert_textview;

}
