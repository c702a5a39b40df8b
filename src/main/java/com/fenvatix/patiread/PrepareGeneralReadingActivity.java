/*
 * Builds the reading-preparation screen for one text: it posts the text id to the detail URL,
 * parses the reply into GeneralReadingPageData, adds a no-music entry to the front of the music
 * list and loads the text's subtitle file into the lyric view. The handler switches between a
 * status text and the lyric view according to message codes. One shared click listener sends the
 * fetched data on to the analysis, recording or ranking screens. onCreate reads the intent extras,
 * inflates the layout and runs initViews before initData.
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
import com.fenvatix.patiread.data.ObjectData;
import com.fenvatix.patiread.data.VoiceData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.view.lrc.MyLrcView2;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

/**
 * 朗读准备页
 */
public class PrepareGeneralReadingActivity extends MybaseActivity{
	public static final String TAG = "com.fenvatix.patiread.PrepareGeneralReadingActivity";
	private PrepareGeneralReadingActivity activity;
	private View rootView;
	private String readtextId;
	private String homework_id;
	private LinearLayout goto_record_layout;
	private LinearLayout analysis_layout;
	private LinearLayout ranking_layout;
	private GeneralReadingPageData data;
	private MyLrcView2 lrc_view;
	private TextView loading_article_alert_textview;//正在加载画面
	private ArrayList<ObjectData> illustrations = new ArrayList<ObjectData>();
	private ArrayList<String> illustration = new ArrayList<String>();
	/**
	 * Receives the messages of the lyric view it is handed to in initViews: 1 shows the loading
	 * text, 2 shows a tap-to-retry text, and 3 hides the text and shows the lyrics; other codes
	 * are ignored.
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
				// The retry reloads from data.readtextInfo.subtitleUrl, so it depends on a detail
				// request that has already succeeded; each code 2 message sets a fresh listener
				// that replaces the previous one.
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
	 * Passes an empty homework_id, so TextUtils.isEmpty is true in initViews and the ranking entry
	 * is shown.
	 */
	public static void start(Context context,String readtextId){
		PrepareGeneralReadingActivity.start(context,readtextId,"");
	}

	/**
	 * Both ids go as intent extras, which onCreate reads back by the same keys.
	 */
	public static void start(Context context,String readtextId,String homework_id){
		Intent intent = new Intent(context,PrepareGeneralReadingActivity.class);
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
		
		rootView = mInflater.inflate(R.layout.activity_prepare_general_reading,getContentGroup(),false);
		
		setMyContentView(rootView);
		
		// initViews must come first because the request path ends in initPage, which uses
		// lrc_view, and lrc_view is only assigned in initViews.
		initViews();
		initData();
	}
	
	
	@Override
	protected void initViews() {
		setTitleStr("朗读准备");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		
		lrc_view = (MyLrcView2) rootView.findViewById(R.id.lrc_view);
		lrc_view.setHandler(handler);
		loading_article_alert_textview = (TextView) rootView.findViewById(R.id.loading_article_alert_textview);
		goto_record_layout = (LinearLayout) rootView.findViewById(R.id.goto_record_layout);
		analysis_layout = (LinearLayout) rootView.findViewById(R.id.analysis_layout);
		ranking_layout = (LinearLayout) rootView.findViewById(R.id.ranking_layout);
		// Ranking is offered only outside homework, for example start(ctx, id) passes "" and the
		// layout is visible. INVISIBLE hides it but keeps its space in the layout.
		if(TextUtils.isEmpty(homework_id)){
			ranking_layout.setVisibility(View.VISIBLE);
		}else{
			ranking_layout.setVisibility(View.INVISIBLE);
		}
		// A single listener serves all three layouts and tells them apart by comparing view
		// identity.
		View.OnClickListener click = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(v == analysis_layout){
					// Analysis opens only if every link down to original_analysis is non-null and
					// at least one of author, translation or creativeBg is non-empty. For example,
					// author "", translation "x" and creativeBg "" make the inner AND false, its
					// negation true, and the analysis screen starts; otherwise a toast reports
					// that there is no analysis.
					if(data != null && data.readtextInfo != null && data.readtextInfo.currentChapter != null &&
							data.readtextInfo.currentChapter.original_analysis != null &&
							(!(TextUtils.isEmpty(data.readtextInfo.currentChapter.original_analysis.author)
									&& TextUtils.isEmpty(data.readtextInfo.currentChapter.original_analysis.translation)
									&& TextUtils.isEmpty(data.readtextInfo.currentChapter.original_analysis.creativeBg)))){
						TextAnalysisActivity.start(activity, data.readtextInfo.currentChapter.original_analysis);
					}else{
						MToast.toast(activity, "该文章暂无解析");
					}
				}else if(v==goto_record_layout){
					// The music list handed on already has the no-music entry at index 0, which
					// requestData inserted.
					ReadingRecordActivity.start(activity, data.readtextInfo.name,data.readtextInfo.subtitleUrl, data.readtextInfo.id, homework_id,
							data.readtextInfo.illustration,data.readtextInfo.musicList);
				}else if(v==ranking_layout){
					SingleReadRankingActivity.start(activity, data.readtextInfo.id);
				}
			}
		};
		goto_record_layout.setOnClickListener(click);
		analysis_layout.setOnClickListener(click);
		ranking_layout.setOnClickListener(click);
	}

	@Override
	protected void initData() {
		requestData();
	}
	
	
	
	/**
	 * Sends id=readtextId by POST; a new MyHttpUtils is built on every call, so refresh can repeat
	 * the request from scratch.
	 */
	private void requestData() {
		showLoading();
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("id", readtextId);
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ReadDetailUrl(), new MyHttpUtils.OnNetCallBack() {
			
			@Override
			public void success(String reponseStr) {
				// The loading page is hidden first, so it is gone whether content or the empty
				// page follows.
				hideOtherPage();
				JsonObject jsonObject = JsonObject.parse(reponseStr);
				data = GeneralReadingPageData.parser(jsonObject.getJsonObject("data"));
				if(data !=null && data.readtextInfo != null){
					// The placeholder track has empty id, lrc_url and voice_time and is named as
					// no background music, so index 0 of musicList is the no-music choice. Each
					// reply is parsed into a new object, so each one gets exactly one such entry.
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
				// The server or network message becomes the empty-page text, and tapping that page
				// retries the request.
				showNullContentPage(errorMessage);
			}
		});
	}
	
	/**
	 * Only the subtitle file is loaded here; the click targets read data when clicked.
	 */
	private void initPage(){
		
		lrc_view.loadLrcByPath(data.readtextInfo.subtitleUrl);
		
	}
	
	
	/**
	 * Hides the other pages, then calls the base-class overload with a listener whose onRefresh
	 * reruns requestData through refresh.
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
