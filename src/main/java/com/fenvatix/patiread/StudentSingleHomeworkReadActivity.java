/*
 * Shows one homework's paged read entries, either for the current student or, in teacher mode, for
 * a named student. start packs the extras and onCreate reads them before initViews, because the
 * title, the header button, the adapter and the request all depend on them. initData calls
 * autoRefresh, whose onRefresh callback resets pageIndex to 1 and runs requestData; load-more
 * increments pageIndex first. Each response is read against the shared pageIndex: page 1 replaces
 * mList and the adapter contents, later pages append, and a failure on a later page steps the
 * counter back.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.fenvatix.patiread.adapter.StudentSingleHomeworkReadAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ReadInfoBaseData;
import com.fenvatix.patiread.data.StudentClassHomeworkReadData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class StudentSingleHomeworkReadActivity extends MybaseActivity {

    private StudentClassHomeworkReadData data;
    private StudentSingleHomeworkReadActivity activity;
    private View rootView;

    private RecyclerView recyclerView;
    private SmartRefreshLayout refreshLayout;
    private StudentSingleHomeworkReadAdapter adapter;
    private String homework_id;

    /**
     * One-based page number that the next requestData sends; listeners set it before the request
     * and fail() may step it back.
     */
    private int pageIndex = 1;
    /**
     * Mirrors what the adapter holds, so its size can be compared with the server's readTotal
     * before a page is appended.
     */
    private List<ReadInfoBaseData> mList = new ArrayList<>();
    private boolean isTeacher = false;
    public String username;
    private String user_id;

    /**
     * The extra keys here must match the ones onCreate reads; isTeacher decides whether user_id or
     * the logged-in id is sent.
     */
    public static void start(Context context, String username, String homeworkId, String user_id, boolean isTeacher) {
        Intent intent = new Intent(context, StudentSingleHomeworkReadActivity.class);
        intent.putExtra("username", username);
        intent.putExtra("homework_id", homeworkId);
        intent.putExtra("user_id", user_id);
        intent.putExtra("isTeacher", isTeacher);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        rootView = mInflater.inflate(R.layout.activity_student_single_homework_read, null);
        setMyContentView(rootView);
        homework_id = getIntent().getStringExtra("homework_id");
        isTeacher = getIntent().getBooleanExtra("isTeacher", false);
        user_id = getIntent().getStringExtra("user_id");
        username = getIntent().getStringExtra("username");
        initViews();
        initData();
    }

    @Override
    protected void initViews() {

        // A teacher sees the student's name in the title, while a student gets a right-hand button
        // that opens their own works with the logged-in user id.
        if (isTeacher) {
            setTitleStr(username + "的练习");
        } else {
            setTitleStr("我的练习");
            setTitleRightInfo("更多作品", "#FF27AAFD", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyReadProductionActivity.showPage(activity, 0, MyappInfo.get_LoginInfoData().get_userId());
                }
            });
        }
        this.setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        refreshLayout = (SmartRefreshLayout) rootView.findViewById(R.id.fn_refresh_layout);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.fn_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));

        if (activity != null) {
            // The adapter starts empty and is filled only through setNewData and addData in the
            // success callback.
            adapter = new StudentSingleHomeworkReadAdapter(activity, new ArrayList<ReadInfoBaseData>(), isTeacher, homework_id);
            recyclerView.setAdapter(adapter);
            recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(activity)
                    .colorResId(R.color.main_tabloid_bg_color)
                    .margin(AppTools.dip2px(activity, 0.0F))
                    .build());
        }

        // Load-more moves to the next page before requesting, and refresh restarts from page 1.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                pageIndex++;
                requestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                pageIndex = 1;
                requestData();
            }
        });
    }

    @Override
    protected void initData() {
        // autoRefresh triggers onRefresh, so the first load takes the same page-1 path as a
        // pull-down.
        refreshLayout.autoRefresh();
    }

    public void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", "" + pageIndex);
        httpUtils.addBodyParam("pageSize", "20");
        // In teacher mode the student id from the intent is sent; otherwise the logged-in user's
        // own id is sent.
        if (isTeacher) {
            httpUtils.addBodyParam("user_id", user_id);
        } else {
            httpUtils.addBodyParam("user_id", MyappInfo.get_LoginInfoData().get_userId());
        }
        httpUtils.addBodyParam("homework_id", homework_id);
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MemberHomeworkReadListUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String response) {
                StudentClassHomeworkReadData data = StudentClassHomeworkReadData.parser(JsonObject.parse(response).getJsonObject("data"));

                // A first page replaces everything, and an empty or unparsable first page shows
                // the empty page instead of the list and returns early.
                if (pageIndex == 1) {
                    mList.clear();
                    adapter.setNewData(new ArrayList<>());
                    if (data == null || data.readList == null || data.readList.size() == 0) {
                        adapter.setNewData(new ArrayList<>());
                        showNullContentPage("暂无数据");
                        return;
                    }
                }

                // Load-more is turned off when this page has fewer than 20 rows or the rows
                // already held plus this page reach readTotal. With readTotal "45", page 2 gives
                // 20 + 20 = 40 and load-more stays on; page 3 gives 5 and turns it off.
                if (data.readList.size() < 20 || (data.readList.size() + mList.size() >= Integer
                        .parseInt(data.readTotal))) {
                    refreshLayout.setEnableLoadMore(false);
                }
                mList.addAll(data.readList);
                adapter.addData(data.readList);

                hideOtherPage();
                stop();
            }

            @Override
            public void fail(int failType, String errorInfo) {
                // On a later page the counter goes back, so the next load-more asks for the same
                // page again and a toast shows the error. On page 1 the empty page shows the error
                // text instead.
                if (pageIndex > 1) {
                    pageIndex--;
                    MToast.toast(activity, TextUtils.isEmpty(errorInfo) ? "请求失败，请重试" : errorInfo);
                } else {
                    showNullContentPage(errorInfo);
                }
                stop();
            }
        });
    }

    /**
     * Wraps the base empty page with a retry action that shows loading and reloads from page 1.
     */
    private void showNullContentPage(String msg) {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                showLoading();
                refresh();
            }
        }, msg);
    }

    private void refresh() {
        mList.size();
        pageIndex = 1;
        requestData();
    }

    /**
     * Both indicators are finished because the callback does not track whether a refresh or a
     * load-more started the request.
     */
    private void stop() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }
}
