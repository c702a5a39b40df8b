/*
 * Shows a paged list of one user's reading and recitation works and lets the viewer open or
 * publish an item. Pull-to-refresh resets pageIndex to 1 and load-more increments it; both call
 * requestListData, which POSTs the page (20 rows) and either replaces or appends the adapter's
 * rows. pageIndex is shared by the refresh listener, the network callbacks, the empty-page retry
 * and the event handler, and failures roll it back. Publishing an item removes it from the list
 * and posts a ReadingRefreshEvent, which this fragment hears only between onStart and onStop. When
 * heard, it reloads instances whose isSecrecy does not parse as true.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.DetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.MyReadingAndReciteAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.MyReadingAndReciteBean;
import com.fenvatix.patiread.event.ReadingRefreshEvent;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MyReadingAndReciteFragment extends BaseFragment {

    private static final String TAG = "MyReadingAndReciteFragment";

    /**
     * Kept as the raw argument text and read two ways: requestListData compares it with "false"
     * exactly, while the adapter and event handler use Boolean.parseBoolean; a null value
     * therefore sends isRead "2" yet parses as false.
     */
    private String isSecrecy;
    private String userId;
    private View rootView;
    private SmartRefreshLayout refreshLayout;
    private MyReadingAndReciteAdapter adapter;
    private MyReadingAndReciteBean bean;
    private Gson gson = new Gson();
    /**
     * Captures the MyReadingAndReciteBean type so Gson can deserialize the response's "data"
     * string into it.
     */
    private Type type = new TypeToken<MyReadingAndReciteBean>() {
    }.getType();
    /**
     * 1-based page number sent as pageNum; set to 1 by refresh, incremented by load-more and
     * decremented on failures.
     */
    private int pageIndex = 1;
    /**
     * Recorded from setUserVisibleHint and passed to ShowMsg when a list request fails.
     */
    private boolean mIsVisibleToUser;

    /**
     * param1 becomes isSecrecy and param2 becomes userId, both read back in onCreate.
     */
    public static MyReadingAndReciteFragment newInstance(String param1, String param2) {
        MyReadingAndReciteFragment fragment = new MyReadingAndReciteFragment();
        Bundle args = new Bundle();
        args.putString("isSecrecy", param1);
        args.putString("userId", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isSecrecy = getArguments().getString("isSecrecy");
            userId = getArguments().getString("userId");
        }
        MyLog.d(TAG, "isSecrecy = " + isSecrecy + ",userId = " + userId);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts only until onStop, so ReadingRefreshEvents posted while the fragment
        // is stopped are not delivered to it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated against BaseFragment's content group without attaching, then handed to
        // setContentView.
        rootView = mInflater.inflate(R.layout.fragment_my_reading_and_recite, getContentGroup(), false);
        setContentView(rootView);
        // initViews must run first because initData and initEvent use the refreshLayout and
        // adapter it assigns.
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        refreshLayout = rootView.findViewById(R.id.fm_rar_refresh_layout);

        RecyclerView recyclerView = rootView.findViewById(R.id.fm_rar_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .colorResId(R.color.line_color_3)
                    .margin(AppTools.dip2px(getActivity(), 0))
                    .build());
        }

        // parseBoolean yields true only for "true" (any case); any other value, including null,
        // gives false.
        adapter = new MyReadingAndReciteAdapter(new ArrayList<>(), Boolean.parseBoolean(isSecrecy));
        recyclerView.setAdapter(adapter);
    }

    private void initEvent() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // The page is advanced before the request; if it fails, the callbacks roll it back
                // so the next load-more asks for the same page again.
                pageIndex++;
                requestListData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestListData();
            }
        });

        adapter.setOnItemClickListener((adapter, view, position) -> {
            // The lambda's own adapter parameter shadows the field, so this.adapter is used to
            // reach the row data.
            String id = this.adapter.getData().get(position).getId();
            DetailActivity.showPage(MyReadingAndReciteFragment.this.getActivity(), id, false);
        });
        adapter.setOnItemChildClickListener((adapter, view, position) -> publish(MyReadingAndReciteFragment.this.adapter.getData().get(position).getId(), position));
    }

    @Override
    protected void initData() {
        showLoading();
        // autoRefresh ends up in onRefresh, which resets pageIndex to 1 before requesting.
        refreshLayout.autoRefresh();
    }

    private void requestListData() {
        // isRead becomes "1" only when isSecrecy is exactly "false"; every other value, null
        // included, sends "2".
        String isRead = "2";
        if (TextUtils.equals("false", isSecrecy)) {
            isRead = "1";
        }

        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("queryUserId", userId);
        myHttpUtils.addBodyParam("isRead", isRead);
        myHttpUtils.addBodyParam("pageNum", String.valueOf(pageIndex));
        myHttpUtils.addBodyParam("pageSize", "20");
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getUserReadListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                // Both animations are finished because the same callback serves refresh and
                // load-more.
                hideOtherPage();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                String noResultsDesc;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // The "data" field is read as a string and parsed again by Gson into the bean.
                    String data = jsonObject.getString("data");
                    MyReadingAndReciteFragment.this.bean = gson.fromJson(data, type);

                    noResultsDesc = bean.getNoResultsDesc();
                    // An empty description from the server is replaced by a local message chosen
                    // by whether userId is the logged-in user and by isSecrecy.
                    if (TextUtils.isEmpty(noResultsDesc)) {
                        if (TextUtils.equals(userId, MyappInfo.get_LoginInfoData().get_userId())) {
                            if (TextUtils.equals("false", isSecrecy)) {
                                noResultsDesc = "您还没有朗读和背诵作品，赶快去朗读/背诵吧！";
                            } else {
                                noResultsDesc = "您当前没有未发布的作品~";
                            }
                        } else {
                            noResultsDesc = "他还没有朗读和背诵作品~";
                        }
                    }

                    // Page 1 replaces the adapter's rows; later pages append to them.
                    if (pageIndex == 1) {
                        if (bean == null || bean.getReadList() == null || bean.getReadList().size() == 0) {
                            showNullContentPage(noResultsDesc);
                            // An empty first page leaves pageIndex at 0, so a following load-more
                            // requests page 1 again.
                            pageIndex--;
                            return;
                        }

                        List<MyReadingAndReciteBean.ReadListBean> readList = MyReadingAndReciteFragment.this.bean.getReadList();
                        adapter.setNewData(readList);
                    } else {
                        if (bean == null || bean.getReadList() == null || bean.getReadList().size() == 0) {
                            MToast.toast(getContext(), noResultsDesc);
                            return;
                        }

                        List<MyReadingAndReciteBean.ReadListBean> readList = MyReadingAndReciteFragment.this.bean.getReadList();
                        adapter.addData(readList);
                    }
                } catch (Exception e) {
                    // bean keeps whatever was last assigned, possibly an earlier response, so the
                    // messages below depend on that earlier content when parsing failed before
                    // assignment.
                    e.printStackTrace();

                    if (pageIndex > 1) {
                        pageIndex--;
                    }

                    if (pageIndex == 1) {
                        if (bean == null || bean.getReadList() == null || bean.getReadList().size() == 0) {
                            showNullContentPage("数据异常，请稍候再试！");
                            pageIndex--;
                            return;
                        }
                    } else {
                        if (bean == null || bean.getReadList() == null || bean.getReadList().size() == 0) {
                            MToast.toast(getContext(), "数据异常，请稍候再试！");
                            return;
                        }
                    }
                }

            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 param1 = " + isSecrecy + ",code = " + code + ",message = " + message);
                // Example: a load-more to page 3 that fails sets pageIndex back to 2, so the next
                // load-more retries page 3.
                if (pageIndex > 1) {
                    pageIndex--;
                }

                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();

                // Any failure, including a load-more, shows the empty-content page with the server
                // message.
                showNullContentPage(message);
                ShowMsg.show(getActivity(), message, mIsVisibleToUser);
            }
        });
    }

    /**
     * 发布
     *
     * @param id
     * @param position
     */
    private void publish(String id, int position) {
        // The item is captured at click time and its index looked up again on success, because the
        // list may change while the request is running.
        final MyReadingAndReciteBean.ReadListBean item = adapter.getData().get(position);
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("readinfoId", id);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.publishRead(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject dataObject = jsonObject.getJSONObject("data");
                    String result = dataObject.getString("result");
                    // Only a result of "1" counts as published; any other value shows the failure
                    // message.
                    if (TextUtils.equals("1", result)) {
                        int index = adapter.getData().indexOf(item);
                        if (index >= 0) {
                            adapter.remove(index);
                        }

                        // Fragment instances that are started and whose isSecrecy does not parse
                        // as true reload from page 1 on this event, this one included.
                        EventBus.getDefault().post(new ReadingRefreshEvent(0));

                        ShowMsg.show(getActivity(), "发布成功！");
                    } else {
                        ShowMsg.show(getActivity(), "发布失败，请稍候再试！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "发布失败 code = " + code + ",message = " + message);
                ShowMsg.show(getActivity(), "发布失败，请稍候再试！");
            }
        });
    }

    private void showNullContentPage(String message) {
        hideOtherPage();
        // The retry action on the empty page resets to page 1 and repeats the initial loading
        // sequence.
        showNullContentPage(new BaseFragment.onRefreshContentListener() {
            @Override
            public void onRefresh() {
                pageIndex = 1;
                initData();
            }
        }, message);
    }

    /**
     * Delivered on the main thread, so the refresh layout can be driven directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadingRefreshEvent(ReadingRefreshEvent event) {
        boolean isSecrecyGrade = false;
        try {
            isSecrecyGrade = Boolean.parseBoolean(isSecrecy);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Instances whose isSecrecy parses as true ignore the event.
        if (!isSecrecyGrade) {
            pageIndex = 1;
            refreshLayout.autoRefresh();
        }
    }
}
