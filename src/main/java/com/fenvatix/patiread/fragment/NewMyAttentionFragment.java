/*
 * Shows a paged, pull-to-refresh list of followed users, either the current user's own list or
 * another user's, and lets each row be unfollowed or followed again. newInstance stores isMe and
 * the user id in the arguments, and onActivityCreated inflates the layout, builds the list, starts
 * an automatic refresh and wires the listeners. requestAttentionData picks the endpoint from isMe
 * and fills NewMyAttentionAdapter page by page. It uses pageIndex as shared paging state, rolled
 * back when a later page is empty or fails. Row taps open the user's main page, and the follow
 * button sends a follow or unfollow request whose result updates or removes that row.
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
import com.fenvatix.patiread.adapter.NewMyAttentionAdapter;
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
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewMyAttentionFragment extends BaseFragment {

    private static final String TAG = "NewMyAttentionFragment";

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private NewMyAttentionAdapter adapter;

    /**
     * When true, the own-list endpoint is used; the flag is also given to the adapter when it is
     * built.
     */
    private boolean isMe; // 是否是自己的关注列表
    private String userId; // 用户id
    /**
     * 1-based page number sent as pageNum; requestAttentionData rolls it back when a load-more
     * page brings nothing.
     */
    private int pageIndex = 1;

    public ArrayList<UserBaseData> userList;
    private View rootView;

    private UserBaseListData data;

    public static NewMyAttentionFragment newInstance(boolean isMe, String userId) {
        NewMyAttentionFragment fragment = new NewMyAttentionFragment();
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
            // Defaults to true when the key is missing; with no arguments at all the field keeps
            // its default of false.
            isMe = getArguments().getBoolean("isMe", true);
            userId = getArguments().getString("userId");
        }
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = mInflater.inflate(R.layout.fragment_new_my_attention, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void initViews() {
        hideTitle();

        refreshLayout = rootView.findViewById(R.id.nma_refresh_layout);
        recyclerView = rootView.findViewById(R.id.nma_recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        if (getActivity() != null) {
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(getActivity())
                    .colorResId(R.color.line_color_3).margin(AppTools.dip2px(getActivity(), 1.0F))
                    .build());
        }

        // isMe is read here, so onCreate must have run before initViews.
        adapter = new NewMyAttentionAdapter(getActivity(), new ArrayList<>(), isMe);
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
                requestAttentionData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestAttentionData();
            }
        });

        // Both the row and its head image open the tapped user's main page with the row's id.
        adapter.setOnItemClickListener((adapter1, view, position) -> {
            String id = adapter.getData().get(position).id;
            ReaderMainActivity.Companion.start(getActivity(), id);
        });
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            String id = adapter.getData().get(position).id;
            switch (view.getId()) {
                // The follow button acts on the row's is_follow: "1" sends an unfollow and "2" a
                // follow, while an empty or any other value does nothing. "1" is also the value
                // addAttention writes after a successful follow.
                case R.id.item_nma_click_attention_view:
                    String is_follow = adapter.getData().get(position).is_follow;
                    if (TextUtils.isEmpty(is_follow)) {
                        return;
                    }
                    switch (is_follow) {
                        case "1":
                            cancelAttention(id, position);
                            break;
                        case "2":
                            addAttention(id, position);
                            break;
                    }
                    break;
                case R.id.item_nma_head_image_view:
                    ReaderMainActivity.Companion.start(getActivity(), id);
                    break;
            }
        });
    }

    private void requestAttentionData() {
        // The loading page is shown only while the list is empty, so a refresh or load-more over
        // existing rows does not cover them.
        if (adapter.getData() == null || adapter.getData().size() == 0) {
            showLoading();
        }
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        myHttpUtils.addBodyParam("pageNum", String.valueOf(pageIndex));
        myHttpUtils.addBodyParam("pageSize", "20");
        String urlNet;
        // The own list needs no user id; another user's list adds queryUserId from the arguments.
        if (isMe) {
            urlNet = RequstManagerWrapper.get_MyFollowList();
        } else {
            urlNet = RequstManagerWrapper.get_UserFollowList();
            myHttpUtils.addBodyParam("queryUserId", userId);
        }
        myHttpUtils.send(HttpRequest.HttpMethod.POST, urlNet, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String content) {
                // Any loading or placeholder page is hidden and both indicators are finished
                // first, since the same callback serves refresh and load-more.
                hideOtherPage();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                try {
                    JsonObject jsonObject = JsonObject.parse(content);
                    UserBaseListData data = UserBaseListData.parser(jsonObject.getJsonObject("data"));

                    // Message for an empty result; a non-empty noResultsDesc from the server
                    // replaces the default.
                    String emptyContent = "暂无更多数据！";
                    if (data != null && !TextUtils.isEmpty(data.noResultsDesc)) {
                        emptyContent = data.noResultsDesc;
                    }

                    // An empty page 1 clears the rows and shows the placeholder page, whose retry
                    // starts a new refresh. An empty later page shows a toast, keeps the rows and
                    // steps pageIndex back. So at pageIndex 2, a load-more that sends 3 and gets
                    // nothing leaves pageIndex at 2.
                    if (data == null || data.userList == null || data.userList.size() <= 0) {
                        if (pageIndex == 1) {
                            adapter.setNewData(new ArrayList<>());
                            showNullContentPage(new onRefreshContentListener() {
                                                    @Override
                                                    public void onRefresh() {
                                                        refreshLayout.autoRefresh();
                                                    }
                                                }
                                    , emptyContent);
                        } else {
                            MToast.toast(getActivity(), emptyContent);
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        return;
                    }
                    ArrayList<UserBaseData> list = data.userList;
                    if (pageIndex == 1) {
                        adapter.setNewData(list);
                    } else {
                        adapter.addData(list);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (pageIndex > 1) {
                        pageIndex--;
                    }
                    if (adapter.getData() == null || adapter.getData().size() == 0) {
                        showNullContentPage(new onRefreshContentListener() {
                                                @Override
                                                public void onRefresh() {
                                                    refreshLayout.autoRefresh();
                                                }
                                            }
                                , "数据异常，请稍候再试！");
                    } else {
                        MToast.toast(getActivity(), "数据异常，请稍候再试！");
                    }
                }
            }

            @Override
            public void fail(int error, String msg) {
                MyLog.e(TAG, "网络请求失败 code = " + error + ",message = " + msg);
                hideOtherPage();
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // A blank server message falls back to a fixed text, shown as the placeholder when
                // the list is empty and as a toast otherwise.
                if (adapter.getData() == null || adapter.getData().size() == 0) {
                    showNullContentPage(new onRefreshContentListener() {
                                            @Override
                                            public void onRefresh() {
                                                refreshLayout.autoRefresh();
                                            }
                                        }
                            , TextUtils.isEmpty(msg) ? "网络请求失败，请稍候再试！" : msg);
                } else {
                    MToast.toast(getActivity(), TextUtils.isEmpty(msg) ? "网络请求失败，请稍候再试！" : msg);
                }
                if (pageIndex > 1) {
                    pageIndex--;
                }

                // Error code 512 closes the hosting activity after the message is shown.
                // getActivity() is checked because it returns null once the fragment is detached.
                if (error == 512) {
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    // 添加关注
    private void addAttention(String id, int position) {
        // Only a result of "1" changes the row: its is_follow becomes "1" and only that position
        // is redrawn, so the next tap on the button unfollows. Any other result value changes
        // nothing and shows no message.
        Follow.addFollow(id, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                    String result = dataJSON.getString("result");
                    switch (result) {
                        case "1":
                            adapter.getData().get(position).is_follow = "1";
                            adapter.notifyItemChanged(position);
                            MToast.toast(getActivity(), "关注成功！");
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MToast.toast(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int error, String msg) {
                // Failure leaves is_follow as it was, so the button still sends a follow.
                MyLog.e(TAG, "网络请求失败 code = " + error + ",message = " + msg);
                MToast.toast(getActivity(), msg);
            }
        });
    }

    // 取消关注
    private void cancelAttention(String id, int position) {
        // The row object is captured now and its index looked up again when the response arrives,
        // so the right row is removed even if rows were added or removed in between. If the row is
        // gone, indexOf gives -1 and nothing is removed.
        final UserBaseData item = adapter.getData().get(position);
        Follow.deleteFollow(id, new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    JSONObject dataJSON = jsonObject.getJSONObject("data");
                    String result = dataJSON.getString("result");
                    // Result "0" only reports failure, and "1" removes the row from the list
                    // whatever isMe is; other values do nothing.
                    switch (result) {
                        case "0":
                            MToast.toast(getActivity(), "取消关注失败，请稍候再试！");
                            break;
                        case "1":
                            int index = adapter.getData().indexOf(item);
                            if (index >= 0) {
                                adapter.remove(index);
                            }
                            MToast.toast(getActivity(), "取消关注成功！");
                            MyLog.d(TAG, "size = " + adapter.getData().size());
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    MToast.toast(getActivity(), "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int error, String msg) {
                // Network failure leaves the row in place and shows the server message as a toast.
                MyLog.e(TAG, "网络请求失败 code = " + error + ",message = " + msg);
                MToast.toast(getActivity(), msg);
            }
        });
    }
}
