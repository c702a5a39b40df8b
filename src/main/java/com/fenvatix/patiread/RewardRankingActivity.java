/*
 * Shows a paged ranking of rewards in a pull-to-refresh list, loading twenty entries per POST
 * request. onCreate inflates the layout, then initViews wires the back button, the list listeners
 * and the item click, and initData binds the adapter to the shared itemList and sends the first
 * request. The page field is shared state: refresh and the error view reset it to 1, load-more
 * increments it, and a failed call rolls it back. Each reply switches between the loading panel,
 * the error or empty panel and the list, and stop() ends the list's refresh and load-more
 * indicators.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.RewardAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.RewardData;
import com.fenvatix.patiread.data.RewardRankingData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/*
 * 打赏排名
 * */
public class RewardRankingActivity extends MybaseActivity {
    private RewardRankingActivity activity;
    private View rootView;
	private XListView mXlv;
	private RewardAdapter mAdapter;
	/**
	 * One-based page index; it is changed before requestData runs, so the request always sends the
	 * page being asked for.
	 */
	private int page = 1;
	/**
	 * The same list instance is handed to the adapter, so it is changed in place and followed by
	 * notifyDataSetChanged; assigning a new list here would leave the adapter showing the old one.
	 */
	private ArrayList<RewardData> itemList = new ArrayList<RewardData>();

    private LinearLayout inner_load_error_layout;
    private TextView inner_error_loading_text;
    private LinearLayout inner_loading_layout;
    private ImageView inner_loading_imageView;
    private AnimationDrawable inner_loading_animation_drawable;
    /**
     * Set to the first page's response on a successful page-1 reply; rows from later pages are
     * appended to its rewardList.
     */
    private RewardRankingData data;

    public static void start(Context context) {
        Intent intent = new Intent(context, RewardRankingActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = RewardRankingActivity.this;
        // Inflated against the content group without attaching it, then installed through
        // setMyContentView.
        rootView = mInflater.inflate(R.layout.activity_rewardranking, getContentGroup(), false);
        setMyContentView(rootView);

        // initViews must run first, because initData uses mXlv and the loading views found there.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
    	hideTitle();
        
        rootView.findViewById(R.id.back_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                activity.finish();
            }
        });
        
        inner_load_error_layout = (LinearLayout) rootView.findViewById(R.id.inner_load_error_layout);
        inner_error_loading_text = (TextView) inner_load_error_layout.findViewById(R.id.inner_error_loading_text);
        inner_loading_layout = (LinearLayout) rootView.findViewById(R.id.inner_loading_layout);
        inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.inner_loading_imageView);
        mXlv = (XListView) rootView.findViewById(R.id.xlv);
        mXlv.setPullRefreshHeaderBackgroundColor(0);
		mXlv.setPullRefreshEnable(true);
		mXlv.setPullLoadEnable(true);
		mXlv.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				page = 1;
				requestData();
			}

			@Override
			public void onLoadMore() {
				page++;
				requestData();
			}
		});
		mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MobclickAgent.onEvent(activity, "SelectText");
				// Positions count header views, so they are subtracted; with one header, position
				// 3 maps to itemList index 2, and taps on the header give a negative index that
				// the range check ignores.
				int currentPosition = position - mXlv.getHeaderViewsCount();
				// 去除头部
				if(currentPosition >= 0 && currentPosition < itemList.size()) {
					RewardData temp = itemList.get(currentPosition);
					DetailActivity.showPage(activity, temp.id, false);
				}
			}
		});
    }

    @Override
    protected void initData() {
        mAdapter = new RewardAdapter(activity, itemList);
		mXlv.setAdapter(mAdapter);
    	// The loading panel hides the list until the first reply arrives.
    	showInnerLoading();
    	requestData();
    }

    /*
     * 分页请求打赏排名
     * */
    private void requestData() {
        MyHttpUtils netUtils = new MyHttpUtils();
        // The size of 20 is the threshold the success handler uses to decide whether more pages
        // exist.
        netUtils.addBodyParam("page", "" + page);
        netUtils.addBodyParam("size", "20");
        netUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_RewardRankingUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String result) {
            	// Every successful reply hides the overlays and stops the list indicators before
            	// the result is parsed.
            	hideInnerOtherPage();
            	stop();
                JsonObject json = JsonObject.parse(result);
                RewardRankingData responseData = RewardRankingData.parser(json.getJsonObject("data"));
                // With no parsed data, page 1 shows the empty message, while a later page only
                // turns off load-more and keeps the rows already shown.
                if (responseData == null) {
                    //无数据
                    if (page <= 1) {
                    	showInnerNullContentPage("暂无打赏数据");
                    } else {
                        mXlv.setPullLoadEnable(false);
                    }
                } else {
                	if (responseData.rewardList == null || responseData.rewardList.size() == 0) {
                		//无数据
                        if (page <= 1) {
                        	showInnerNullContentPage("暂无打赏排名");
                        } else {
                            mXlv.setPullLoadEnable(false);
                        }
                	} else {
                		if(responseData.rewardList == null) {
                			responseData.rewardList = new ArrayList<RewardData>();
                		}
    					// A short page is taken as the last one: 13 entries turn off load-more.
    					// Exactly 20 keeps it on, so a final full page leads to one more request,
    					// which comes back empty and turns it off then.
    					if(responseData.rewardList.size() < 20) {
    						MyLog.i("zhl", "responseData.rewardList.size() = " + responseData.rewardList.size());
    						mXlv.setPullLoadEnable(false);
    					} else {
    						mXlv.setPullLoadEnable(true);
    					}
    					// Page 1 replaces the list contents on a refresh, while later pages append
    					// to it.
    					if (page == 1) {
    						data = responseData;
    						//第一页，清空列表
    						itemList.clear();
    					} else {
    						data.rewardList.addAll(responseData.rewardList);
    					}
    					itemList.addAll(responseData.rewardList);
    					mAdapter.notifyDataSetChanged();
                	}
                }
            }

            @Override
            public void fail(int errorNo, String strMsg) {
            	// Rolling back lets the next load-more ask for the same page again: if page 3
            	// fails, page becomes 2, and the next load-more requests 3. The error panel
            	// replaces the list even when rows are already loaded.
            	if (page > 1) 
            		page--;
            	showInnerNullContentPage(strMsg);
            	stop();
            }
        });
    }

    private void showInnerNullContentPage(String error_msg){
        hideInnerOtherPage();
        mXlv.setVisibility(View.GONE);
        inner_loading_layout.setVisibility(View.GONE);
        inner_load_error_layout.setVisibility(View.VISIBLE);

        // An empty message falls back to the network-error text.
        inner_error_loading_text.setText(TextUtils.isEmpty(error_msg)?"网络异常":error_msg);
        // Tapping the error view reloads the list from the first page.
        inner_load_error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                refreshInnerList();
            }
        });
    }

    /**
     * Used by the error panel: it starts again from page 1 behind the loading panel.
     */
    private void refreshInnerList(){
        page = 1;
        showInnerLoading();
        requestData();
    }

    /**
     * Makes the list visible again and hides both overlay panels.
     */
    private void hideInnerOtherPage(){
    	mXlv.setVisibility(View.VISIBLE);
        stopInnerLoadingAnim();
        inner_loading_layout.setVisibility(View.GONE);
        inner_load_error_layout.setVisibility(View.GONE);
    }

    /**
     * Any running animation is stopped first. The image view and its background drawable are
     * looked up only when the cached fields are null, then reused on later calls.
     */
    private void startInnerLoadingAnim(){
        stopInnerLoadingAnim();
        if (inner_loading_imageView==null)
            inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.lesson_loading_imageView);
        if (inner_loading_animation_drawable==null)
            inner_loading_animation_drawable = (AnimationDrawable) inner_loading_imageView.getBackground();
        if(!inner_loading_animation_drawable.isRunning())
            inner_loading_animation_drawable.start();
    }

    /**
     * Safe to call before the drawable has been resolved, because of the null check.
     */
    private void stopInnerLoadingAnim(){
        if(inner_loading_animation_drawable!=null && inner_loading_animation_drawable.isRunning())
            inner_loading_animation_drawable.stop();
    }

    private void showInnerLoading(){
        mXlv.setVisibility(View.GONE);
        inner_loading_layout.setVisibility(View.VISIBLE);
        inner_load_error_layout.setVisibility(View.GONE);
        startInnerLoadingAnim();
    }
    
    /**
     * Ends both indicators, since the request does not record whether a refresh or a load-more
     * started it.
     */
    private void stop() {
		mXlv.stopLoadMore();
		mXlv.stopRefresh();
	}
}
