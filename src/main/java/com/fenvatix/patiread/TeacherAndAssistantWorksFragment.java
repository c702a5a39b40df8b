/*
 * Shows one class's homework to a teacher or assistant: the current homework fills a list header
 * and past homework fills a paged list. requestData posts class_id with a 1-based page number and
 * a page size of 20. A first-page reply replaces the list, redraws the header and hands the whole
 * reply to the host activity, while later pages append. Pull-to-refresh, the empty-page retry, the
 * publish dialog and the public refreshClass methods all restart at page 1. Load-more advances
 * mIndex and rolls it back if the request fails, while itemList and data carry what has been shown
 * between calls.
 */
package com.fenvatix.patiread;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.TeacherAndAssistantWorksFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.HomeworkData;
import com.fenvatix.patiread.data.LessonData;
import com.fenvatix.patiread.data.MyTextbookData2;
import com.fenvatix.patiread.data.TeacherAndAssistantClassHomeData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.PublishHomeworkDialog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class TeacherAndAssistantWorksFragment extends BaseFragment2
{
	public static final String TAG = TeacherAndAssistantWorksFragment.class.getName();
	
	private View rootView;
	
	private TeacherAndAssistantClassActivity activity;
	
	private XListView mXlv;
	private View headView;
	private TeacherAndAssistantWorksFragmentAdapter mAdapter;
	/**
	 * 1-based page number sent as pageNum; onRefresh and refresh reset it to 1, onLoadMore
	 * increments it, and fail() steps it back after a failed later page.
	 */
	private int mIndex = 1;
	/**
	 * Backing list shared with the adapter, so it is cleared and extended in place and each change
	 * is followed by notifyDataSetChanged rather than replacing the list.
	 */
	private ArrayList<HomeworkData> itemList = new ArrayList<HomeworkData>();
	
	/**
	 * Last parsed first-page reply, null until one arrives; fail() and refresh() use null to mean
	 * nothing has been shown yet, and later pages append their homework into its homeworkList as
	 * well.
	 */
	private TeacherAndAssistantClassHomeData data;
	/**
	 * Starts from the fragment arguments but is overwritten by the server's classInfo.id on every
	 * first page and by refreshClass, so later pages and publishing use that value.
	 */
	private String class_id;
	
	public static TeacherAndAssistantWorksFragment newInstance(String class_id)
	{
		TeacherAndAssistantWorksFragment fragment = new TeacherAndAssistantWorksFragment();
		Bundle b = new Bundle();
		b.putString("class_id", class_id);
		fragment.setArguments(b);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The cast fails with ClassCastException if the fragment is hosted by any other activity
		// type.
		activity = (TeacherAndAssistantClassActivity) getActivity();
		
		Bundle b = getArguments();
		if(b != null) class_id = b.getString("class_id");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// rootView must exist before initViews runs, because every view lookup there goes through
		// it.
		rootView = mInflater.inflate(R.layout.fragment_teacher_and_assistant_works, getContentGroup(), false);
		setContentView(rootView);
		
		initViews();
		initData();
	}
	
	@Override
	protected void initViews()
	{
		hideTitle();
		
		// Added as a list header, so list click positions are offset by the header count.
		headView = mInflater.inflate(R.layout.fragment_teacher_and_assistant_works_head, null);
		
		mXlv = (XListView) rootView.findViewById(R.id.xlv);
		mXlv.addHeaderView(headView);
		mXlv.setXListViewListener(new XListView.IXListViewListener()
		{
			
			@Override
			public void onRefresh()
			{
				mIndex = 1;
				refresh();
			}
			
			@Override
			public void onLoadMore()
			{
				mIndex++;
				requestData();
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions count header rows: with one header, position 0 is the header and is
				// ignored, and position 3 maps to itemList index 2; positions past the last item
				// are ignored too.
				if(position - mXlv.getHeaderViewsCount() >= 0 && position - mXlv.getHeaderViewsCount() <= itemList.size() - 1)
				{
					position = position - mXlv.getHeaderViewsCount();
					
					DetailActivity.showPage(activity, itemList.get(position).id, false);
				}
			}
		});
	}
	
	@Override
	protected void initData()
	{
		// The adapter has to exist before requestData, because the success callback calls
		// notifyDataSetChanged on it.
		mAdapter = new TeacherAndAssistantWorksFragmentAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
		
		showLoading();
		requestData();
	}
	
	private void requestData()
	{
		MyHttpUtils http = new MyHttpUtils();
		http.addBodyParam("class_id", class_id);
		// pageSize 20 matches the size checks in success(), where a shorter page turns load-more
		// off.
		http.addBodyParam("pageNum", mIndex + "");
		http.addBodyParam("pageSize", "20");
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_TeacherHomeUrl(), new MyHttpUtils.OnNetCallBack()
		{
			@Override
			public void success(String result)
			{
				MyLog.i(TAG, result);
				
				TeacherAndAssistantClassHomeData responseData = TeacherAndAssistantClassHomeData.parser(JsonObject.parse(result).getJsonObject("data"));
				
				// First page, from the initial load or any refresh: old items are dropped before
				// the reply is shown, and a reply that does not parse shows the empty page with a
				// retry.
				if(mIndex <= 1)
				{
					itemList.clear();
					mAdapter.notifyDataSetChanged();
					
					if(responseData == null)
					{
						showNullContentPage("暂无数据~");
						return;
					}
					
					class_id = responseData.classInfo.id;
					
					initHeadView(responseData);
					activity.setBaseData(responseData);
					
					// Replacing a missing list with an empty one lets later pages addAll into
					// data.homeworkList.
					if(responseData.homeworkList == null) responseData.homeworkList = new ArrayList<HomeworkData>();
					data = responseData;
					if(data.homeworkList != null && data.homeworkList.size() > 0)
					{
						itemList.addAll(data.homeworkList);
						mAdapter.notifyDataSetChanged();
						
						// Only a full page keeps load-more on; 13 items turn it off, while exactly
						// 20 leave it on and the next request, if empty, lands in the all-loaded
						// branch below.
						if(data.homeworkList.size() < 20)
						{
							mXlv.setPullLoadEnable(false);
						}
						else
						{
							mXlv.setPullLoadEnable(true);
						}
						
						headView.findViewById(R.id.old_work_textview).setVisibility(View.VISIBLE);
					}
					else
					{
						headView.findViewById(R.id.old_work_textview).setVisibility(View.GONE);
						mXlv.setPullLoadEnable(false);
					}
				}
				else
				{
					// A later page that is null or has no homework means the end was reached, so
					// load-more is turned off with a toast.
					if(responseData == null)
					{
						MToast.toast(activity, "所有数据已经加载完成啦");
						mXlv.setPullLoadEnable(false);
						return;
					}
					else
					{
						if(responseData.homeworkList == null || responseData.homeworkList.size() == 0)
						{
							MToast.toast(activity, "所有数据已经加载完成啦");
							mXlv.setPullLoadEnable(false);
							return;
						}
					}
					
					if(responseData.homeworkList.size() < 20)
					{
						mXlv.setPullLoadEnable(false);
					}
					else
					{
						mXlv.setPullLoadEnable(true);
					}
					
					// Both lists get the new page so data.homeworkList keeps matching what the
					// list shows.
					data.homeworkList.addAll(responseData.homeworkList);
					itemList.addAll(responseData.homeworkList);
					mAdapter.notifyDataSetChanged();
				}
				
				hideOtherPage();
				stop();
			}
			
			@Override
			public void fail(int code, String message)
			{
				// Only a first page with nothing shown yet replaces the screen with an error page;
				// otherwise the current content stays and the message is toasted.
				if(data == null && mIndex == 1)
				{
					showNullContentPage(TextUtils.isEmpty(message) ? "加载失败啦，请您重试~" : message);
				}
				else
				{
					MToast.toast(activity, TextUtils.isEmpty(message) ? "加载失败啦，请您重试~" : message);
					// A failed load of page 3 moves mIndex back to 2, so the next load-more asks
					// for page 3 again.
					if(mIndex > 1) mIndex--;
					hideOtherPage();
					stop();
				}
			}
		});
	}
	
	private void initHeadView(TeacherAndAssistantClassHomeData data)
	{
		ImageView page_head_imageview = (ImageView) headView.findViewById(R.id.page_head_imageview);
		// keep the header image at a 1126:392 aspect ratio
		int height = screenWidth * 392 / 1126;
		// With screenWidth 1080 the height is 1080 * 392 / 1126 = 375, since integer division
		// truncates.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth, height);
		page_head_imageview.setLayoutParams(params);
		page_head_imageview.setImageResource(R.drawable.new_work);
		
		LinearLayout current_work_layout = (LinearLayout) headView.findViewById(R.id.current_work_layout);
		
		TextView no_work_textview = (TextView) headView.findViewById(R.id.no_work_textview);
		TextView old_work_textview = (TextView) headView.findViewById(R.id.old_work_textview);
		
		// Without a current homework the card and the past-homework label are hidden and only the
		// empty notice shows.
		if(data.homework == null)
		{
			old_work_textview.setVisibility(View.GONE);
			no_work_textview.setVisibility(View.VISIBLE);
			
			current_work_layout.setVisibility(View.GONE);
		}
		else
		{
			if(data.homeworkList != null && data.homeworkList.size() > 0)
			{
				old_work_textview.setVisibility(View.VISIBLE);
				no_work_textview.setVisibility(View.GONE);
			}
			else
			{
				old_work_textview.setVisibility(View.GONE);
				no_work_textview.setVisibility(View.GONE);
			}
			
			current_work_layout.setVisibility(View.VISIBLE);
			
			TextView name_textview = (TextView) headView.findViewById(R.id.name_textview);
			name_textview.setText(data.homework.readtext.name);
			
			ImageView read_mark_imageview = (ImageView) headView.findViewById(R.id.read_mark_imageview);
			ImageView recite_mark_imageview = (ImageView) headView.findViewById(R.id.recite_mark_imageview);
			// "1" shows only the read mark, "2" only the recite mark and "3" both; any other value
			// leaves both marks as they were.
			if(TextUtils.equals(data.homework.requirement, "1"))
			{
				read_mark_imageview.setVisibility(View.VISIBLE);
				recite_mark_imageview.setVisibility(View.GONE);
			}
			else if(TextUtils.equals(data.homework.requirement, "2"))
			{
				read_mark_imageview.setVisibility(View.GONE);
				recite_mark_imageview.setVisibility(View.VISIBLE);
			}
			else if(TextUtils.equals(data.homework.requirement, "3"))
			{
				read_mark_imageview.setVisibility(View.VISIBLE);
				recite_mark_imageview.setVisibility(View.VISIBLE);
			}
			
			// The click handler captures this method's data parameter, so it opens progress for
			// the homework bound at this point.
			headView.findViewById(R.id.more_layout).setOnClickListener(new View.OnClickListener()
			{
				
				@Override
				public void onClick(View v)
				{
					HomeworkProgressActivity.start(activity, data.homework.id, false);
				}
			});
			
			TextView finish_num_textview = (TextView) headView.findViewById(R.id.finish_num_textview);
			finish_num_textview.setText(data.homework.finished_num);
			
			TextView no_finish_num_textview = (TextView) headView.findViewById(R.id.no_finish_num_textview);
			no_finish_num_textview.setText(data.homework.unfinished_num);
		}
		
		// The publish listener is set again on every first-page load, whether or not a current
		// homework exists.
		headView.findViewById(R.id.publish_work_textview).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				getTextbookStructure();
			}
		});
	}
	
	private void getTextbookStructure()
	{
		// The progress dialog is dismissed in both callbacks below.
		mDialog.show();
		
		MyHttpUtils http = new MyHttpUtils();
		// The field data is already set when this can be tapped, since the publish listener is
		// attached in the same success path that assigns it; readtext_id is sent only when a
		// current homework exists.
		if(data.homework != null) http.addBodyParam("readtext_id", data.homework.readtext.id);
		http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.getTextbookStructureUrl(), new MyHttpUtils.OnNetCallBack()
		{
			@Override
			public void success(String result)
			{
				MyLog.i(TAG, result);
				
				mDialog.dismiss();
				
				JsonObject object = JsonObject.parse(result);
				
				MyTextbookData2 data = MyTextbookData2.parse(object.getJsonObject("data"));
				
				// preselected version, textbook and text, if the server sent them
				String[] defaultArr = new String[3];
				// If any lookup throws, that entry and the ones after it stay null, and the dialog
				// gets that partial array.
				try
				{
					defaultArr[0] = object.getJsonObject("data").getJsonObject("checked").getString("version");
					defaultArr[1] = object.getJsonObject("data").getJsonObject("checked").getString("textbook_id");
					defaultArr[2] = object.getJsonObject("data").getJsonObject("checked").getString("readtext_id");
				}
				catch(Exception e)
				{
				}
				
				PublishHomeworkDialog dialog = new PublishHomeworkDialog(activity, R.style.MyDialogStyle, class_id, defaultArr);
				dialog.setTextBookData(data);
				dialog.setOnEditSuccessListener(new PublishHomeworkDialog.OnEditSuccessListener()
				{
					@Override
					public void success(LessonData dLessonData)
					{
						// A successful publish reloads page 1 so the header shows the new
						// homework.
						refresh();
					}
				});
				dialog.show();
			}
			
			@Override
			public void fail(int code, String message)
			{
				mDialog.dismiss();
				
				MToast.toast(activity, message);
			}
		});
	}
	
	/**
	 * Clears other overlays, then shows the empty page with a retry that calls refresh.
	 */
	private void showNullContentPage(String message)
	{
		hideOtherPage();
		showNullContentPage(new BaseFragment2.onRefreshContentListener()
		{
			@Override
			public void onRefresh()
			{
				refresh();
			}
		}, message);
	}
	
	private void refresh()
	{
		// The loading overlay shows only when nothing has been shown yet; otherwise the reload
		// happens behind the current content.
		if(data == null) showLoading();
		mIndex = 1;
		requestData();
	}
	
	/**
	 * Switches to another class with the loading overlay; refreshClassNoLoading does the same
	 * without it.
	 */
	public void refreshClass(String class_id)
	{
		this.class_id = class_id;
		showLoading();
		mIndex = 1;
		requestData();
	}
	
	public void refreshClassNoLoading(String class_id)
	{
		this.class_id = class_id;
		mIndex = 1;
		requestData();
	}
	
	/**
	 * Stops both the refresh and load-more indicators, because either gesture can have started the
	 * request.
	 */
	private void stop()
	{
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
