/*
 * Shows the class feed for one class id inside StudentClassActivity, loaded by POST in pages of
 * 20. newInstance puts the class id in the arguments and onCreate reads it back. onActivityCreated
 * inflates the layout, then runs initViews before initData, because initData sets the adapter on
 * the list that initViews finds. Pull-to-refresh, load-more and the IFeed refresh all go through
 * requestData. Its callback fills the shared itemList behind the adapter and switches load-more
 * off once a page comes back with fewer than 20 items.
 */
package com.fenvatix.patiread;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.adapter.StudentClassAnecdoteFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.TeacherAndAssistantAnecdoteData;
import com.fenvatix.patiread.frag.IFeed;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class StudentClassAnecdoteFragment extends BaseFragment2 implements IFeed {
	private StudentClassActivity activity;
	private View rootView;
	private XListView mXlv;
	private String class_id;
	
	private StudentClassAnecdoteFragmentAdapter mAdapter;
	/**
	 * Page number sent as pageNum, starting at 1; load-more raises it before the request, and fail
	 * lowers it again so that the failed page is requested again next time.
	 */
	private int mIndex=1;
	/**
	 * Response of the first page, kept across pages; later pages append their feed items to its
	 * feedList, and fail tests it for null to tell whether anything has loaded yet.
	 */
	private TeacherAndAssistantAnecdoteData data;
	
	public static StudentClassAnecdoteFragment newInstance(String class_id){
		StudentClassAnecdoteFragment fragment=new StudentClassAnecdoteFragment();
		Bundle b= new Bundle();
		b.putString("class_id",class_id);
		fragment.setArguments(b);
		return  fragment;
	}

	public StudentClassAnecdoteFragment() {
		
	}

	/**
	 * List backing the adapter; it is cleared and refilled in place, never replaced, so the
	 * adapter always holds the same list.
	 */
	private ArrayList<FeedData> itemList=new ArrayList<>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=(StudentClassActivity)getActivity();
		Bundle b=getArguments();
		if (b!=null){
			class_id=b.getString("class_id");
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		rootView = mInflater.inflate(R.layout.fragment_student_anectode, getContentGroup(),false);
		setContentView(rootView);
		
		initViews();
		initData();
	}


	@Override
	protected void initViews() {
		hideTitle();
		mXlv=(XListView)rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		// A transparent footer 50dp high leaves empty space below the last feed item.
		View view=new View(activity);
		AbsListView.LayoutParams params=new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AppTools.dip2px(activity, 50));
		view.setLayoutParams(params);
		view.setBackgroundColor(0);
		mXlv.addFooterView(view);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				mIndex=1;
				requestData();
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
		mAdapter=new StudentClassAnecdoteFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		showLoading();
		requestData();
	}

	/**
	 * 获取班级动态
	 */
	public void requestData(){
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("pageNum", ""+mIndex);
		http.addBodyParam("pageSize", "20");
		http.addBodyParam("class_id", class_id);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getClassFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				MyLog.i(TAG,result);
				JsonObject obj=JsonObject.parse(result);
				TeacherAndAssistantAnecdoteData data1=TeacherAndAssistantAnecdoteData.parser(obj.getJsonObject("data"));

				// A first-page response replaces the list, and the adapter is told of the clear
				// before any early return, so a null or empty response leaves an empty list behind
				// the null-content page.
				if (mIndex<=1){
					itemList.clear();
					mAdapter.notifyDataSetChanged();

					if (data1==null){
						showNullContentPage("暂无数据~");
						return;
					}
					if (data1.feedList==null){
						data1.feedList=new ArrayList<>();
					}
					data=data1;
					if (data.feedList==null||data.feedList.size()<=0){
						showNullContentPage(TextUtils.isEmpty(data.noResultsDesc)?"大王，暂时没有班级动态，您赶紧发表一个吧~！":data.noResultsDesc);
						mXlv.setPullLoadEnable(false);
						return;
					}

					itemList.addAll(data.feedList);
					mAdapter.notifyDataSetChanged();
					// A full page of 20 may mean more exist, so load-more stays on; a page of 13
					// means the end was reached.
					if (data.feedList.size()<20){
						mXlv.setPullLoadEnable(false);
					}else{
						mXlv.setPullLoadEnable(true);
					}
				}else{
					// A later page only appends; a null or empty page ends paging with a toast and
					// leaves mIndex at that page number.
					if (data1==null){
						MToast.toast(activity,"所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (data1.feedList==null||data1.feedList.size()==0){
						MToast.toast(activity,"所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (data1.feedList.size()<20){
						mXlv.setPullLoadEnable(false);
					}else{
						mXlv.setPullLoadEnable(true);
					}
					data.feedList.addAll(data1.feedList);
					itemList.addAll(data1.feedList);
					mAdapter.notifyDataSetChanged();
				}

				// Once a page is shown, any overlay page is hidden and both the refresh and
				// load-more indicators are stopped.
				hideOtherPage();
				stop();
			}

			@Override
			public void fail(int code, String message) {
				// With nothing loaded on page 1, the failure takes over the content area with a
				// retry page; otherwise it only toasts, and a failed page 3 steps mIndex back to
				// 2, so the next load-more asks for page 3 again.
				if (data==null&&mIndex==1){
					showNullContentPage(TextUtils.isEmpty(message)?"加载失败啦，请您重试~":message);
				}else{
					MToast.toast(activity, TextUtils.isEmpty(message)?"加载失败啦，请您重试~":message);
					if (mIndex>1){
						mIndex--;
					}
					hideOtherPage();
					stop();
				}
			}
		});
	}

	/**
	 * The base class's null-content page gets a retry action that reloads the current class id
	 * through refresh.
	 */
	private void showNullContentPage(String message){
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				StudentClassAnecdoteFragment.this.refresh(class_id);
			}
		}, message);
	}
	private void stop(){
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
	@Override
	public void refresh(String class_id) {
		this.class_id=class_id;
		if (itemList.size()<=0){
			showLoading();
		}
		mIndex=1;
		requestData();
	}

	@Override
	public void setHeight(int height) {
		RelativeLayout.LayoutParams p=new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height);
		if (mXlv!=null){
			mXlv.setLayoutParams(p);
		}
	}
}
