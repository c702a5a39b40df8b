/*
 * Shows a paged, pull-to-refresh list of one user's feed entries, fetched from the user feed list
 * endpoint and drawn by NewClassDynamicAdapter. newInstance stores the user id in the arguments,
 * and onCreate reads it back. onActivityCreated then inflates the layout, builds the views, starts
 * an automatic refresh and wires the listeners, in that order. Refresh and load-more both call
 * requestTopicListData, which sends pageIndex and writes the result into the adapter: page 1
 * replaces the rows and later pages append. pageIndex is shared state that is advanced before a
 * load-more request and stepped back when that page comes back empty or fails.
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
import com.fenvatix.patiread.adapter.NewClassDynamicAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.NewClassDynamicBean;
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

public class NewClassDynamicFragment extends BaseFragment {

    private static final String TAG = "NewClassDynamicFragment";

    private static final String USER_ID = "userId";

    private SmartRefreshLayout refreshLayout;
    private NewClassDynamicAdapter adapter;
    private View emptyView;
    private TextView errorTextView;

    private View rootView;
    private Gson gson = new Gson();
    /**
     * Captured generic type handed to Gson so that the "data" payload is parsed into a
     * NewClassDynamicBean.
     */
    private Type type = new TypeToken<NewClassDynamicBean>() {
    }.getType();
    private NewClassDynamicBean bean;

    private String userId; // 用户id
    /**
     * 1-based page number sent as pageNum. It is reset to 1 on refresh and incremented on
     * load-more, then decremented again when a later page yields nothing, so the next load-more
     * asks for the same page.
     */
    private int pageIndex = 1;

    /**
     * The user id travels in the fragment arguments so it survives re-creation; onCreate reads it
     * back under the same USER_ID key.
     */
    public static NewClassDynamicFragment newInstance(String userId) {
        NewClassDynamicFragment fragment = new NewClassDynamicFragment();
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
        // rootView must exist before initViews, because every view lookup there goes through it;
        // initData and initEvent in turn use the refreshLayout, adapter and emptyView that
        // initViews creates.
        rootView = mInflater.inflate(R.layout.fragment_new_class_dynamic, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();

        refreshLayout = rootView.findViewById(R.id.ncd_refresh_layout);
        RecyclerView recyclerView = rootView.findViewById(R.id.ncd_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new NewClassDynamicAdapter(new ArrayList<>());
        recyclerView.setAdapter(adapter);

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .colorResId(R.color.line_color_9).build());
        }

        // Inflated with the RecyclerView's parent for layout params but not attached. The adapter
        // shows it as its empty view, and its text is later replaced with the no-data or error
        // message of an empty or failed first page.
        emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.load_error2, (ViewGroup) recyclerView.getParent(), false);
        ConstraintLayout emptyViewParent = emptyView.findViewById(R.id.error_root_layout2);
        emptyViewParent.setBackgroundColor(getResources().getColor(R.color.main_tabloid_bg_color));
        errorTextView = emptyView.findViewById(R.id.error_loading_text);
        errorTextView.setText("暂无记录");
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

        // Tapping the empty or error placeholder starts a new refresh, which goes back to page 1.
        emptyView.setOnClickListener(view -> refreshLayout.autoRefresh());

        adapter.setOnItemClickListener((adapter1, view, position) -> {
            // The id is read from the adapter's current data, so it matches whatever list the last
            // response left there.
            String id = adapter.getData().get(position).getId();
            FeedDetailActivity.Companion.start(getActivity(), id);
        });
    }

    private void requestTopicListData() {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        // Each call builds a fresh request; pageSize is fixed at 20 and queryUserId is the id
        // taken from the arguments.
        myHttpUtils.addBodyParam("pageNum", String.valueOf(pageIndex));
        myHttpUtils.addBodyParam("pageSize", "20");
        myHttpUtils.addBodyParam("queryUserId", userId);
        myHttpUtils.addBodyParam("type", "2");
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getUserFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String content) {
                // Both indicators are finished on every response, because the same handler serves
                // refresh and load-more.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String data = jsonObject.getString("data");
                    bean = gson.fromJson(data, type);
                    // A missing bean, a null feed list or an empty one all count as no data. On
                    // page 1 the list is cleared so the empty view shows its message; on a later
                    // page only a toast appears and the rows already loaded stay. Example: at
                    // pageIndex 3 a load-more sends 4, gets nothing, and pageIndex falls back to
                    // 3.
                    if (bean == null || bean.getFeedList() == null || bean.getFeedList().size() <= 0) {
                        if (pageIndex == 1) {
                            errorTextView.setText("暂无数据！");
                            adapter.setNewData(new ArrayList<>());
                        } else {
                            ShowMsg.show(getActivity(), "暂无更多数据！");
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        return;
                    }
                    List<NewClassDynamicBean.FeedListBean> feedList = bean.getFeedList();
                    if (pageIndex == 1) {
                        adapter.setNewData(feedList);
                    } else {
                        adapter.addData(feedList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageIndex == 1) {
                        errorTextView.setText("数据异常！");
                        adapter.setNewData(new ArrayList<>());
                    } else {
                        ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                    }
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                }
            }

            @Override
            public void fail(int error, String msg) {
                // On network failure the server message goes into the empty view for page 1 or
                // into a toast for later pages, and pageIndex is rolled back the same way.
                MyLog.e(TAG, "网络请求失败 code = " + error + ",message = " + msg);
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (pageIndex == 1) {
                    errorTextView.setText(msg);
                    adapter.setNewData(new ArrayList<>());
                } else {
                    ShowMsg.show(getActivity(), msg);
                }
                if (pageIndex > 1) {
                    pageIndex--;
                }
            }
        });
    }
}
