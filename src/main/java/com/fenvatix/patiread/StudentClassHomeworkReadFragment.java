/*
 * Shows the read entries submitted for one homework id inside StudentClassActivity, loaded by POST
 * in pages of 20 through HomeFragmentAdapter. onActivityCreated inflates the layout, reads
 * homework_id from the arguments, then runs initViews and initData in that order. Pull-to-refresh,
 * load-more, refresh and refreshNoLoading all end in requestData, which fills the shared itemList
 * behind the adapter. requestData sends nothing when the homework id is empty. A later page can
 * become the kept response when no first page was held.
 */
package com.fenvatix.patiread;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.adapter.HomeFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.StudentClassHomeworkReadData;
import com.fenvatix.patiread.frag.IFeed;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;

public class StudentClassHomeworkReadFragment extends BaseFragment2 implements IFeed {
	private StudentClassActivity activity;
	private View rootView;
	private XListView mXlv;
	
	private HomeFragmentAdapter mAdapter;
	/**
	 * Page number sent as pageNum, starting at 1; raised before a load-more request and lowered
	 * again by fail.
	 */
	private int mIndex=1;
	/**
	 * Kept response whose readList gathers every page; fail tests it for null to tell whether
	 * anything has loaded.
	 */
	private StudentClassHomeworkReadData data;
	private String homework_id;
	/**
	 * List backing the adapter; it is cleared and refilled in place, so the adapter keeps the same
	 * list.
	 */
	private List<ReadInfoBaseData> itemList=new ArrayList<>();

	public static StudentClassHomeworkReadFragment newInstance(String homework_id){
		StudentClassHomeworkReadFragment fragment=new StudentClassHomeworkReadFragment();
		Bundle b= new Bundle();
		b.putString("homework_id",homework_id);
		fragment.setArguments(b);
		return  fragment;
	}
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity=(StudentClassActivity)getActivity();
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		rootView = mInflater.inflate(R.layout.fragment_student_class_homework_read, getContentGroup(),false);
		setContentView(rootView);

		// getArguments is used without a null check, so the fragment relies on being built by
		// newInstance.
		homework_id=getArguments().getString("homework_id");
		
		initViews();
		initData();
	}


	@Override
	protected void initViews() {
		hideTitle();
		mXlv=(XListView)findViewById(R.id.id_stickynavlayout_innerscrollview);
		// Load-more starts enabled; the first response then turns it on or off from the page size.
		mXlv.setPullLoadEnable(true);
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
		mAdapter=new HomeFragmentAdapter(getActivity(), itemList);
		mXlv.setAdapter(mAdapter);
		// Unlike the class feed, the first request here shows no loading page.
		requestData();
	}

	public void requestData(){
		// With no homework id, no request is sent: the null-content page and a toast appear
		// instead, and the list is left as it is.
		if (TextUtils.isEmpty(homework_id)){
			showNullContentPage("大王，当前还没有作业，您可以去寻找自己感兴趣的文章进行朗读~");
			MToast.toast(activity,"当前没有作业！");
			return;
		}
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("pageNum", ""+mIndex);
		http.addBodyParam("pageSize", "20");
		http.addBodyParam("homework_id", homework_id);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_MemberHomeworkReadListUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				JsonObject obj=JsonObject.parse(result);
				StudentClassHomeworkReadData data1=StudentClassHomeworkReadData.parser(obj.getJsonObject("data"));

				// A first-page response clears the list and notifies the adapter before any early
				// return, so a null or empty reply leaves an empty list behind the null-content
				// page.
				if (mIndex<=1){
					itemList.clear();
					mAdapter.notifyDataSetChanged();

					if (data1==null){
						showNullContentPage("暂无数据~");
						return;
					}
					if (data1.readList==null){
						data1.readList=new ArrayList<>();
					}
					data=data1;
					if (data.readList==null||data.readList.size()<=0){
						showNullContentPage(TextUtils.isEmpty(data.noResultsDesc)?"想成为第一个交作业的人吗？\n大王会崇拜你的~！":data.noResultsDesc);
						mXlv.setPullLoadEnable(false);
						return;
					}

					itemList.addAll(data.readList);
					mAdapter.notifyDataSetChanged();
					// Exactly 20 entries keeps load-more on; 7 entries means this was the last
					// page.
					if (data.readList.size()<20){
						mXlv.setPullLoadEnable(false);
					}else{
						mXlv.setPullLoadEnable(true);
					}
				}else{
					// A later page that is null or empty ends paging with a toast and leaves
					// mIndex at that page number.
					if (data1==null){
						MToast.toast(activity,"所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (data1.readList==null||data1.readList.size()==0){
						MToast.toast(activity,"所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					if (data1.readList.size()<20){
						mXlv.setPullLoadEnable(false);
					}else{
						mXlv.setPullLoadEnable(true);
					}
					// If no first page was kept, this page becomes the kept response; otherwise
					// its entries are appended to it.
					if (data==null){
						data=data1;
					}else{
						data.readList.addAll(data1.readList);
					}
					itemList.addAll(data1.readList);
					mAdapter.notifyDataSetChanged();
				}

				hideOtherPage();
				stop();
			}

			@Override
			public void fail(int code, String message) {
					// Before anything has loaded on page 1 the failure shows a retry page;
					// otherwise it toasts, and a failed load-more moves mIndex back, e.g. from 4
					// to 3, so the same page is requested again.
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
	private void stop(){
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
	/**
	 * Shows the base class's null-content page with a retry action that calls refresh with the
	 * current homework id.
	 */
	private void showNullContentPage(String message){
		hideOtherPage();
		showNullContentPage(new onRefreshContentListener() {
			@Override
			public void onRefresh() {
				StudentClassHomeworkReadFragment.this.refresh(homework_id);
			}
		},message);
	}
	
	/**
	 * Clears the items and reloads page 1 without showing the loading page. The adapter is
	 * notified of the cleared items at once.
	 */
	public void refreshNoLoading(){
		mIndex=1;
		itemList.clear();
		// The null check covers calls made before initData has created the adapter.
		if (mAdapter!=null){
			mAdapter.notifyDataSetChanged();
		}
		requestData();
	}

	@Override
	public void refresh(String homework_id) {
		this.homework_id=homework_id;
		if (itemList.size()==0){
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
