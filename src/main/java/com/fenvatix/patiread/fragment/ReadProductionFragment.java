/*
 * Shows one tab of square reading works in a RecyclerView under a SmartRefreshLayout, fetched by
 * POST 20 at a time. The type argument picks the query: "1" asks for this week's ranking, "3" for
 * hot works, and any other value for new ones. pageIndex and mList carry the paging state:
 * autoRefresh in initData starts page 1 through the refresh listener, load-more advances the page,
 * and each success appends the parsed ReadBriefInfoData to mList and hands it to the adapter.
 * Failures and empty load-more pages step pageIndex back, so the next load-more asks for the same
 * page again.
 */
package com.fenvatix.patiread.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadProductionActivity;
import com.fenvatix.patiread.adapter.ReadProductionAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.ReadBriefInfoData;
import com.fenvatix.patiread.json.JsonArray;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class ReadProductionFragment extends BaseFragment {
    private ReadProductionActivity activity;
    private String type;
    private View rootView;
    private RecyclerView recyclerView;
    SmartRefreshLayout refreshLayout;

    ReadProductionAdapter adapter;
    int pageIndex = 1;
    List<ReadBriefInfoData> mList = new ArrayList<>();

    public static ReadProductionFragment getInstance(Context context, String type) {
        ReadProductionFragment fragment = new ReadProductionFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires a ReadProductionActivity host; that activity is later the context for
        // the layout manager, adapter and divider.
        activity = (ReadProductionActivity) getActivity();
        // An empty or missing type becomes "hot"; requestSquareData treats "hot" like any value
        // other than "1", "2" or "3" and sends type "new".
        type = getArguments().getString("type");
        if (TextUtils.isEmpty(type)) {
            type = "hot";
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = mInflater.inflate(R.layout.fragment_read_production, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.fn_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fn_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        if (activity != null) {
            adapter = new ReadProductionAdapter(activity);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity).colorResId(R.color.main_tabloid_bg_color).margin(AppTools.dip2px(activity, 0)).build());
        }
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex += 1;
                requestSquareData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                requestSquareData();
            }
        });
    }

    @Override
    protected void initData() {
        // Triggers the refresh listener, so the first request runs through it with pageIndex set
        // to 1.
        refreshLayout.autoRefresh();
    }

    //请求广场作品列表
    final void requestSquareData() {
        MyHttpUtils http = new MyHttpUtils();
        // The weekly ranking sends thisWeek=1 and no type parameter at all.
        if (TextUtils.equals(type, "1")) {//周排行
            http.addBodyParam("thisWeek", "1");
        } else {
            String _type;
            if (TextUtils.equals(type, "2")) {
                _type = "new";
            } else if (TextUtils.equals(type, "3")) {
                _type = "hot";
            } else {
                _type = "new";
            }
            http.addBodyParam("type", _type);
        }
        http.addBodyParam("pageNum", String.valueOf(pageIndex));//页码
        http.addBodyParam("pageSize", "20");//当前页数量
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_SquareReadList(), new MyHttpUtils.OnNetCallBack() {
            public void success(String result) {
                hideOtherPage();
                // Both animations are finished whichever one started the request, since the
                // callback does not know which did.
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // Page 1 replaces the list, and later pages append to it.
                if (pageIndex == 1) {
                    mList.clear();
                }
                try {
                    JsonObject jsonObject = JsonObject.parse(result);
                    JsonArray jsonArray = jsonObject.getJsonObject("data").getJsonArray("readList");
                    List<ReadBriefInfoData> list = new ArrayList<>();
                    // A missing readList is treated the same as an empty one.
                    if (jsonArray != null && jsonArray.size() > 0) {
                        for (int i = 0; i < jsonArray.size(); i++) {
                            JsonObject jsonObject1 = (JsonObject) jsonArray.get(i);
                            list.add(ReadBriefInfoData.parser(jsonObject1));
                        }
                    } else if (pageIndex > 1) {
                        // An empty load-more page keeps the loaded list and steps back the page.
                        pageIndex--;
                    } else {
                        // An empty first page shows the empty-content page. Its message is the
                        // same whatever type is selected.
                        showNullContentPage(new onRefreshContentListener() {
                            @Override
                            public void onRefresh() {
                                showLoading();
                                requestSquareData();
                            }
                        }, "暂时还没有本周排行的作品，赶紧去朗读，争做第一个进入排行~！");
                    }
                    // list is empty in the two non-data branches, so addAll leaves mList unchanged
                    // there; setList receives the same mList object on every call.
                    mList.addAll(list);
                    adapter.setList(mList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            public void fail(int failType, String msg) {
                hideOtherPage();
                // For example, a failed load-more of page 3 sets pageIndex back to 2, so the next
                // load-more asks for page 3 again, while a failed page 1 stays at 1.
                if (pageIndex > 1) {
                    pageIndex--;
                }
                refreshLayout.finishRefresh();
                refreshLayout.finishLoadMore();
                // The retry hides the error page and shows loading before repeating the request
                // with the current pageIndex.
                showNullContentPage(() -> {
                    hideOtherPage();
                    showLoading();
                    requestSquareData();
                }, msg);
            }
        });
    }



}
