/*
 * Shows a paged list of read-history items with pull-to-refresh and load-more, and decides per
 * tapped item whether to open the reader or ask the user to buy VIP or exchange the book for
 * coins. onCreate registers for EventBus, builds the views, reads the user id and starts a
 * refresh; the refresh and load-more listeners set pageIndex and call requestReadHistoryData,
 * whose callbacks fill or extend the adapter. A tap goes through onChapterClick, which opens
 * NewModelReadActivity or calls showAlertDialog; its coin choice runs buyBook, whose outcome goes
 * to showResultDialog. A successful exchange posts OutsideBookBuyEvent, which this activity also
 * receives, so the list reloads from page 1, as it does after a VipBuyEvent. pageIndex is shared
 * by the listeners, the network callbacks and the event handlers.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatix.patiread.adapter.MyListenBookAdapter;
import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.MyappInfo;
import com.fenvatix.patiread.data.ReadHistoryData;
import com.fenvatix.patiread.data.ReadHistoryListData;
import com.fenvatix.patiread.event.OutsideBookBuyEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.text.MessageFormat;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 我听过的书
 */
public class MyListenBookActivity extends MyBaseFragmentActivity {

    /**
     * Log tag for the failure logs written in the network callbacks.
     */
    private static final String TAG = "MyListenBookActivity";
    /**
     * Set to this in onCreate before any listener or callback is created, so lambdas and anonymous
     * callbacks reach the activity's members through it.
     */
    private MyListenBookActivity activity;

    public static void start(Context context) {
        Intent intent = new Intent(context, MyListenBookActivity.class);
        context.startActivity(intent);
    }

    private Toolbar toolbar;

    private SmartRefreshLayout refreshLayout;
    private MyListenBookAdapter adapter;

    private View emptyView;
    private TextView errorTextView;
    /**
     * 1-based page number sent as pageNum: onRefresh and both event handlers reset it to 1,
     * onLoadMore raises it before requesting, and a failed load above page 1 lowers it again.
     */
    private int pageIndex = 1;
    /**
     * Empty until initData copies the logged-in user's id; it is sent as uId with every history
     * request.
     */
    private String userId = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The content view must be set before initViews, because every findViewById there looks
        // inside this layout.
        setMyContentView(mInflater.inflate(R.layout.activity_my_listen_book, getContentGroup(), false));
        // Registration here is paired with unregister in onDestroy, so the subscriber methods
        // below only run while the activity exists.
        EventBus.getDefault().register(this);
        initViews();
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        // Unregistering first stops further events from starting history requests once the
        // activity is being torn down.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        hideTitle();
        toolbar = findViewById(R.id.mlb_tool_bar);
        refreshLayout = findViewById(R.id.mlb_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.mlb_recycler_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new MyListenBookAdapter(this, new ArrayList<>());
        recyclerView.setAdapter(adapter);
        // Inflated with the RecyclerView's parent only for layout params and not attached; the
        // adapter shows it whenever its data list is empty, and its text is later swapped for
        // error messages.
        emptyView = LayoutInflater.from(this).inflate(
                R.layout.load_error2, (ViewGroup) recyclerView.getParent(), false);
        ((ConstraintLayout) emptyView.findViewById(R.id.error_root_layout2)).setBackgroundColor(
                getResources().getColor(R.color.main_tabloid_bg_color));
        errorTextView = emptyView.findViewById(R.id.error_loading_text);
        errorTextView.setText("暂无记录！");
        adapter.setEmptyView(emptyView);
    }

    @Override
    protected void initData() {
        userId = MyappInfo.get_LoginInfoData().get_userId();
        // Starts a refresh; through the listener set in initEvent this requests page 1 with the
        // userId just read.
        refreshLayout.autoRefresh();
    }

    private void initEvent() {
        toolbar.setNavigationOnClickListener(view -> activity.finish());

        // Tapping the empty or error view retries by refreshing from page 1.
        emptyView.setOnClickListener(view -> activity.refreshLayout.autoRefresh());

        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Raised before the request so the callbacks can tell a later page from page 1;
                // the callbacks lower it again on failure.
                pageIndex++;
                requestReadHistoryData();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageIndex = 1;
                requestReadHistoryData();
            }
        });

        // position indexes the adapter's current data, so the clicked ReadHistoryData is the one
        // shown at that row.
        adapter.setOnItemClickListener((adapter1, view, position) ->
                onChapterClick(activity.adapter.getData().get(position)));
    }

    /**
     * Posts uId, pageNum and a fixed pageSize of 20 to the read-history URL; the same request
     * serves refresh, load-more and the event reloads, and the callbacks use pageIndex to decide
     * between replacing and appending.
     */
    private void requestReadHistoryData() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("uId", userId);
        http.addBodyParam("pageNum", String.valueOf(pageIndex));
        http.addBodyParam("pageSize", "20");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getReadHistoryUrl(),
                new MyHttpUtils.OnNetCallBack() {
                    @Override
                    public void success(String result) {
                        // Both finish calls run because the callback cannot tell whether a refresh
                        // or a load-more is in progress; whichever is active stops its indicator.
                        activity.hideOtherPage();
                        activity.refreshLayout.finishRefresh();
                        activity.refreshLayout.finishLoadMore();
                        JsonObject jsonObject = JsonObject.parse(result);
                        try {
                            // Parsing the data object can throw, which lands in the catch below
                            // instead of crashing the callback.
                            ReadHistoryListData listData = ReadHistoryListData.parser(jsonObject.getJsonObject("data"));
                            if (listData.readHistory != null && listData.readHistory.size() > 0) {
                                // Page 1 replaces the list and later pages append: after refresh
                                // the list holds page 1, and a load-more that returns page 2 adds
                                // its items below.
                                if (activity.pageIndex == 1) {
                                    activity.adapter.setNewData(listData.readHistory);
                                } else {
                                    activity.adapter.addData(listData.readHistory);
                                }
                            } else {
                                // An empty page 1 clears the list so the empty view appears with
                                // its text; an empty later page leaves the list as is and only
                                // shows a toast.
                                if (activity.pageIndex == 1) {
                                    activity.errorTextView.setText("暂无记录！");
                                    activity.adapter.setNewData(new ArrayList<>());
                                } else {
                                    MToast.toast(activity, "暂无更多数据！");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // On a parse error page 1 shows the error text in the empty view; for
                            // a later page pageIndex steps back, so if loading page 3 fails it
                            // returns to 2 and the next load-more asks for 3 again.
                            if (activity.pageIndex == 1) {
                                activity.errorTextView.setText("数据异常！");
                                activity.adapter.setNewData(new ArrayList<>());
                            }
                            if (pageIndex > 1) {
                                pageIndex--;
                            }
                            MToast.toast(activity, "数据异常，请稍候再试！");
                        }
                    }

                    @Override
                    public void fail(int code, String message) {
                        // Same handling as the parse error, except the server's message is shown
                        // in the empty view and the toast.
                        MyLog.e(TAG, MessageFormat.format("网络请求失败,pageIndex = {0},code = {1},message = {2}", pageIndex, code, message));
                        activity.hideOtherPage();
                        activity.refreshLayout.finishRefresh();
                        activity.refreshLayout.finishLoadMore();
                        if (activity.pageIndex == 1) {
                            activity.errorTextView.setText(message);
                            activity.adapter.setNewData(new ArrayList<>());
                        }
                        if (pageIndex > 1) {
                            pageIndex--;
                        }
                        MToast.toast(activity, message);
                    }
                });
    }


    /**
     * Opens the reader directly when category_id is "1", is_free is "1" or tag is "1". For tag "2"
     * a VIP user opens it too; otherwise is_exchange "1" with is_user_exchange "1" opens it,
     * is_user_exchange "2" shows dialog type 1, and is_exchange "2" shows dialog type 2. For
     * example category "3", free "0", tag "2", non-VIP, exchange "1", user exchange "2" gives
     * showAlertDialog(1, data). Any other combination of values does nothing.
     */
    private void onChapterClick(ReadHistoryData data){
        if(TextUtils.equals(data.category_id, "1")) {
            NewModelReadActivity.start(activity, data.readingtext_id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
        } else {
            if(TextUtils.equals(data.is_free, "1")) {
                NewModelReadActivity.start(activity, data.readingtext_id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
            } else {
                if(TextUtils.equals(data.tag, "1")) {
                    NewModelReadActivity.start(activity, data.readingtext_id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
                } else if(TextUtils.equals(data.tag, "2")) {
                    if(MyappInfo.isVip()) {
                        NewModelReadActivity.start(activity, data.readingtext_id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
                    } else {
                        if(TextUtils.equals(data.is_exchange, "1")) {
                            if(TextUtils.equals(data.is_user_exchange, "1")) {
                                NewModelReadActivity.start(activity, data.readingtext_id, data.price, "PTB", data.is_exchange, data.is_user_exchange);
                            } else if(TextUtils.equals(data.is_user_exchange, "2")) {
                                showAlertDialog(1, data);
                            }
                        } else if(TextUtils.equals(data.is_exchange, "2")) {
                            showAlertDialog(2, data);
                        }
                    }
                }
            }
        }
    }

    // 去购买提示框
    public void showAlertDialog(int type, ReadHistoryData data) {
        // When checkBind returns false no dialog is shown.
        if (MyappInfo.checkBind(activity)) {
            Dialog alertDialog = new AlertDialog.Builder(activity).create();
            // The dialog is shown before its window is read and its content view replaced; if the
            // window is null the method stops with the plain dialog already shown.
            alertDialog.show();
            if (alertDialog.getWindow() == null)
                return;
            alertDialog.getWindow().setContentView(R.layout.new_common_dialog_layout);
            alertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
            // Width is 70% of the display width by integer math, e.g. 1080 * 7 / 10 = 756 pixels.
            layoutParams.width = alertDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 10;
            alertDialog.getWindow().setAttributes(layoutParams);
            TextView contentTextView = alertDialog.getWindow().findViewById(R.id.content_textview);
            TextView content2TextView = alertDialog.getWindow().findViewById(R.id.content_textview2);
            Button okButton = alertDialog.getWindow().findViewById(R.id.ok_button);
            Button cancelButton = alertDialog.getWindow().findViewById(R.id.cancel_button);
            // Hidden by default; only type 1 shows it again, as the coin-exchange button.
            cancelButton.setVisibility(View.GONE);

            if (type == 1) {
                contentTextView.setText("加入会员，畅游书的海洋全免费！更多会员权益等你来！该书籍也可花费" + data.price + "朗读币单独兑换。");
                content2TextView.setVisibility(View.GONE);
                okButton.setText("立即开通VIP");
                okButton.setOnClickListener(v -> {
                    VipBuyActivity.start(activity.activity);
                    alertDialog.dismiss();
                });

                cancelButton.setVisibility(View.VISIBLE);
                cancelButton.setText(data.price + "朗读币兑换");
                cancelButton.setOnClickListener(v -> {
                    // Exchanges using the history item's id field, not its readingtext_id.
                    buyBook(data.id);
                    alertDialog.dismiss();
                });

            } else if (type == 2) {
                contentTextView.setText("此章节为VIP专享，请开通VIP~更多会员权益邀你来体验！");
                content2TextView.setVisibility(View.GONE);
                okButton.setText("立即开通VIP");
                okButton.setOnClickListener(v -> {
                    VipBuyActivity.start(activity.activity);
                    alertDialog.dismiss();
                });
            }
            Button closeButton = alertDialog.getWindow().findViewById(R.id.close_button);
            closeButton.setOnClickListener(v -> alertDialog.dismiss());
        }
    }

    // ---------------朗读币购买----------------
    // 书籍购买朗读币
    private void buyBook(String id) {
        // mDialog blocks the screen while the exchange request runs and cannot be cancelled; both
        // callbacks dismiss it before showing the result.
        mDialog.show();
        mDialog.setCancelable(false);
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("itemId", id);
        http.addBodyParam("number", "1");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                if (activity.mDialog != null && activity.mDialog.isShowing())
                    mDialog.dismiss();
                // The response's data object is expected to carry status and message, which decide
                // the result dialog.
                JsonObject jsonObject = JsonObject.parse(result).getJsonObject("data");
                String status = jsonObject.getString("status");
                String message = jsonObject.getString("message");
                showResultDialog(status, message);
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "code = " + code + ",message = " + message);
                if (activity.mDialog != null && activity.mDialog.isShowing())
                    mDialog.dismiss();
                // A network failure is passed on as status "-1", which falls into the general
                // failure branch of showResultDialog, with a default text when the message is
                // empty.
                showResultDialog("-1", TextUtils.isEmpty(message) ? "兑换失败了，请您稍后重试~" : message);
            }
        });
    }

    /**
     * Holds the single result dialog; showResultDialog dismisses any previous one before creating
     * the next.
     */
    private AlertDialog conversionResultDialog;

    /**
     * status "1" reports success and posts OutsideBookBuyEvent, "2" reports too few coins and
     * offers the mall, and anything else reports failure; an empty message falls back to a fixed
     * text for each case.
     */
    private void showResultDialog(String status, String message) {
        if (conversionResultDialog != null && conversionResultDialog.isShowing())
            conversionResultDialog.dismiss();
        conversionResultDialog = null;
        conversionResultDialog = new AlertDialog.Builder(activity).create();
        conversionResultDialog.show();
        // Because the dialog is not cancelable, the success and failure branches add a key
        // listener so the back key still closes it; the status "2" branch adds none, so only its
        // buttons close it.
        conversionResultDialog.setCancelable(false);
        conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);
        TextView contentTextView = conversionResultDialog.getWindow().findViewById(R.id.content_textview);
        Button okButton = conversionResultDialog.getWindow().findViewById(R.id.ok_button);
        Button cancelButton = conversionResultDialog.getWindow().findViewById(R.id.cancel_button);
        if (TextUtils.equals(status, "1")) {
            contentTextView.setText(TextUtils.isEmpty(message) ? "兑换成功！" : message);
            // This activity is itself subscribed to OutsideBookBuyEvent, so a successful exchange
            // also reloads its list from page 1.
            EventBus.getDefault().post(new OutsideBookBuyEvent());
            okButton.setText("我知道了");
            okButton.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });

            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    // Returning true consumes the back key after dismissing; other keys pass
                    // through.
                    if (i == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            cancelButton.setVisibility(View.GONE);
        } else if (TextUtils.equals(status, "2")) {
            contentTextView.setText(TextUtils.isEmpty(message) ? "您的朗读币不足，请您充值~" : message);
            okButton.setText("去充值");
            okButton.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                        // The mall opens only when the dialog was still showing at the moment of
                        // the click.
                        MallActivity.start(activity, 0);
                    }
                }
            });

            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText("取    消");
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversionResultDialog.dismiss();
                }
            });
        } else {
            contentTextView.setText(TextUtils.isEmpty(message) ? "兑换失败，请重新试试吧~" : message);
            okButton.setText("我知道了");
            okButton.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });

            conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                    if (i == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    } else {
                        return false;
                    }
                }
            });
            cancelButton.setVisibility(View.GONE);
        }
    }


    // --------------EventBus---------------------

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVipBuyEvent(VipBuyEvent event){
        // 开通VIP后重新请求
        pageIndex = 1;
        // Reloads from page 1 on the main thread after a VipBuyEvent, since VIP status changes
        // which items onChapterClick opens directly.
        requestReadHistoryData();
    }

    /**
     * No thread mode is given, so this runs on the posting thread. It reloads from page 1, so
     * the response replaces the list.
     */
    @Subscribe
    public void onOutsideBookBuyUpdateEvent(OutsideBookBuyEvent event) {
        // 兑换图书，去更新
        pageIndex = 1;
        requestReadHistoryData();
    }
}
