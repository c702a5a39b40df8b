/*
 * Shows a paged list of users who follow either the signed-in user or another user, and lets the
 * viewer follow or unfollow each listed user from their row. newInstance stores isMe and userId as
 * arguments, onCreate reads them back, and onActivityCreated inflates the layout, then runs
 * initViews, initData and initEvent in that order. Each pull-to-refresh or load-more goes through
 * requestFansData, which posts the current pageIndex with a page size of 20 and either replaces or
 * appends the adapter data. After a load-more that brings no rows or fails, pageIndex is stepped
 * back. Follow and unfollow calls change the is_follow flag of one row in place once the server
 * confirms.
 */
package com.fenvatix.patiread.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReaderMainActivity;
import com.fenvatix.patiread.adapter.NewMyFansAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.Follow;
import com.fenvatix.patiread.data.UserBaseData;
import com.fenvatix.patiread.data.UserBaseListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Describe：粉丝fragment
 */
public class NewMyFansFragment extends BaseFragment {
    private String userId;
    /**
     * Chooses the endpoint in requestFansData and is passed to the adapter. If arguments exist but
     * lack the key, onCreate sets it to true; with no arguments at all it keeps the field default,
     * false.
     */
    private boolean isMe;
    /**
     * One-based page number sent as pageNum. A refresh resets it to 1, a load-more raises it
     * first, and an empty or failed load-more lowers it again, so it points at the last page that
     * delivered rows.
     */
    private int pageIndex = 1;

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewMyFansAdapter adapter;

    private View rootView;

    /**
     * Passing the values through setArguments rather than a constructor lets onCreate read them
     * back from the Bundle.
     */
    public static NewMyFansFragment newInstance(boolean isMe, String userId) {
        NewMyFansFragment fragment = new NewMyFansFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isMe", isMe);
        bundle.putString("userId", userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            isMe = getArguments().getBoolean("isMe", true);
            userId = getArguments().getString("userId");
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated without attaching to the content group; setContentView is what puts it on
        // screen, and initViews looks up its children through rootView.
        rootView = mInflater.inflate(R.layout.fragment_new_my_fans, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();
        refreshLayout = rootView.findViewById(R.id.nmf_refresh_layout);
        recyclerView = rootView.findViewById(R.id.nmf_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The divider is added only when an activity is available; its margin is 1dp converted to
        // pixels.
        if (getActivity() != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .colorResId(R.color.line_color_3)
                    .margin(AppTools.dip2px(getActivity(), 1f))
                    .build());
        }
        // The adapter starts with an empty list, and isMe is passed to it as well.
        adapter = new NewMyFansAdapter(getActivity(), new ArrayList<>(), isMe);
        recyclerView.setAdapter(adapter);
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
                requestFansData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestFansData();
            }
        });
        // The lambda's own adapter parameter shadows the field, so the row is read through
        // this.adapter; position indexes the adapter's current data.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            String id = this.adapter.getData().get(position).id;
            switch (view.getId()) {
                case R.id.item_nmf_head_image_view:
                    ReaderMainActivity.Companion.start(getActivity(), id);
                    break;
                case R.id.item_nmf_click_attention_view:
                    String is_follow = this.adapter.getData().get(position).is_follow;
                    // A row whose is_follow is "1" triggers an unfollow and one with "2" triggers
                    // a follow. An empty value, or any other value, does nothing.
                    if (TextUtils.isEmpty(is_follow)) return;
                    switch (is_follow) {
                        case "1":
                            cancelAttention(id, position);
                            break;
                        case "2":
                            addAttention(id, position);
                            break;
                    }
                    break;
            }
        });
    }

    /* 获取粉丝列表 */
    private void requestFansData() {
        // The full-screen loading page appears only while the list is empty; on a list that
        // already has rows, the refresh header is the only progress shown.
        if (adapter.getData() == null || adapter.getData().size() == 0) showLoading();
        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("pageNum", String.valueOf(pageIndex));
        utils.addBodyParam("pageSize", "20");
        String url;
        if (isMe) {
            url = RequstManagerWrapper.get_MyFansList();
        } else {
            url = RequstManagerWrapper.get_UserFansList();
            utils.addBodyParam("queryUserId", userId);
        }
        utils.send(HttpRequest.HttpMethod.POST, url, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                // Both finish calls run whichever gesture started the request, so neither the
                // refresh header nor the load-more footer stays spinning.
                hideOtherPage();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    // Parses only the response's "data" object; a malformed body throws into the
                    // catch below.
                    UserBaseListData data = UserBaseListData.parser(JsonObject.parse(json).getJsonObject("data"));
                    // Text supplied by the server is preferred, and a fixed message is used when
                    // it is missing or empty.
                    final String noResultsDesc;
                    if (data != null && !TextUtils.isEmpty(data.noResultsDesc)) {
                        noResultsDesc = data.noResultsDesc;
                    } else {
                        noResultsDesc = "暂无更多数据！";
                    }
                    if (data != null && data.userList != null && data.userList.size() > 0) {
                        ArrayList<UserBaseData> list = data.userList;
                        // Page 1 replaces the rows and any later page appends to them.
                        if (pageIndex == 1) adapter.setNewData(list);
                        else adapter.addData(list);
                    } else {
                        // An empty first page clears the list and shows the empty page, whose
                        // retry starts a new refresh; an empty later page keeps the rows and only
                        // shows a toast.
                        if (pageIndex == 1) {
                            adapter.setNewData(new ArrayList<>());
                            showNullContentPage(new onRefreshContentListener() {
                                @Override
                                public void onRefresh() {
                                    refreshLayout.autoRefresh();
                                }
                            }, noResultsDesc);
                        } else {
                            MToast.toast(getActivity(), noResultsDesc);
                        }
                        // Example: a load-more that asks for page 3 and gets no users sets
                        // pageIndex back to 2, so the next load-more asks for page 3 again.
                        if (pageIndex > 1) pageIndex--;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageIndex > 1) pageIndex--;
                    // If rows are already shown they are kept and a toast is shown; otherwise the
                    // empty page with a retry action replaces the list.
                    if (adapter.getData() != null && adapter.getData().size() != 0) {
                        MToast.toast(getActivity(), "数据异常，请稍候再试！");
                    } else {
                        showNullContentPage(new onRefreshContentListener() {
                            @Override
                            public void onRefresh() {
                                refreshLayout.autoRefresh();
                            }
                        }, "数据异常，请稍候再试！");
                    }
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                hideOtherPage();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                if (adapter.getData() != null && adapter.getData().size() != 0) {
                    MToast.toast(getActivity(), TextUtils.isEmpty(message) ? "网络请求失败，请稍候再试！" : message);
                } else {
                    showNullContentPage(new onRefreshContentListener() {
                        @Override
                        public void onRefresh() {
                            refreshLayout.autoRefresh();
                        }
                    }, TextUtils.isEmpty(message) ? "网络请求失败，请稍候再试！" : message);
                }
                if (pageIndex > 1) pageIndex--;
                // After the message is shown and the page index is restored, code 512 finishes the
                // hosting activity.
                if (code == 512) {
                    if (getActivity() != null) getActivity().finish();
                }
            }
        });
    }

    /* 添加关注 */
    private void addAttention(String beFollowUserId, int position) {
        // Only a result of "1" updates the row; other non-empty results change nothing and show
        // nothing. A missing "data" or "result" key throws into the catch.
        Follow.addFollow(beFollowUserId, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    data = data.getJSONObject("data");
                    String result = data.getString("result");
                    if (TextUtils.isEmpty(result)) {
                        ShowMsg.show(getActivity(), "关注失败，请稍候再试！");
                    } else {
                        switch (result) {
                            case "1":
                                // position was captured when the row was clicked, and the row is
                                // redrawn to show the new state.
                                adapter.getData().get(position).is_follow = "1";
                                adapter.notifyItemChanged(position);
                                ShowMsg.show(getActivity(), "关注成功！");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                ShowMsg.show(getActivity(), "网络请求失败，请稍候再试！");
            }
        });
    }

    /* 取消关注 */
    private void cancelAttention(String beFollowUserId, int position) {
        // A result of "0" reports failure and "1" sets the row back to "2" so the button offers
        // follow again; other values do nothing.
        Follow.deleteFollow(beFollowUserId, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                try {
                    JSONObject data = new JSONObject(json);
                    data = data.getJSONObject("data");
                    String result = data.getString("result");
                    if (TextUtils.isEmpty(result)) {
                        ShowMsg.show(getActivity(), "取消关注失败，请稍候再试！");
                    } else {
                        switch (result) {
                            case "0":
                                ShowMsg.show(getActivity(), "取消关注失败，请稍候再试！");
                                break;
                            case "1":
                                adapter.getData().get(position).is_follow = "2";
                                adapter.notifyItemChanged(position);
                                ShowMsg.show(getActivity(), "取消关注成功！");
                                break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "网络请求失败 code = " + code + ",message = " + message);
                ShowMsg.show(getActivity(), "网络请求失败，请稍候再试！");
            }
        });
    }
}
