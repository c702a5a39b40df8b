/*
 * Shows a paged list of class feed posts for one class inside the teacher/assistant class screen.
 * Refresh calls and the list's pull-to-refresh and load-more gestures all reach requestData, whose
 * callback fills itemList and switches between the list, a loading page and an error page. mIndex
 * is the shared page cursor: page 1 replaces the list and higher pages append to it. initViews
 * must run before initData and before any request, because both use the views it finds.
 */
package com.fenvatix.patiread;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.FeedAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.TeacherAndAssistantAnecdoteData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class TeacherAndAssistantAnecdoteFragment extends BaseFragment2{
	
	private View rootView;
	
	private XListView mXlv;
	
	/**
	 * 1-based page sent as pageNum. It is reset to 1 on refresh, incremented on load more, and
	 * stepped back by one when a load-more request fails.
	 */
	private int mIndex = 1;
	
	/**
	 * Holds the latest first-page response, and later pages are appended to its feedList. fail()
	 * treats null here as nothing loaded yet.
	 */
	private TeacherAndAssistantAnecdoteData data;
	
	private FeedAdapter mAdapter;
	/**
	 * The adapter was built around this instance, so it is changed in place and each change is
	 * followed by notifyDataSetChanged.
	 */
	private ArrayList<FeedData> itemList = new ArrayList<FeedData>();
	
	private TeacherAndAssistantClassActivity activity;
	
	// 班级的id
	private String class_id;
	
	private LinearLayout internal_load_error_layout,internal_loading_layout;
	private TextView internal_error_loading_text;
	
	private ImageView internal_loading_imageView;
	private AnimationDrawable internal_loading_animation_drawable;

	private Button publish_pati_anectode_button;
	
	public static TeacherAndAssistantAnecdoteFragment newInstance(String class_id){
        TeacherAndAssistantAnecdoteFragment ret = new TeacherAndAssistantAnecdoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        ret.setArguments(bundle);
        return ret;
    } 
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast means only TeacherAndAssistantClassActivity can host this fragment; any other
		// host throws ClassCastException here.
		activity = (TeacherAndAssistantClassActivity) getActivity();
		
		Bundle bundle = getArguments();
        if(bundle!=null){
        	class_id = bundle.getString("class_id");
        }
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No request is made here, so the list stays empty until a refresh call or a pull gesture
		// starts one.
		rootView = mInflater.inflate(R.layout.fragment_teacher_and_assistant_anectode, getContentGroup(), false);
		setContentView(rootView);
		
		initViews();
		initData();
	}
	@Override
	protected void initViews() {
		hideTitle();
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			public void onRefresh() {
				mIndex = 1;
				requestData();
			}
			public void onLoadMore() {
				mIndex++;
				requestData();
			}
		});
		
		// 加载中提示
		internal_load_error_layout = (LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);
		internal_error_loading_text = (TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);
		internal_loading_layout = (LinearLayout) rootView.findViewById(R.id.internal_loading_layout);
		internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
		
		// 发布日志按钮
		publish_pati_anectode_button = (Button) rootView.findViewById(R.id.publish_pati_anectode_button);
		publish_pati_anectode_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// class_id stays empty until the arguments or a refresh call supply it, so
				// publishing is refused rather than sent without a class.
				if(TextUtils.isEmpty(class_id)){
					MToast.toast(activity, "当前还未获取到班级信息，请稍后再试~");
				}else{
					PublishFeedActivity.start(activity, "2", class_id);
				}
			}
		});
	}
	
	@Override
	protected void initData() {
		mAdapter = new FeedAdapter(getActivity() ,itemList);
		mXlv.setAdapter(mAdapter);
	}
	
	public void requestData() {
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("pageNum", mIndex + "");
		// The callback reuses 20 as its threshold and treats a shorter page as the last one. For
		// example, 20 items keeps load more on, while 7 turns it off.
		http.addBodyParam("pageSize", 20 + "");
		http.addBodyParam("class_id", class_id);
		
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getClassFeedListUrl(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				MyLog.i(TAG, result);
				TeacherAndAssistantAnecdoteData responseData = TeacherAndAssistantAnecdoteData.parser(JsonObject.parse(result).getJsonObject("data"));
				
				// The old rows are cleared and the adapter notified first, so a previous class's
				// rows vanish even when the new response is null or empty.
				if (mIndex <= 1) {
					itemList.clear();
					mAdapter.notifyDataSetChanged();
					if (responseData == null) {
						showInternalNullContentPage("暂无数据~");
						return;
					} else {
						if (responseData.feedList == null) {
							responseData.feedList = new ArrayList<FeedData>();
						}
					}
					data = responseData;
					if (data.feedList == null
							|| data.feedList.size() <= 0) {
						showInternalNullContentPage(TextUtils.isEmpty(data.noResultsDesc) ? "大王，暂时没有班级动态，您赶紧发表一个吧~！" : data.noResultsDesc);
						mXlv.setPullLoadEnable(false);
						return;
					}
					itemList.addAll(data.feedList);
					mAdapter.notifyDataSetChanged();
					if(data.feedList.size()<20)
						mXlv.setPullLoadEnable(false);
					else
						mXlv.setPullLoadEnable(true);
				} else {
					// An empty or missing later page means the end has been reached. mIndex keeps
					// its increment in this case.
					if (responseData == null) {
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					} else if (responseData.feedList == null
							|| responseData.feedList.size() == 0) {
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					
					if(responseData.feedList.size()<20)
						mXlv.setPullLoadEnable(false);
					else
						mXlv.setPullLoadEnable(true);
					
					// data.feedList and itemList grow together, so data holds every page loaded so
					// far.
					data.feedList.addAll(responseData.feedList);
					// 添加成功之后，通知刷新
					itemList.addAll(responseData.feedList);
					mAdapter.notifyDataSetChanged();
				}
				hideInternalOtherPage();
				stop();
			}

			@Override
			public void fail(int code, String message) {
				// If nothing has loaded yet on page 1, the whole area becomes the error page,
				// which retries on tap. Otherwise the existing rows stay and a toast appears, and
				// a failed page 3 leaves mIndex at 2 so the next load more asks for page 3 again.
				if (data == null && mIndex == 1) {
					showInternalNullContentPage(TextUtils.isEmpty(message) ? "加载失败啦，请您重试~" : message);
				} else {
					MToast.toast(activity, TextUtils.isEmpty(message) ? "加载失败啦，请您重试~" : message);
					if(mIndex>1)
						--mIndex;
					hideInternalOtherPage();
					stop();
				}
			}
		});
	}
	
	/**
	 * Ends both list indicators, whichever gesture started the request.
	 */
	private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
	
	// 显示没有数据 其他都消失
	private void showInternalNullContentPage(String message){
		// Stops the loading animation before showing the error layout, whose click reloads from
		// page 1.
		hideInternalOtherPage();
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.VISIBLE);
		internal_error_loading_text.setText(TextUtils.isEmpty(message) ? "网络异常" : message);
		internal_load_error_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				refreshInternalList();
			}
		});
	}
	
	// 显示正在加载
	private void showInternalLoading(){
		mXlv.setVisibility(View.GONE);
		internal_loading_layout.setVisibility(View.VISIBLE);
		internal_load_error_layout.setVisibility(View.GONE);
		startInternalLoadingAnim();
	}
	
	// 其他显示正常
	private void hideInternalOtherPage(){
		stopInternalLoadingAnim();
		mXlv.setVisibility(View.VISIBLE);
		internal_loading_layout.setVisibility(View.GONE);
		internal_load_error_layout.setVisibility(View.GONE);
	}
	
	private void refreshInternalList(){
		// The full loading page appears only when there are no rows, so a retry keeps existing
		// rows visible.
		if(itemList.size()<=0)
			showInternalLoading();
		mIndex=1;
		requestData();
	}
	
	/**
	 * Switching class always shows the loading page and restarts at page 1.
	 */
	public void refreshInternalListByClass(String class_id){
		this.class_id=class_id;
		showInternalLoading();
		mIndex=1;
		requestData();
	}

	// 刷新当前班级的data数据
	public void refreshInternalListByClassNoLoading(String class_id){
		this.class_id=class_id;
		mIndex=1;
		requestData();
	}
	
	private void startInternalLoadingAnim(){
		// The drawable is read from the image view's background on first use and then cached. The
		// cast requires that background to be an AnimationDrawable.
		stopInternalLoadingAnim();
		if(internal_loading_imageView==null)
				internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
		
		if(internal_loading_animation_drawable==null)
			internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView.getBackground();
		
		if(!internal_loading_animation_drawable.isRunning())
			internal_loading_animation_drawable.start();
	}
	
	private void stopInternalLoadingAnim(){
		
		// Before the first start there is no cached drawable to stop.
		if(internal_loading_animation_drawable==null)
			return;
		
		if(internal_loading_animation_drawable.isRunning())
			internal_loading_animation_drawable.stop();
	}
}
