/*
 * Shows a class's feed as a paged RecyclerView inside a SmartRefreshLayout, posting pageNum, a
 * page size of 20 and class_id to the class feed URL. Pull-to-refresh and refresh() reset the page
 * index to 1 and replace the adapter contents, while load-more increments the index and appends.
 * The adapter's empty view holds a loading animation and an error text, switched by
 * showInnerLoading, showInnerNullContentPage and hideInnerOtherPage, and tapping it starts a
 * refresh. A page shorter than 20 items turns load-more off, and a failed later page rolls the
 * index back so the next load-more asks for the same page again.
 */
package com.fenvatix.patiread.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.StudentActivity;
import com.fenvatix.patiread.adapter.NewStudentClassAnecdoteFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.TeacherAndAssistantAnecdoteData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;

public class StudentAnecdoteFragment extends BaseFragment {

    private String class_id;
    /**
     * Page number sent as pageNum, starting at 1; onLoadMore increments it before the request and
     * a failed later page decrements it.
     */
    private int mIndex = 1;
    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private NewStudentClassAnecdoteFragmentAdapter mAdapter;
    private StudentActivity activity;
    /**
     * Set only when page 1 returns non-null data; the success callback's local variable of the
     * same name shadows it.
     */
    private TeacherAndAssistantAnecdoteData data;
    /**
     * Cleared on each first page and extended with each later page's items; the adapter is filled
     * separately.
     */
    private ArrayList<FeedData> itemList = new ArrayList<>();


    private View rootView;
    //空view
    private View emptyView;
    private LinearLayout inner_load_error_layout;
    private TextView inner_error_loading_text;
    private LinearLayout inner_loading_layout;
    private ImageView inner_loading_imageView;
    private AnimationDrawable lesson_loading_animation_drawable;


    private ImageView bg_imageview;

    public StudentAnecdoteFragment() {
    }

    /**
     * The class id travels in the arguments bundle so onCreate can read it back, including when
     * the fragment is recreated.
     */
    public static StudentAnecdoteFragment newInstance(String class_id) {
        StudentAnecdoteFragment fragment = new StudentAnecdoteFragment();
        Bundle args = new Bundle();
        args.putString("class_id", class_id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a StudentActivity; any other host throws
        // ClassCastException here.
        activity = (StudentActivity) getActivity();
        if (getArguments() != null) {

            class_id = getArguments().getString("class_id");

        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated against the content group without attaching, so its layout params come from
        // that parent before setContentView adds it.
        rootView = mInflater.inflate(R.layout.fragment_student_class_anectode, getContentGroup(), false);
        setContentView(rootView);
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        refreshLayout = rootView.findViewById(R.id.fn_refresh_layout);
        recyclerView = rootView.findViewById(R.id.fn_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        if (getActivity() != null) {
            mAdapter = new NewStudentClassAnecdoteFragmentAdapter(getActivity(), new ArrayList<>());
            recyclerView.setAdapter(mAdapter);
        }
        // Inflated with the RecyclerView's parent for layout params only; it is handed to the
        // adapter as its empty view below.
        emptyView = LayoutInflater.from(activity).inflate(R.layout.loading_and_error_layout, ((ViewGroup) (recyclerView.getParent())), false);
        inner_load_error_layout = (LinearLayout) emptyView.findViewById(R.id.inner_load_error_layout);
        inner_error_loading_text = (TextView) inner_load_error_layout.findViewById(R.id.inner_error_loading_text);
        inner_loading_layout = (LinearLayout) emptyView.findViewById(R.id.inner_loading_layout);
        inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.inner_loading_imageView);

        bg_imageview = rootView.findViewById(R.id.bg_imageview);
        ConstraintLayout innerLoadingAndErrorLayout = emptyView.findViewById(R.id.inner_loading_and_error_layout);
        innerLoadingAndErrorLayout.setBackgroundColor(getResources().getColor(R.color.main_tabloid_bg_color));


        mAdapter.setEmptyView(emptyView);


        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                mIndex++;
                requestData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                mIndex = 1;
                requestData();
            }
        });

        // autoRefresh runs the onRefresh listener above, which resets mIndex to 1 before
        // requesting.
        emptyView.setOnClickListener(v -> {
            refreshLayout.autoRefresh();
        });
    }

    @Override
    protected void initData() {

        requestData();
    }

    public void requestData() {
        // The loading animation shows only when the adapter has no items, so refreshing over
        // existing items leaves them visible.
        if (mAdapter.getData() == null || mAdapter.getData().size() == 0) {
            showInnerLoading();
        }

        MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("pageNum", "" + mIndex);
        utils.addBodyParam("pageSize", "20");
        utils.addBodyParam("class_id", class_id);

        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getClassFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String t) {
                MyLog.i(TAG, t);
                hideInnerOtherPage();
                stop();
                JsonObject object = JsonObject.parse(t);
                // Parsed into a local; the field is updated only in the first-page branch below.
                TeacherAndAssistantAnecdoteData data = TeacherAndAssistantAnecdoteData.parser(object.getJsonObject("data"));

                // The first page replaces the adapter contents; any later page appends to them.
                if (mIndex <= 1) {
                    itemList.clear();
                    if (data == null) {
                        mAdapter.setNewData(new ArrayList<>());
                        showInnerNullContentPage("暂无数据~");
                        return;
                    } else {
                        if (data.feedList == null) {
                            // An absent list is treated as empty so the size check below can
                            // decide which page to show.
                            data.feedList = new ArrayList<>();
                        }
                        StudentAnecdoteFragment.this.data = data;
                        if (StudentAnecdoteFragment.this.data.feedList == null || StudentAnecdoteFragment.this.data.feedList.size() <= 0) {

                            mAdapter.setNewData(new ArrayList<>());
                            // Falls back to a fixed message when the server sends no
                            // noResultsDesc.
                            showInnerNullContentPage(TextUtils.isEmpty(StudentAnecdoteFragment.this.data.noResultsDesc) ? "大王，暂时没有班级动态，您赶紧发表一个吧~！" : StudentAnecdoteFragment.this.data.noResultsDesc);
                            refreshLayout.setEnableLoadMore(false);
                            return;
                        } else {
                            mAdapter.setNewData(StudentAnecdoteFragment.this.data.feedList);
                            // Fewer than 20 items marks the last page: 13 items turns load-more
                            // off, while exactly 20 leaves it on and the next pull asks for page
                            // 2.
                            if (StudentAnecdoteFragment.this.data.feedList.size() < 20) {
                                refreshLayout.setEnableLoadMore(false);
                            } else {
                                refreshLayout.setEnableLoadMore(true);
                            }
                        }
                    }
                } else {
                    // For a later page, a null result and an empty list both mean nothing is left:
                    // the user gets a toast and load-more is switched off.
                    if (data == null) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    }
                    if (data.feedList == null || data.feedList.size() == 0) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        refreshLayout.setEnableLoadMore(false);
                        return;
                    } else {
                        if (data.feedList.size() < 20) {
                            refreshLayout.setEnableLoadMore(false);
                        } else {
                            refreshLayout.setEnableLoadMore(true);
                        }
                        mAdapter.addData(data.feedList);
                        itemList.addAll(data.feedList);

                    }
                }

            }

            @Override
            public void fail(int errorno, String str) {
                hideInnerOtherPage();
                stop();
                // The field is non-null once a first page has loaded, so a failed refresh over
                // loaded items gives a toast instead of covering them.
                if (data == null && mIndex == 1) {  // 首页无数据时显示错误页，否则弹出提示
                    showInnerNullContentPage(TextUtils.isEmpty(str) ? "加载失败啦，请您重试~" : str);
                } else {
                    MToast.toast(
                            activity,
                            (TextUtils.isEmpty(str) ? "加载失败啦，请您重试~" : str));
                    if (mIndex > 1) {
                        // Undoes the increment made by onLoadMore: a failed page 3 leaves mIndex
                        // at 2, so the next load-more requests page 3 again.
                        mIndex--;
                    }
                }
            }
        });
    }

    /**
     * Uses the base class's empty page rather than the inner one; its retry reloads page 1 for the
     * current class_id through refresh.
     */
    private void showNullContentPage(String mes) {
        hideOtherPage();
        showNullContentPage(new onRefreshContentListener() {
            @Override
            public void onRefresh() {
                StudentAnecdoteFragment.this.refresh(StudentAnecdoteFragment.this.class_id);
            }
        }, mes);
    }


    /**
     * Both calls are made because the same callbacks serve refresh and load-more, and whichever
     * one is running must end.
     */
    private void stop() {
        refreshLayout.finishRefresh();
        refreshLayout.finishLoadMore();
    }


    /**
     * Stores the given class id, then reloads from page 1. The loading view appears only when the
     * adapter holds zero items; a null adapter or null adapter data skips it.
     */
    public void refresh(String class_id) {
        this.class_id = class_id;
        if (mAdapter != null && mAdapter.getData() != null && mAdapter.getData().size() <= 0) {
            showInnerLoading();
        }

        mIndex = 1;
        requestData();
    }

    private void showInnerNullContentPage(String mes) {
        hideInnerOtherPage();
        inner_loading_layout.setVisibility(View.GONE);
        inner_load_error_layout.setVisibility(View.VISIBLE);
        // An empty message falls back to a generic network error text.
        inner_error_loading_text.setText(TextUtils.isEmpty(mes) ? "网络异常" : mes);
        // Tapping the error area reloads page 1 for the current class.
        inner_load_error_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refresh(class_id);
            }
        });
    }

    /**
     * 隐藏所有非内容页面
     */
    private void hideInnerOtherPage() {
        // The animation is stopped before its layout is hidden so it does not keep running out of
        // sight.
        stopInnerLoadingAnim();
        inner_loading_layout.setVisibility(View.GONE);
        inner_load_error_layout.setVisibility(View.GONE);
    }


    /**
     * 启动loading动画
     */
    private void startInnerLoadingAnim() {
        stopInnerLoadingAnim();
        if (inner_loading_imageView == null) {
            // Looks the view up under a different id when the field is null.
            inner_loading_imageView = (ImageView) inner_loading_layout.findViewById(R.id.lesson_loading_imageView);
        }
        if (lesson_loading_animation_drawable == null) {
            // The frame animation is the image view's background and is cached after the first
            // lookup; the cast requires that background to be an AnimationDrawable.
            lesson_loading_animation_drawable = (AnimationDrawable) inner_loading_imageView.getBackground();
        }
        if (!lesson_loading_animation_drawable.isRunning()) {
            lesson_loading_animation_drawable.start();
        }
    }

    /**
     * 停止loading动画
     */
    private void stopInnerLoadingAnim() {
        // The null check covers calls made before startInnerLoadingAnim has first fetched the
        // drawable.
        if (lesson_loading_animation_drawable != null && lesson_loading_animation_drawable.isRunning()) {
            lesson_loading_animation_drawable.stop();
        }

    }

    /**
     * The error layout is hidden so only the spinner shows while a request is in flight.
     */
    private void showInnerLoading() {
        inner_loading_layout.setVisibility(View.VISIBLE);
        inner_load_error_layout.setVisibility(View.GONE);
        startInnerLoadingAnim();
    }
}
