/*
 * Builds the recitation-preparation screen: it fetches and shows a text the same way as the
 * reading-preparation screen and adds a choice of prompt mode for the recording step. The detail
 * reply gets a no-music entry at index 0 of its music list, and then the subtitle file is loaded
 * into the lyric view, whose messages the handler turns into loading, retry or lyric display.
 * Clicking one of the three mode texts stores its constant in type and restyles all three; the
 * record button passes type, the text's name, subtitle URL, id and homework_id to
 * RecitingRecordActivity. The mode chooser is hidden when a homework_id is present.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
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

/**
 * 背诵准备页
 */
public class PrepareReciteReadingActivity extends MybaseActivity{
	
	public static final String TAG="com.fenvatix.patiread.PrepareReciteReadingActivity";
	/**
	 * These prompt-mode codes are stored in type and sent to the recording screen.
	 */
	public static final int NO_ALERT = 0;
	public static final int FIRST_ALERT = 1;
	public static final int SENTENCE_ALERT = 2;
	
	private PrepareReciteReadingActivity activity;
	private View rootView;
	private GeneralReadingPageData data;
	private String readtextId;
	private String homework_id;
	private MyLrcView2 lrc_view;
	private LinearLayout ll_true_voice_layout;
	private TextView loading_article_alert_textview;//正在加载画面
	private TextView no_alert_texxtview;
	private TextView first_alert_textview;
	private TextView sentence_alert_textview;
	private LinearLayout goto_record_layout;

	private LinearLayout alert_model_layout;
	
	/**
	 * Starts at 0 (NO_ALERT), so the recording screen gets no-prompt mode if no mode is ever
	 * clicked.
	 */
	private int type = 0;
	/**
	 * Code 1 shows the loading text, code 2 shows a tap-to-retry text that reloads the subtitles,
	 * and code 3 reveals the lyrics; other codes do nothing.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1://显示提示：loading
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("别急，正在加载文章内容......");
				break;
			case 2://显示提示点击重试,且设置监听
				loading_article_alert_textview.setVisibility(View.VISIBLE);
				lrc_view.setVisibility(View.GONE);
				loading_article_alert_textview.setText("文章内容加载失败，点击重试");
				// The retry reads data.readtextInfo, so it needs a detail request that has already
				// succeeded; each code 2 message replaces the earlier listener.
				loading_article_alert_textview.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
					}
				});
				break;

			case 3://隐藏提示画面，显示歌词
				loading_article_alert_textview.setVisibility(View.GONE);
				lrc_view.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	
	/**
	 * The empty homework_id makes initViews show the prompt-mode chooser.
	 */
	public static void start(Context context,String readtextId){
		PrepareReciteReadingActivity.start(context,readtextId,"");
	}
	
	public static void start(Context context,String readtextId,String homework_id){
		Intent intent = new Intent(context,PrepareReciteReadingActivity.class);
		intent.putExtra("readtextId",readtextId);
		intent.putExtra("homework_id",homework_id);
		context.startActivity(intent);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		
		readtextId = getIntent().getStringExtra("readtextId");
		homework_id = getIntent().getStringExtra("homework_id");
		
		rootView = mInflater.inflate(R.layout.activity_prepare_recite_reading,getContentGroup(),false);
		
		setMyContentView(rootView);
		
		// initViews assigns lrc_view and the other views before initData starts the request whose
		// success path loads into lrc_view.
		initViews();
		initData();
	}
	
	
	@Override
	protected void initViews() {
		setTitleStr("背诵准备");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		lrc_view = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
		lrc_view.setHandler(handler);
		loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);	
		goto_record_layout =  (LinearLayout) rootView.findViewById(R.id.goto_record_layout);
		no_alert_texxtview = (TextView) rootView.findViewById(R.id.no_alert_texxtview);
		first_alert_textview = (TextView) rootView.findViewById(R.id.first_alert_textview);
		sentence_alert_textview = (TextView) rootView.findViewById(R.id.sentence_alert_textview);
		alert_model_layout = (LinearLayout) rootView.findViewById(R.id.alert_model_layout);
		
		// With a homework_id the chooser is GONE and takes no space, and type stays at the value
		// it already holds, which is 0 unless a mode was clicked.
		if(TextUtils.isEmpty(homework_id)){
			alert_model_layout.setVisibility(View.VISIBLE);
		}else{
			alert_model_layout.setVisibility(View.GONE);
		}
		// One listener serves the three mode texts and the record button, matched by view
		// identity.
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// Each mode branch sets type and restyles all three texts: the chosen one gets the
				// blue gradient with white text 0xffffffff, the others get the white outlined
				// background with blue text 0xff27aafd. After any click exactly one text looks
				// selected.
				if(v == no_alert_texxtview){
					type = NO_ALERT;
					no_alert_texxtview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
					no_alert_texxtview.setTextColor(0xffffffff);
					first_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
					first_alert_textview.setTextColor(0xff27aafd);
					sentence_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
					sentence_alert_textview.setTextColor(0xff27aafd);
				}else if(v==first_alert_textview){
					type = FIRST_ALERT;
					no_alert_texxtview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
					no_alert_texxtview.setTextColor(0xff27aafd);
					first_alert_textview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
					first_alert_textview.setTextColor(0xffffffff);
					sentence_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
					sentence_alert_textview.setTextColor(0xff27aafd);
				}else if(v==sentence_alert_textview){
					type = SENTENCE_ALERT;
					no_alert_texxtview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
					no_alert_texxtview.setTextColor(0xff27aafd);
					first_alert_textview.setBackgroundResource(R.drawable.rect_solid_white_stork_98d7ff_1_corners_20_bg);
					first_alert_textview.setTextColor(0xff27aafd);
					sentence_alert_textview.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
					sentence_alert_textview.setTextColor(0xffffffff);
				}else if(v == goto_record_layout){
					// The currently selected mode goes to the recording screen, together with the
					// fetched text's name, subtitle URL and id, and homework_id.
					RecitingRecordActivity.start(activity, type, data.readtextInfo.name, data.readtextInfo.subtitleUrl, data.readtextInfo.id,homework_id);
				}
			}
		};
		goto_record_layout.setOnClickListener(click);
		no_alert_texxtview.setOnClickListener(click);
		first_alert_textview.setOnClickListener(click);
		sentence_alert_textview.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		requestData();
	}
	

	/**
	 * Posts id=readtextId to the detail URL; a new MyHttpUtils is built on every call, so refresh
	 * simply repeats the request.
	 */
	private void requestData() {
		showLoading();
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("id", readtextId);
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String reponseStr) {
				// The loading page is removed before the result decides between content and the
				// empty page.
				hideOtherPage();
				JsonObject jsonObject = JsonObject.parse(reponseStr);
				data = GeneralReadingPageData.parser(jsonObject.getJsonObject("data"));
				// If data or its readtextInfo is missing, the empty page is shown with a
				// tap-to-refresh prompt instead of loading the lyric view.
				if(data !=null && data.readtextInfo != null){
					
					// A placeholder track with empty id, lrc_url and voice_time, named as no
					// background music, is inserted at index 0; each newly parsed reply gets
					// exactly one.
					VoiceData temp = new VoiceData();
					temp.id = "";
					temp.lrc_url = "";
					temp.voice_time = "";
					temp.name = "无配乐";
					data.readtextInfo.musicList.add(0,temp);
					
					initPage();
				}else{
					showNullContentPage("暂无数据，点击刷新");
				}
			}
			
			@Override
			public void fail(int errorCode, String errorMessage) {
				// The failure message is shown on the empty page, whose refresh listener repeats
				// the request.
				showNullContentPage(errorMessage);
			}
		});
	}
	
	/**
	 * Only the subtitles are loaded here; the record button reads data when it is clicked.
	 */
	private void initPage(){
		
		lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
	}
	
	
	/**
	 * Hides the other pages, then hands the text and a listener to the base-class overload; the
	 * listener's onRefresh reaches requestData through refresh.
	 */
	private void showNullContentPage(String alertString){
		hideOtherPage();
		showNullContentPage(new MybaseActivity.onRefreshContentListener() {
			
			@Override
			public void onRefresh() {
				refresh();
			}
		}, alertString);
	}
	
	private void refresh() {
		requestData();
	}

}
