/*
 * Shows a class's feed posts as a paged list in an XListView, with its own loading and error views
 * that take the list's place. requestData is the only request path: mIndex holds the page number,
 * refresh paths reset it to 1 and load-more raises it, and the response either replaces or extends
 * itemList, which the adapter displays. Nothing is requested when the fragment is created; the
 * first load comes from the host calling refreshInternalListByClass or
 * refreshInternalListByClassNoLoading, or from a pull. Those calls touch the views, so they are
 * only valid after onActivityCreated has run initViews and initData.
 */
package com.fenvatix.patiread.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.AssistantClassActivity;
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

public class AssistantAnecdoteFragment extends BaseFragment {
    private View rootView;
    private XListView mXlv;
    /**
     * Page number sent as pageNum, starting at 1; page 1 replaces the list and any higher page
     * appends to it.
     */
    private int mIndex = 1;
    private TeacherClassAnecdoteFragmentAdapter mAdapter;
    private String class_id;
    /**
     * Response of the first page; later pages add their feedList to it as well as to itemList.
     */
    private TeacherAndAssistantAnecdoteData data;
    private AssistantClassActivity activity;

    /**
     * The same list instance is given to the adapter, so it is changed in place and followed by
     * notifyDataSetChanged.
     */
    private ArrayList<FeedData> itemList = new ArrayList<FeedData>();

    //内容加载中页
    private LinearLayout internal_load_error_layout, internal_loading_layout;
    private ImageView internal_loading_imageView, publish_pati_anectode_imageview, change_assistant_imageview;
    private TextView internal_error_loading_text;
    private boolean isAssistant = false;
    private AnimationDrawable internal_loading_animation_drawable;

    public static AssistantAnecdoteFragment newInstance(String class_id, boolean isAssistant) {
        AssistantAnecdoteFragment fragment = new AssistantAnecdoteFragment();
        Bundle args = new Bundle();
        args.putString("class_id", class_id);
        args.putBoolean("isAssistant", isAssistant);
        fragment.setArguments(args);
        return fragment;
    }

    public AssistantAnecdoteFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Throws ClassCastException if the fragment is hosted by any activity other than
        // AssistantClassActivity.
        activity = (AssistantClassActivity) getActivity();
        Bundle args = getArguments();
        if (args != null) {
            class_id = args.getString("class_id");
            isAssistant = args.getBoolean("isAssistant",false);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rootView = mInflater.inflate(R.layout.fragment_assistant_anectode, getContentGroup(), false);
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
                // A pull-to-refresh starts again at page 1, and the list is cleared when the
                // response arrives.
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and fail() moves it back if the request
                // does not succeed.
                mIndex = mIndex + 1;
                requestData();

            }
        });
        internal_load_error_layout = (LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);
        internal_error_loading_text = (TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);
        internal_loading_layout = (LinearLayout) rootView.findViewById(R.id.internal_loading_layout);
        internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
        publish_pati_anectode_imageview = (ImageView) rootView.findViewById(R.id.publish_pati_anectode_imageview);
        publish_pati_anectode_imageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TextUtils.isEmpty(class_id)) {
                    MToast.toast(activity, "当前还未获取到班级信息，请稍后再试~");
                    return;
                } else {
                    PublishClassAnecdoteActivity.start(activity, class_id);
                }

            }
        });
        change_assistant_imageview = (ImageView) rootView.findViewById(R.id.change_assistant_imageview);
        // INVISIBLE keeps the icon's space in the layout for an assistant, while GONE removes it;
        // nothing here makes it VISIBLE.
        if (isAssistant) {//助教
            change_assistant_imageview.setVisibility(View.INVISIBLE);
        } else {
            change_assistant_imageview.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        mAdapter = new TeacherClassAnecdoteFragmentAdapter(getActivity(), itemList);
        mXlv.setAdapter(mAdapter);
    }

    public void requestData() {
        MyHttpUtils myHttpUtils = new MyHttpUtils();
        // The page size of 20 is the same number the success handler uses to decide whether more
        // pages exist.
        myHttpUtils.addBodyParam("pageNum", "" + mIndex);
        myHttpUtils.addBodyParam("pageSize", "20");
        myHttpUtils.addBodyParam("class_id", class_id);
        myHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getClassFeedListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String response) {
                MyLog.i(TAG, response);
                JsonObject jsonObject = JsonObject.parse(response);
                JsonObject jsonData = jsonObject.getJsonObject("data");
                TeacherAndAssistantAnecdoteData data = TeacherAndAssistantAnecdoteData.parser(jsonData);

                // The first page clears the list before anything else, so old items disappear even
                // when the response is empty.
                if (mIndex <= 1) {
                    //第一页
                    itemList.clear();
                    mAdapter.notifyDataSetChanged();
                    if (data == null) {
                        showInternalNullContentPage("暂无数据~");
                        return;
                    }
                    // A null feedList becomes an empty list, so later pages can call addAll on
                    // this.data.feedList.
                    if (data.feedList == null) {
                        data.feedList = new ArrayList<FeedData>();
                    }
                    AssistantAnecdoteFragment.this.data = data;

                    if (AssistantAnecdoteFragment.this.data.feedList != null && AssistantAnecdoteFragment.this.data.feedList.size() > 0) {
                        //有数据
                        itemList.addAll(AssistantAnecdoteFragment.this.data.feedList);
                        mAdapter.notifyDataSetChanged();
                        // A short page marks the end: 20 items keep load-more on, while 13 items
                        // turn it off.
                        if (AssistantAnecdoteFragment.this.data.feedList.size() < 20) {
                            mXlv.setPullLoadEnable(false);
                        } else {
                            mXlv.setPullLoadEnable(true);
                        }
                    } else {
                        // An empty first page shows the server's noResultsDesc when it is present
                        // and the default text otherwise, then turns off load-more.
                        showInternalNullContentPage(TextUtils.isEmpty(AssistantAnecdoteFragment.this.data.noResultsDesc) ? "大王，暂时没有班级动态，您赶紧发表一个吧~！" : AssistantAnecdoteFragment.this.data.noResultsDesc);
                        mXlv.setPullLoadEnable(false);
                        return;
                    }
                } else {
                    // On a later page, a null response or an empty feedList ends paging with a
                    // toast and leaves the list as it is.
                    if (data == null) {
                        //没有更多数据
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    } else if (data.feedList == null || data.feedList.size() == 0) {
                        //没有更多数据
                        MToast.toast(activity, "所有数据已经加载完成啦");
                        mXlv.setPullLoadEnable(false);
                        return;
                    } else if (data.feedList.size() < 20) {
                        //没有更多数据
                        mXlv.setPullLoadEnable(false);
                    } else {
                        mXlv.setPullLoadEnable(true);
                    }

                    AssistantAnecdoteFragment.this.data.feedList.addAll(data.feedList);
                    itemList.addAll(data.feedList);
                    mAdapter.notifyDataSetChanged();
                }
                hideInternalOtherPage();
                stop();
            }

            @Override
            public void fail(int code,String msg) {
                // A failed first page shows the error view with tap-to-retry; a failed later page
                // shows a toast and lowers mIndex, so after page 3 fails mIndex is back at 2 and
                // the next load-more asks for page 3 again.
                if (mIndex == 1) {
                    showInternalNullContentPage(TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
                    return;
                } else {
                    MToast.toast(activity, TextUtils.isEmpty(msg) ? "加载失败啦，请您重试~" : msg);
                    if (mIndex > 1) {
                        mIndex = mIndex - 1;
                    }
                    hideInternalOtherPage();
                }
                stop();
            }
        });
    }

    /**
     * Ends both the load-more and refresh indicators, whichever one is active.
     */
    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    /**
     * Puts the error view in place of the list, with "网络异常" when msg is empty; tapping it runs
     * refreshInternalList.
     */
    private void showInternalNullContentPage(String msg) {
        hideInternalOtherPage();
        mXlv.setVisibility(View.GONE);
        internal_loading_layout.setVisibility(View.GONE);
        internal_load_error_layout.setVisibility(View.VISIBLE);
        internal_error_loading_text.setText(TextUtils.isEmpty(msg) ? "网络异常" : msg);
        internal_load_error_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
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

    /**
     * Shows the loading view only while the list is empty, so existing items stay visible during a
     * reload.
     */
    private void refreshInternalList() {
        if (itemList.size() <= 0) {
            showInternalLoading();
        }
        mIndex = 1;
        requestData();
    }

    /**
     * Entry point for the host: switches to another class, shows the loading view and requests
     * page 1.
     */
    public void refreshInternalListByClass(String class_id) {
        this.class_id = class_id;
        showInternalLoading();
        mIndex = 1;
        requestData();
    }

    /**
     * Same as refreshInternalListByClass but leaves the current view up while the request runs.
     */
    public void refreshInternalListByClassNoLoading(String class_id) {
        this.class_id = class_id;
        mIndex = 1;
        requestData();
    }

    /**
     * Caches the AnimationDrawable from the image's background on first use, so that background
     * has to be an AnimationDrawable or the cast fails.
     */
    private void startInternalLoadingAnim() {
        stopInternalLoadingAnim();
        if (internal_loading_imageView == null) {
            internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
        }
        if (internal_loading_animation_drawable == null) {
            internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView.getBackground();
        }
        if (!internal_loading_animation_drawable.isRunning()) {
            internal_loading_animation_drawable.start();
        }
    }

    /**
     * Does nothing before the first start, when the drawable is still null, or when the animation
     * is not running.
     */
    private void stopInternalLoadingAnim() {
        if (internal_loading_animation_drawable != null && internal_loading_animation_drawable.isRunning()) {
            internal_loading_animation_drawable.stop();
        }
    }

}
