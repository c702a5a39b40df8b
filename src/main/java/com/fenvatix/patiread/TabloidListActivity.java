/*
 * Shows the message list in pages of 20, and tapping a row opens that message's action. Loading,
 * error and list views all live inside rootView and are switched here: showInternalLoading,
 * showInternalNullContentPage and hideInternalOtherPage each decide which of the three is visible
 * and start or stop the loading animation to match. requestData posts mIndex; page 1 replaces data
 * and itemList, and later pages append to both. An empty later page turns load-more off. Tapping
 * the error view runs refreshInternalList, which restarts from page 1.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyMessageActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.MessageData;
import com.fenvatix.patiread.data.MessageListData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;

public class TabloidListActivity extends MybaseActivity {

    public static final String TAG = "com.fenvatix.patiread.TabloidListActivity";
    private View rootView;
    // 当前的上下文 Activity
    private TabloidListActivity activity;

    private XListView mXlv;
    private MyMessageActivityAdapter mAdapter;
    private MessageListData data;
    private ArrayList<MessageData> itemList = new ArrayList<>();
    private int mIndex = 1;

    // 自定义的布局
    // 加载动画的控件
    private ImageView internal_loading_imageView;
    // 加载失败的页面
    private LinearLayout internal_load_error_layout;
    // 加载错误的页面提示
    private TextView internal_error_loading_text;
    // 正在加载的动画的 父组件
    private LinearLayout internal_loading_layout;

    private AnimationDrawable internal_loading_animation_drawable;

    public static void start(Context context) {
        context.startActivity(new Intent(context, TabloidListActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Inflating against the content group without attaching lets the layout params resolve,
        // and setMyContentView then adds the view.
        rootView = mInflater.inflate(R.layout.activity_tabloidlist, this.getContentGroup(), false);
        this.setMyContentView(rootView);

        setBackground(R.color.blue);

        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("消息中心");
        setBackground(R.color.blue);
        setLeftButton(R.layout.fh41_backbutton, view -> activity.finish());

        // The error text and the loading image are looked up inside their own parent layouts, and
        // the show and hide helpers toggle those parents.
        internal_load_error_layout = (LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);

        internal_error_loading_text = (TextView) internal_load_error_layout
                .findViewById(R.id.internal_error_loading_text);

        internal_loading_layout = (LinearLayout) rootView.findViewById(R.id.internal_loading_layout);

        internal_loading_imageView = (ImageView) internal_loading_layout
                .findViewById(R.id.internal_loading_imageView);

        mXlv = (XListView) rootView.findViewById(R.id.xlv);
        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() { // 下拉刷新
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() { // 加载更多
                mIndex++;
                requestData();
            }
        });
        // Row positions include XListView headers, so the header count is taken off first. With
        // one header, a tap at position 1 opens itemList index 0, and a tap on the header, which
        // maps to -1, is ignored.
        mXlv.setOnItemClickListener((parent, view, position, id) -> {
            position = position - mXlv.getHeaderViewsCount();
            if (position < 0 || position > itemList.size() - 1) {
                return; // 越界检查，防止异常退出
            }
            ParserActivityAction.gotoHrefLinkAction(activity, itemList.get(position).action);
        });
    }

    @Override
    protected void initData() {
        mAdapter = new MyMessageActivityAdapter(activity, itemList);
        mXlv.setAdapter(mAdapter);

        showInternalLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils httpUtils = new MyHttpUtils();
        httpUtils.addBodyParam("pageNum", "" + mIndex);
        httpUtils.addBodyParam("pageSize", "20");
        httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_MessageList(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String response) {
                hideInternalOtherPage();
                // The load-more footer is stopped before the early returns below, so an empty
                // later page still ends its animation.
                mXlv.stopLoadMore(); // 停止加载动画

                MessageListData responseData = MessageListData.parser(JsonObject.parse(response)
                        .getJsonObject("data"));

                // No messages on page 1 shows the "暂无消息" error view; on a later page it only turns
                // load-more off and keeps the loaded rows.
                if (responseData == null || responseData.messageList == null
                        || responseData.messageList.size() == 0) {
                    if (mIndex <= 1) {
                        showInternalNullContentPage("暂无消息");
                        return;
                    } else {
                        mXlv.setPullLoadEnable(false);
                    }
                    return;
                }

                // Fewer than 20 rows marks the last page, for example 12 rows turn load-more off.
                if (responseData.messageList.size() < 20) {
                    MyLog.i("zhl", "responseData.messageList.size() = " + responseData.messageList.size());
                    mXlv.setPullLoadEnable(false);
                } else {
                    mXlv.setPullLoadEnable(true);
                }

                // After page 1, data.messageList and itemList both gain each later page's rows, so
                // they hold the same messages.
                if (mIndex == 1) {
                    data = responseData;
                    itemList.clear();
                } else {
                    data.messageList.addAll(responseData.messageList);
                }

                itemList.addAll(responseData.messageList);
                mAdapter.notifyDataSetChanged();
                hideInternalOtherPage();
                stop();
            }

            @Override
            public void fail(int errorType, String errorInfo) {
                // Any failure, including a failed load-more, steps a later page back and replaces
                // the list with the error view, with "网络异常" when errorInfo is empty.
                if (mIndex > 1) {
                    mIndex--;
                }
                showInternalNullContentPage(errorInfo);
                stop();
            }
        });
    }

    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }


    /**
     * 显示内部错误的界面
     */
    private void showInternalNullContentPage(String msg) {
        // Calling this first stops the loading animation before the error view takes over.
        hideInternalOtherPage();
        mXlv.setVisibility(View.GONE);
        internal_loading_layout.setVisibility(View.GONE);

        internal_load_error_layout.setVisibility(View.VISIBLE);
        internal_error_loading_text.setText(TextUtils.isEmpty(msg) ? "网络异常" : msg);

        // The whole error layout is the retry target, and its listener is set again each time the
        // page is shown.
        internal_load_error_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                refreshInternalList();

            }
        });
    }

    /**
     * 显示中间的问题,空白的位置显示一个加载的动画界面
     */
    private void showInternalLoading() {
        // 显示加载页面,表达正在加载的概念
        mXlv.setVisibility(View.GONE);
        // Only the loading layout is visible while loading, and both the list and the error view
        // are hidden.
        internal_loading_layout.setVisibility(View.VISIBLE);
        internal_load_error_layout.setVisibility(View.GONE);

        // 开启动画
        startInternalLoadingAnim();
    }

    /**
     * 除了列表之外的页面都消失，代表正常的页面显示
     */
    private void hideInternalOtherPage() {
        // 停止动画
        stopInternalLoadingAnim();
        mXlv.setVisibility(View.VISIBLE);
        internal_loading_layout.setVisibility(View.GONE);
        internal_load_error_layout.setVisibility(View.GONE);
    }

    /**
     * 开始进行刷新过程，开始正常的刷新页面
     */
    private void refreshInternalList() {
        // 显示加载页面,表达正在加载的概念,用户点击后开始加载
        if (itemList.size() <= 0) {
            // The loading view covers the screen only when nothing is listed; then the page resets
            // and itemList is cleared, so the page-1 response rebuilds it.
            showInternalLoading();
        }
        mIndex = 1;
        itemList.clear();

        requestData();
    }

    /**
     * 开启中间空白处的加载动画
     */
    private void startInternalLoadingAnim() {
        // The image and its drawable are fetched once and cached. The cast needs the image's
        // background to be an AnimationDrawable, and start is skipped if the animation is already
        // running.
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
     * 停止中间空白处的动画
     */
    private void stopInternalLoadingAnim() {
        // The drawable field is null until startInternalLoadingAnim first runs, so this guard lets
        // hideInternalOtherPage be called at any time.
        if (internal_loading_animation_drawable != null && internal_loading_animation_drawable.isRunning()) {
            internal_loading_animation_drawable.stop();
        }
    }
}
