/*
 * Shows a paged list of one user's feed posts, requested with type "1", and opens a detail screen
 * when a post is tapped. The user id arrives through newInstance arguments, and onActivityCreated
 * inflates the layout before running initViews, initData and initEvent. Each refresh or load-more
 * goes through requestTopicListData, which posts pageNum, a page size of 20 and queryUserId,
 * parses the response's "data" with Gson, and either replaces or appends the rows. On page 1,
 * empty and error states are shown through the adapter's empty view, whose text errorTextView
 * rewrites; tapping that view starts a refresh.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvatix.patiread.FeedDetailActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.NewPaTiLoopAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.NewPaTiLoopBean;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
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

import org.json.JSONObject;

public class NewPaTiLoopFragment extends BaseFragment {
    private static final String TAG = "NewPaTiLoopFragment";
    private static final String USER_ID = "userId";
    private String userId;
    /**
     * One-based page number sent as pageNum. It is reset to 1 on refresh, raised before load-more,
     * and lowered again after a load-more that brings nothing or fails.
     */
    private int pageIndex = 1;

    private SmartRefreshLayout refreshLayout;
    private NewPaTiLoopAdapter adapter;
    private View emptyView;
    private TextView errorTextView;

    private View rootView;
    private Gson gson = new Gson();
    /**
     * Full generic type handed to gson.fromJson, so the "data" string is turned into a
     * NewPaTiLoopBean with its feed list.
     */
    private Type type = new TypeToken<NewPaTiLoopBean>() {
    }.getType();
    /**
     * Holds the last parsed response and is overwritten on every successful request.
     */
    private NewPaTiLoopBean bean;

    public static NewPaTiLoopFragment newInstance(String userId) {
        NewPaTiLoopFragment fragment = new NewPaTiLoopFragment();
        Bundle bundle = new Bundle();
        bundle.putString(USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            userId = getArguments().getString(USER_ID);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = mInflater.inflate(R.layout.fragment_new_pa_ti_loop, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        refreshLayout = rootView.findViewById(R.id.npt_refresh_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.npt_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NewPaTiLoopAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);
        if (getActivity() != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .colorResId(R.color.line_color_9)
                    .build());
        }
        // Inflated against the RecyclerView's parent for layout parameters but not attached; it is
        // registered as the adapter's empty view below.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.load_error2, (ViewGroup) recyclerView.getParent(), false);
        ConstraintLayout rootLayout = emptyView.findViewById(R.id.error_root_layout2);
        rootLayout.setBackgroundColor(getResources().getColor(R.color.main_tabloid_bg_color));
        errorTextView = emptyView.findViewById(R.id.error_loading_text);
        // Initial text only; requestTopicListData overwrites it with the outcome of each
        // first-page load.
        errorTextView.setText("暂无记录！");
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        refreshLayout.autoRefresh();
    }

    private void initEvent() {
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                pageIndex++;
                requestTopicListData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestTopicListData();
            }
        });
        // Tapping the empty view retries by starting a fresh refresh from page 1.
        emptyView.setOnClickListener(v -> {
            refreshLayout.autoRefresh();
        });
        // The post id is read from the adapter's current data at the tapped position, and nothing
        // opens when no activity is attached.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            if (getActivity() != null) {
                String id = this.adapter.getData().get(position).getId();
                FeedDetailActivity.Companion.start(getActivity(), id);
            }
        });
    }

    /* 获取用户拍题圈列表 */
    private void requestTopicListData() {
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("pageNum", String.valueOf(pageIndex));
        utils.addBodyParam("pageSize", "20");
        utils.addBodyParam("queryUserId", userId);
        utils.addBodyParam("type", "1");
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getUserFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    JSONObject object = new JSONObject(json);
                    // json is reused to hold the "data" sub-object as a string; a missing key
                    // throws into the catch.
                    json = object.getString("data");
                    bean = gson.fromJson(json, type);
                    if (bean != null && bean.getFeedList() != null && bean.getFeedList().size() > 0) {
                        List<NewPaTiLoopBean.FeedListBean> list = bean.getFeedList();
                        if (pageIndex == 1) {
                            adapter.setNewData(list);
                        } else {
                            adapter.addData(list);
                        }
                    } else {
                        // Clearing the rows on page 1 lets the empty view show "暂无记录！"; on later
                        // pages the loaded rows stay and a message is shown.
                        if(pageIndex == 1){
                            errorTextView.setText("暂无记录！");
                            adapter.setNewData(new ArrayList<>());
                        }else{
                            ShowMsg.show(getActivity(), "暂无更多数据！");
                        }
                        // Example: an empty page 2 sets pageIndex back to 1, so the next load-more
                        // asks for page 2 again.
                        if(pageIndex > 1) pageIndex--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // A parse failure on page 1 empties the list and shows "数据异常！" in the empty
                    // view; on later pages it only shows a message.
                    if (pageIndex == 1) {
                        errorTextView.setText("数据异常！");
                        adapter.setNewData(new ArrayList<>());
                    } else {
                        ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                    }
                    if (pageIndex > 1) pageIndex--;
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageIndex == 1) {
                    // The server message is shown as it arrives, in the empty view on page 1 or as
                    // a message on later pages.
                    errorTextView.setText(message);
                    adapter.setNewData(new ArrayList<>());
                } else {
                    ShowMsg.show(getActivity(), message);
                }
                if (pageIndex > 1) pageIndex--;
            }
        });
    }
}
