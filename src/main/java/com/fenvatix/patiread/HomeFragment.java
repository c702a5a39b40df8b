/*
 * Shows one tab of the home feed: a paged list of reading items for one `type`, with a banner of
 * ad images as a list header. Lifecycle order matters: `onActivityCreated` inflates the layout,
 * `initViews` wires the list, and `initData` attaches the adapter, registers the refresh receiver
 * and asks for page 1. Pull-to-refresh, load-more, the empty-page retry and the `ACTION_REFRESH`
 * broadcast all set `mIndex` and call `requestData`. Its callback replaces or extends `data` and
 * `itemList` and rebuilds the banner. The fields `mIndex`, `itemList` (the adapter's backing
 * list), `data` (read by banner clicks) and `networkImages` are shared across these paths.
 */
package com.fenvatix.patiread;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.fenvatix.patiread.adapter.HomeFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment2;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.SquareReadListData;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator;
import com.fenvatix.patiread.view.banner.holder.NetworkImageHolderView;
import com.fenvatix.patiread.view.banner.listener.OnItemClickListener;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 首页列表 Fragment，按 type 分页加载朗读列表，并显示顶部 Banner
 */
public class HomeFragment extends BaseFragment2 {
    public static final String TAG = HomeFragment.class.getName();
    /**
     * Broadcast action sent by LoginActivity after a successful login; `RefreshReceiver` reloads
     * page 1 when it arrives.
     */
    public final static String ACTION_REFRESH = "action_refresh";
    private HomeActivity activity;
    
    private View rootView;
    
    private XListView mXlv;
    /**
     * Replaced on each page-1 success and extended on later pages, so it needs a page-1 success
     * before any load-more result can be appended.
     */
    private SquareReadListData data;        // 主数据，readList 和 adObject.contentList
    private SquareReadListData responseData;  // 请求下来的临时数据
    private HomeFragmentAdapter mAdapter;
    
    /**
     * Backing list handed to `HomeFragmentAdapter`; list click positions map onto it after
     * subtracting the header count.
     */
    private ArrayList<ReadInfoBaseData> itemList = new ArrayList<ReadInfoBaseData>();
    /**
     * 1-based page number sent as `pageNum`; load-more raises it before the request and a failed
     * load-more lowers it again.
     */
    private int mIndex = 1;
    /**
     * Sent as the request's `type` parameter; the value "follow" needs a logged-in user.
     */
    private String type;
    
    /**
     * Banner image URLs, refilled from the page-1 ad object in the same order as
     * `data.adObject.contentList`, so a banner position indexes both.
     */
    private List<String> networkImages = new ArrayList<String>();
    /**
     * Current banner header; `addBanner` removes it before adding a new one, so at most one banner
     * header is on the list.
     */
    private ConvenientBanner<String> banner = null;
    
    public static HomeFragment newInstance(String type) {
        HomeFragment fragment = new HomeFragment();
        Bundle b = new Bundle();
        b.putString("type", type);
        fragment.setArguments(b);
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (HomeActivity) this.getActivity();
        Bundle b = getArguments();
        if (b != null) {
            // A missing or empty "type" argument falls back to "new", while a fragment with no
            // arguments at all falls back to "hot".
            type = TextUtils.isEmpty(b.getString("type")) ? "new" : b.getString("type");
        } else {
            type = "hot";
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated without attaching, then placed by `setContentView` into the base class's
        // content area.
        rootView = mInflater.inflate(R.layout.home_fragment_layout, this.getContentGroup(), false);
        this.setContentView(rootView);
        // Must run before `initData`, which sets the adapter on the `mXlv` found here.
        initViews();
        initData();
    }
    
    @Override
    protected void initViews() {
        hideTitle();
        mXlv = (XListView) rootView.findViewById(R.id.xlv);
        // A blank 60dp footer leaves empty space below the last row.
        View footView = new View(getActivity());
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AppTools.dip2px(getActivity(), 60.0F));
        footView.setLayoutParams(params);
        mXlv.addFooterView(footView);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                mIndex = 1;
                requestData();
            }
            
            @Override
            public void onLoadMore() {
                // A failed load-more decrements this again, so the next pull asks for the same
                // page.
                mIndex++;
                requestData();
            }
        });
        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts header views such as the banner, so the header count is
                // subtracted, and clicks on headers or the footer fall outside the range and are
                // ignored. For example, with 2 headers, position 2 opens `itemList[0]`.
                if (position - mXlv.getHeaderViewsCount() >= 0 && position - mXlv.getHeaderViewsCount() <= itemList.size() - 1) {
                    int i = position - mXlv.getHeaderViewsCount();
                    DetailActivity.showPage(activity, itemList.get(i).id, false);
                }
            }
        });
    }
    
    @Override
    protected void initData() {
        mAdapter = new HomeFragmentAdapter(getActivity(), itemList);
        mXlv.setAdapter(mAdapter);
        // The receiver registered here is unregistered in `onDestroy`.
        register();
        
        // On the "follow" tab while logged out, no request is made yet; the empty page's retry
        // still requests data.
        if (!AppTools.isLogin() && TextUtils.equals(type, "follow")) {
            showNullContentPage(new BaseFragment2.onRefreshContentListener() {
                @Override
                public void onRefresh() {
                    showLoading();
                    requestData();
                }
            }, "用户没有登录！");
        } else {
            showLoading();
            requestData();
        }
        
    }
    
    /**
     * Posts `type`, `mIndex` and a fixed page size of 20, then merges the result in the callback.
     */
    private void requestData() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("type", type);
        http.addBodyParam("pageNum", mIndex + "");
        http.addBodyParam("pageSize", "20");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_SquareReadList(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                MyLog.i(TAG, result);
                hideOtherPage();
                JsonObject object = JsonObject.parse(result);
                // A null parse result or an empty `readList` goes to the no-content branch below.
                responseData = SquareReadListData.parser(object.getJsonObject("data"));
                
                // 成功  & 有数据
                if (responseData != null && responseData.readList != null && responseData.readList.size() != 0) {
                    // 更新提示信息
                    if (responseData.tipsMessage != null) {
                        activity.initTips(responseData.tipsMessage);
                    }
                    
                    // 显示  new  - 圆点
                    if (responseData.showNewMessage != null && responseData.showNewMessage.equals("1")) {
                        activity.setAwokeVisbilty();
                    }
                    
                    // Banner
                    if (mIndex == 1 && responseData.adObject != null) {
                        // The banner is rebuilt only for page 1 with an ad object; clearing first
                        // drops the previous banner's images.
                        networkImages.clear();
                        for (adObjectList.AdDataItem item : responseData.adObject.contentList) {
                            networkImages.add(item.content);
                        }
                        addBanner();
                    }
                    if (responseData.readList == null) {
                        responseData.readList = new ArrayList<ReadInfoBaseData>();
                    }
                    // A page shorter than 20 is taken as the last one and disables pulling for
                    // more. A full page of 20 keeps it enabled, and an empty next page then turns
                    // it off in the else branch.
                    if (responseData.readList.size() < 20) {
                        MyLog.i("zhl", "responseData.readList.size() = " + responseData.readList.size());
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }
                    
                    if (mIndex == 1) {
                        // Without a new ad object the earlier banner stays, so keep its items.
                        if (responseData.adObject == null && data != null) {
                            responseData.adObject = data.adObject;
                        }
                        // Page 1 replaces `data` and clears `itemList`, so refreshed content does
                        // not pile onto the old list.
                        data = responseData;
                        itemList.clear();
                    } else {
                        data.readList.addAll(responseData.readList);
                    }
                    itemList.addAll(responseData.readList);
                    // The adapter reads `itemList` directly, so it is told only after that list
                    // changed.
                    mAdapter.notifyDataSetChanged();
                    hideOtherPage();
                    // Ends both the refresh and the load-more indicators, whichever one started
                    // this request.
                    stop();
                } else {
                    // 无内容
                    if (mIndex <= 1) {
                        // Only page 1 with no items shows the empty page, using the server's
                        // `noResultsDesc` or the default text. Later pages just stop offering
                        // load-more.
                        showNullContentPage(responseData == null || TextUtils.isEmpty(responseData.noResultsDesc) ? "暂无数据" : responseData.noResultsDesc);
                    } else {
                        mXlv.setPullLoadEnable(false);
                    }
                }
                
            }
            
            @Override
            public void fail(int code, String message) {
                hideOtherPage();
                // Undoing the increment keeps the loaded list and lets the next load-more retry
                // the same page.
                if (mIndex > 1) {
                    mIndex--;
                    MToast.toast(activity, "加载失败啦，请重试~");
                } else {
                    // A failed first page shows the empty page with the server message and a
                    // retry.
                    showNullContentPage(message);
                }
                stop();
            }
        });
    }
    
    /**
     * Wraps the base empty page with a retry that goes through `refresh`.
     */
    private void showNullContentPage(String message) {
        hideOtherPage();
        showNullContentPage(new BaseFragment2.onRefreshContentListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        }, message);
    }
    
    private void refresh() {
        // The loading page appears only when the list is empty, so a refresh over existing content
        // keeps the list visible.
        if (itemList.size() <= 0) showLoading();
        mIndex = 1;
        requestData();
    }
    
    private void addBanner() {
        if (banner != null) mXlv.removeHeaderView(banner);
        banner = new ConvenientBanner<String>(activity);
        // Height is the screen width times 240/640. For example, 1080 pixels wide gives 405 high.
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(screenWidth, screenWidth * 240 / 640);
        banner.setLayoutParams(params);
        banner.setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused}).
                setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                                            @Override
                                            public void onItemClick(int position) {
                                                // `position` indexes `contentList`, which is in the
                                                // same order as `networkImages`.
                                                adObjectList.AdDataItem item = data.adObject.contentList.get(position);
                                                // 点击后按 action 跳转
                                                String url = item.action;
                                                if (url.startsWith("appTarget://") || url.startsWith("apptarget://")) {
                                                    url = url.substring(12).trim();
                                                    // 启动  H5
                                                    if (url.indexOf("/") > 0
                                                            && (url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))
                                                            && item.shareInfo != null && !TextUtils.isEmpty(item.shareInfo.click_url)) {
                                                        url = URLDecoder.decode(url);
                                                        H5Activity.showH5(activity, item.shareInfo, "", url, "详情", "", false);
                                                    } else {
                                                        // The fallback is given the untouched `item.action`,
                                                        // prefix included.
                                                        ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action);
                                                    }
                                                } else {
                                                    ParserActivityAction.gotoHrefLinkAction(getActivity(), item.action);
                                                }
                                            }
                                        }
                );
        // One `NetworkImageHolderView` is created per banner page for the URLs in `networkImages`.
        banner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
            @Override
            public NetworkImageHolderView createHolder() {
                return new NetworkImageHolderView();
            }
        }, networkImages);
        // Added as a header, the banner shifts list positions, which the item-click listener
        // accounts for.
        mXlv.addHeaderView(banner);
    }
    
    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }
    
    
    private RefreshReceiver mReceiver;
    
    /**
     * Registers on the hosting activity; `onDestroy` unregisters it from that same activity.
     */
    public void register() {
        mReceiver = new RefreshReceiver();
        IntentFilter filter = new IntentFilter(ACTION_REFRESH);
        getActivity().registerReceiver(mReceiver, filter);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
    }
    
    class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 without showing the loading page.
            mIndex = 1;
            requestData();
        }
    }
    
    
}
