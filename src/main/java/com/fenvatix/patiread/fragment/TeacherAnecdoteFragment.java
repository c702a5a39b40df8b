/*
 * Shows a class's feed as a paged pull-to-refresh list and opens the publish screen for that
 * class. Pages of 20 are posted to the class feed URL with a 1-based page number held in mIndex.
 * Refresh resets that number to 1 and load-more increments it; the response callback then either
 * replaces itemList (first page) or appends to it. Each of the three view helpers leaves exactly
 * one of the list, the loading layout or the error layout visible. A parent switches class through
 * refreshInternalListByClass or its no-loading variant, which touch these views, so initViews must
 * already have run.
 */
package com.fenvatix.patiread.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.MainTabActivity;
import com.fenvatix.patiread.PublishClassAnecdoteActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.adapter.TeacherClassAnecdoteFragmentAdapter;
import com.fenvatix.patiread.base.BaseFragment;
import com.fenvatix.patiread.data.FeedData;
import com.fenvatix.patiread.data.TeacherAndAssistantAnecdoteData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class TeacherAnecdoteFragment extends BaseFragment {

    private View rootView;
    private MainTabActivity activity;
    /**
     * Backing list shared with the adapter; it is changed in place and followed by
     * notifyDataSetChanged, so the adapter always reads this same instance.
     */
    private ArrayList<FeedData> itemList = new ArrayList<>();
    private XListView mXlv;
    private TeacherClassAnecdoteFragmentAdapter mAdapter;
    /**
     * 1-based page number of the latest request: refresh and the class-refresh methods reset it to
     * 1, load-more increments it, and a failed later page decrements it again.
     */
    private int mIndex = 1;
    /**
     * Response of the latest first page; later pages are appended to its feedList as well as to
     * itemList.
     */
    private TeacherAndAssistantAnecdoteData data;
    private ImageView publish_pati_anectode_imageview;
    private String class_id;
    private LinearLayout internal_load_error_layout;
    private LinearLayout internal_loading_layout;
    private ImageView internal_loading_imageView;
    private TextView internal_error_loading_text;
    /**
     * Taken lazily from the loading image's background the first time the animation starts.
     */
    private AnimationDrawable internal_loading_animation_drawable;
    private boolean isAssistant = false;
    private ImageView change_assistant_imageview;

    /**
     * Arguments go through a Bundle so onCreate can read them back, including when the system
     * recreates the fragment.
     */
    public static TeacherAnecdoteFragment newInstance(String class_id, boolean isAssistant) {
        TeacherAnecdoteFragment fragment = new TeacherAnecdoteFragment();
        Bundle bundle = new Bundle();
        bundle.putString("class_id", class_id);
        bundle.putBoolean("isAssistant", isAssistant);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast requires the host to be a MainTabActivity; this reference is used for toasts
        // and to launch the publish screen.
        activity = (MainTabActivity) getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            class_id = bundle.getString("class_id");
            isAssistant = bundle.getBoolean("isAssistant", false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The layout is inflated here and handed to the base class's content group; initViews must
        // run before initData because initData needs mXlv.
        rootView = mInflater.inflate(R.layout.fragment_teacher_anectode, getContentGroup(), false);
        setContentView(rootView);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        hideTitle();
        mXlv = (XListView) rootView.findViewById(R.id.xlv);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Starting over from page 1 makes the success callback clear itemList before
                // adding the new rows.
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // Asks for the next page; if that request fails, the callback moves mIndex back.
                mIndex++;
                requestData();
            }
        });

        internal_load_error_layout = (LinearLayout) rootView
                .findViewById(R.id.internal_load_error_layout);
        internal_error_loading_text = (TextView) internal_load_error_layout
                .findViewById(R.id.internal_error_loading_text);
        internal_loading_layout = (LinearLayout) rootView
                .findViewById(R.id.internal_loading_layout);
        internal_loading_imageView = (ImageView) internal_loading_layout
                .findViewById(R.id.internal_loading_imageView);
        publish_pati_anectode_imageview = (ImageView) rootView
                .findViewById(R.id.publish_pati_anectode_imageview);
        publish_pati_anectode_imageview
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // class_id stays empty until a class is passed in, so the publish screen
                        // opens only once one is known.
                        if (TextUtils.isEmpty(class_id)) {
                            MToast.toast(activity, "当前还未获取到班级信息，请稍后再试~");
                            return;
                        }
                        PublishClassAnecdoteActivity.start(activity, class_id);

                    }
                });

        change_assistant_imageview = (ImageView) rootView.findViewById(R.id.change_assistant_imageview);
        // INVISIBLE keeps the icon's space in the layout for assistants, while GONE removes it for
        // teachers; this class never makes it visible.
        if (isAssistant) {
            change_assistant_imageview.setVisibility(View.INVISIBLE);
        } else {
            change_assistant_imageview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        // No request is made here, so the list stays empty until the user or a parent triggers
        // requestData.
        mAdapter = new TeacherClassAnecdoteFragmentAdapter(getActivity(), itemList);
        mXlv.setAdapter(mAdapter);
    }

    public void requestData() {
        MyHttpUtils hh = new MyHttpUtils();
        hh.addBodyParam("pageNum", "" + mIndex);
        hh.addBodyParam("pageSize", "20");
        hh.addBodyParam("class_id", class_id);
        hh.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getClassFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                MyLog.i(TAG, result);
                JsonObject jsonObject = JsonObject.parse(result);
                TeacherAndAssistantAnecdoteData data = TeacherAndAssistantAnecdoteData.parser(jsonObject.getJsonObject("data"));

                // The first page replaces the list. itemList is cleared before the response is
                // checked, so a null or empty response also empties the adapter before the empty
                // page shows.
                if (mIndex <= 1) {
                    itemList.clear();
                    mAdapter.notifyDataSetChanged();
                    if (data == null) {
                        showInternalNullContentPage("暂无数据~");
                        return;
                    }

                    if (data.feedList == null) {
                        data.feedList = new ArrayList<>();
                    }

                    // Only first-page responses are stored in the field; later pages are merged
                    // into it below.
                    TeacherAnecdoteFragment.this.data = data;
                    if (TeacherAnecdoteFragment.this.data.feedList == null || TeacherAnecdoteFragment.this.data.feedList
                            .size() <= 0) {
                        // A server-supplied noResultsDesc is shown when present; otherwise a
                        // default invitation to post is used.
                        showInternalNullContentPage(TextUtils.isEmpty(TeacherAnecdoteFragment.this.data.noResultsDesc) ?
                                "大王，暂时没有班级动态，您赶紧发表一个吧~！" : TeacherAnecdoteFragment.this.data.noResultsDesc);
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                    itemList.addAll(TeacherAnecdoteFragment.this.data.feedList);
                    mAdapter.notifyDataSetChanged();

                    // A full page of 20 may be followed by more, so load-more stays enabled; a
                    // shorter page is the last. Example: 20 rows enable it, 7 rows disable it.
                    if (TeacherAnecdoteFragment.this.data.feedList.size() < 20) {
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }

                } else {
                    // For later pages, a null or empty response counts as the end of the data: the
                    // user sees a toast, load-more is switched off and the list stays as it is.
                    if (data == null) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    }

                    if (data.feedList == null || data.feedList.size() == 0) {
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                    if (data.feedList.size() < 20) {
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }
                    // Also appends to the stored first-page data, which an earlier page-1 success
                    // set.
                    TeacherAnecdoteFragment.this.data.feedList.addAll(data.feedList);
                    itemList.addAll(data.feedList);
                    mAdapter.notifyDataSetChanged();
                }
                // Reached only after rows were added; shows the list and ends both the refresh and
                // the load-more indicators.
                hideInternalOtherPage();
                stop();
            }

            @Override
            public void fail(int error, String msg) {
                // A failed first page replaces the content with the error layout, and tapping that
                // layout retries through refreshInternalList.
                if (mIndex == 1) {
                    showInternalNullContentPage(TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
                    return;
                }
                MToast.toast(activity, TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
                // Example: a failure on page 3 sets mIndex back to 2, so the next load-more
                // requests page 3 again.
                if (mIndex > 1) {
                    mIndex--;
                }
                hideInternalOtherPage();
                stop();
            }
        });
    }

    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    /**
     * Serves both empty results and first-page errors; an empty msg falls back to a network-error
     * text, and tapping the layout reloads from page 1.
     */
    private void showInternalNullContentPage(String msg) {
        hideInternalOtherPage();
        mXlv.setVisibility(View.GONE);
        internal_loading_layout.setVisibility(View.GONE);
        internal_load_error_layout.setVisibility(View.VISIBLE);
        internal_error_loading_text.setText(TextUtils.isEmpty(msg) ? "网络异常" : msg);
        internal_load_error_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshInternalList();
            }
        });

    }

    private void showInternalLoading() {
        mXlv.setVisibility(View.GONE);
        internal_loading_layout.setVisibility(View.VISIBLE);
        internal_load_error_layout.setVisibility(View.GONE);
        startInternalLoadingAnim();
    }

    private void hideInternalOtherPage() {
        stopInternalLoadingAnim();
        mXlv.setVisibility(View.VISIBLE);
        internal_loading_layout.setVisibility(View.GONE);
        internal_load_error_layout.setVisibility(View.GONE);
    }

    private void refreshInternalList() {
        // The full-screen loading view appears only when nothing is listed, so a retry keeps any
        // existing rows visible.
        if (itemList.size() <= 0) {
            showInternalLoading();
        }
        mIndex = 1;
        requestData();
    }

    /**
     * Switches class and reloads page 1 behind the loading view, which hides the list until the
     * response arrives.
     */
    public void refreshInternalListByClass(String class_id) {
        this.class_id = class_id;
        showInternalLoading();
        mIndex = 1;
        requestData();
    }

    /**
     * The same reload without the loading view; the current rows stay visible until the response
     * replaces them.
     */
    public void refreshInternalListByClassNoLoading(String class_id) {
        this.class_id = class_id;
        mIndex = 1;
        requestData();
    }

    /**
     * Because stopInternalLoadingAnim runs first, a running animation is stopped and started
     * again. The image view and the drawable are looked up lazily, and the cast requires the
     * image's background to be an AnimationDrawable.
     */
    private void startInternalLoadingAnim() {
        stopInternalLoadingAnim();
        if (internal_loading_imageView == null) {
            internal_loading_imageView = (ImageView) internal_loading_layout
                    .findViewById(R.id.internal_loading_imageView);
        }
        if (internal_loading_animation_drawable == null) {
            internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView
                    .getBackground();
        }
        if (!internal_loading_animation_drawable.isRunning()) {
            internal_loading_animation_drawable.start();
        }
    }

    /**
     * Does nothing until a first start has fetched the drawable.
     */
    private void stopInternalLoadingAnim() {
        if (internal_loading_animation_drawable != null
                && internal_loading_animation_drawable.isRunning()) {
            internal_loading_animation_drawable.stop();
        }
    }
}
