/*
 * Shows a paged list of recharge items fetched by POST and, when one is tapped, opens a
 * full-screen popup for paying by WeChat or Alipay. onCreate inflates the layout, initViews wires
 * the list's refresh, load-more and click listeners, and initData attaches the adapter and starts
 * the first request. requestData and its callbacks share mIndex, itemList and data:
 * pull-to-refresh resets the page to 1, load-more increments it, and a failed later page rolls it
 * back. For payment, a server call returns order info; Alipay results come back through mHandler,
 * while WeChat results come back through onActivityResult with request code 201.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.patiread.adapter.RechargeActivityAdapter;
import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.MToast;
import com.fenvatix.patiread.data.AlipayInfoData;
import com.fenvatix.patiread.data.PTBItemData;
import com.fenvatix.patiread.data.PTBRechargeListData;
import com.fenvatix.patiread.data.WeixinpayInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWraper;
import com.fenvatix.patiread.pay.alipay.AlipayUtils;
import com.fenvatix.patiread.pay.alipay.PayResult;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.xlist.XListView;
import com.fenvatix.patiread.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;

public class RechargeActivity extends MybaseActivity {
    public static final String TAG = "com.fenvatix.patiread.RechargeActivity";
    /**
     * Holds this so anonymous listeners and network callbacks can use the activity as a Context
     * without writing RechargeActivity.this.
     */
    private RechargeActivity activity;
    private View rootView;

    private LinearLayout internal_load_error_layout;
    private TextView internal_error_loading_text;
    private LinearLayout internal_loading_layout;
    private ImageView internal_loading_imageView;
    private AnimationDrawable internal_loading_animation_drawable;   //加载动画
    /**
     * Response from page 1; items from later pages are appended to its ptbList, so it is only
     * extended after a page-1 success has assigned it.
     */
    private PTBRechargeListData data;
    /**
     * The same list instance is handed to the adapter, so it is mutated in place and followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<PTBItemData> itemList = new ArrayList<>();
    private RechargeActivityAdapter mAdapter;
    private XListView mXlv;
    /**
     * One-based page number sent as pageNum with each list request.
     */
    private int mIndex = 1;
    private View popView;
    private PopupWindow popWindow;
    /**
     * Created lazily on the first WeChat order and reused afterwards.
     */
    private IWXAPI msgApi;

    public static void showPage(Context context) {
        Intent intent = new Intent(context, RechargeActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this be started from a non-activity Context such as a
        // service or the application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        context.startActivity(intent);
    }

    public static void showPageForResult(Context context, int requestCode) {
        // The context must be an Activity, or the cast below throws ClassCastException.
        Intent intent = new Intent(context, RechargeActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;

        // Passing false uses the content group only for layout params; setMyContentView does the
        // attaching.
        rootView = mInflater.inflate(R.layout.recharge_activity_layout, getContentGroup(), false);
        setMyContentView(rootView);
        setBackground(R.color.blue);

        // initViews must run first because initData uses mXlv, which is only found there.
        initViews();
        initData();
    }

    @Override
    protected void initViews() {
        setTitleStr("爬梯币充值");
        setBackground(R.color.blue);
        setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same result code as onKeyDown, so the caller sees one value whichever way the
                // user leaves.
                setResult(32768);
                activity.finish();
            }
        });

        internal_load_error_layout = (LinearLayout) rootView.findViewById(R.id.internal_load_error_layout);
        internal_error_loading_text = (TextView) internal_load_error_layout.findViewById(R.id.internal_error_loading_text);
        internal_loading_layout = (LinearLayout) rootView.findViewById(R.id.internal_loading_layout);
        internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
        mXlv = (XListView) rootView.findViewById(R.id.xlv);

        mXlv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Rows already shown stay visible until the page-1 response arrives, because
                // itemList is only cleared in the success callback.
                mIndex = 1;
                requestData();
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, and the fail callback steps it back so
                // the next load-more asks for the same page again.
                mIndex++;
                requestData();
            }
        });

        mXlv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // XListView counts header views in position; with one header, a tap at position 1
                // maps to item 0, and footer or header taps fall outside the range check.
                position -= mXlv.getHeaderViewsCount();
                if (position < 0 || position > itemList.size() - 1)
                    return;
                final PTBItemData item = itemList.get(position);
                if (null != popWindow && popWindow.isShowing()) {
                    popWindow.dismiss();
                }
                // The popup is anchored to the window's content view so it covers the whole
                // screen.
                popUpSelectPaywayWindow(getWindow().getDecorView().findViewById(android.R.id.content), item);
            }
        });
    }

    @Override
    protected void initData() {
        mAdapter = new RechargeActivityAdapter(activity, itemList);
        mXlv.setAdapter(mAdapter);

        // The full-page spinner is shown only for the first load; later loads rely on the list's
        // own refresh and footer indicators.
        showInternalLoading();
        requestData();
    }

    private void requestData() {
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("pageNum", "" + mIndex);
        // Must stay in step with the size check in success, which treats fewer than 20 rows as the
        // last page.
        http.addBodyParam("pageSize", "20");
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_PtbListUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                hideInternalOtherPage();
                mXlv.stopLoadMore();

                // Only the "data" object of the response is parsed; a null or empty ptbList is
                // handled as no content.
                PTBRechargeListData responseData = PTBRechargeListData.parser(JsonObject.parse(result).getJsonObject("data"));
                if (responseData == null ||
                        (responseData != null && (responseData.ptbList == null || responseData.ptbList.size() == 0))) {
                    //如果没有更多数据 则显示没有更多数据
                    if (mIndex <= 1) {
                        // An empty first page replaces the list with the message page, while an
                        // empty later page only turns off load-more and keeps the rows.
                        showInternalNullContentPage("暂无消息");
                    } else {

                        mXlv.setPullLoadEnable(false);
                    }
                    return;
                }
                if (responseData.ptbList == null) {
                    responseData.ptbList = new ArrayList<>();
                }

                //本次请求的数据少于20条 下次下拉的时候就不能再加载了
                if (responseData.ptbList.size() < 20) {
                    MyLog.i("recharge", "responseData.ptbList.size() = " + responseData.ptbList.size());
                    // For example, a page of 20 rows keeps load-more enabled and a page of 7
                    // disables it, since a short page means the server has no more.
                    mXlv.setPullLoadEnable(false);
                } else {
                    mXlv.setPullLoadEnable(true);
                }

                // Page 1 replaces the stored response and clears the rows; later pages append to
                // both data.ptbList and itemList.
                if (mIndex == 1) {
                    data = responseData;
                    itemList.clear();
                } else {
                    data.ptbList.addAll(responseData.ptbList);
                }

                itemList.addAll(responseData.ptbList);
                mAdapter.notifyDataSetChanged();
                hideInternalOtherPage();
                stop();
            }

            @Override
            public void fail(int code, String message) {
                // Page 1 stays at 1. The error page replaces the list even if earlier pages had
                // loaded.
                if (mIndex > 1) {
                    mIndex--;
                }
                showInternalNullContentPage(message);
                stop();
            }
        });
    }


    private void stop() {
        mXlv.stopLoadMore();
        mXlv.stopRefresh();
    }

    /**
     * Shows the error view with the given message, or the default text when the message is empty,
     * and makes the whole view a tap target that reloads from page 1.
     */
    private void showInternalNullContentPage(String message) {
        hideInternalOtherPage();
        mXlv.setVisibility(View.GONE);
        internal_loading_layout.setVisibility(View.GONE);
        internal_load_error_layout.setVisibility(View.VISIBLE);
        internal_error_loading_text.setText(TextUtils.isEmpty(message) ? "网络异常" : message);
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

    //刷新本地服务器列表 刷新分三种：下拉刷新，加载更多和直接点击刷新 ，只有点击刷新的时候，也就是下面这个方法中才有显示加载动画，其余两种都是在写在事件中
    private void refreshInternalList() {
        // The spinner is shown only when nothing is loaded yet; either way the page and rows are
        // reset before requesting page 1.
        if (itemList.size() <= 0) {
            showInternalLoading();
        }
        mIndex = 1;
        itemList.clear();
        requestData();
    }

    private void startInternalLoadingAnim() {
        // Stopping first means a repeated call never calls start on a drawable that is already
        // running.
        stopInternalLoadingAnim();
        if (internal_loading_imageView == null) {
            internal_loading_imageView = (ImageView) internal_loading_layout.findViewById(R.id.internal_loading_imageView);
        }

        if (internal_loading_animation_drawable == null) {
            // The loading image's background must be an AnimationDrawable, or this cast throws;
            // the result is cached for later starts and stops.
            internal_loading_animation_drawable = (AnimationDrawable) internal_loading_imageView.getBackground();    //加载动画
        }

        if (!internal_loading_animation_drawable.isRunning()) {
            internal_loading_animation_drawable.start();
        }
    }

    private void stopInternalLoadingAnim() {
        if (internal_loading_animation_drawable != null) {
            if (internal_loading_animation_drawable.isRunning()) {
                internal_loading_animation_drawable.stop();
            }
        }
    }

    private void popUpSelectPaywayWindow(View parent, final PTBItemData item) {
        if (null != popWindow && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        // A new view is inflated for every popup, so each one is bound to the tapped item only.
        popView = mInflater.inflate(R.layout.recharge_activity_pop_layout, null);

        // Tapping top_view dismisses the popup without choosing a payment method.
        popView.findViewById(R.id.top_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != popWindow && popWindow.isShowing())
                    popWindow.dismiss();
            }
        });

        TextView recharge_textview = (TextView) popView.findViewById(R.id.recharge_textview);
        recharge_textview.setText("大王要兑换" + item.name + "？请选择支付方式进行充值");

        LinearLayout wechatpay_layout = (LinearLayout) popView.findViewById(R.id.wechatpay_layout);
        wechatpay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both payment buttons send only the item's id; the server returns the order
                // details for it.
                initWeixinpay(item.id);
            }
        });

        LinearLayout alipay_layout = (LinearLayout) popView.findViewById(R.id.alipay_layout);
        alipay_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initAlipay(item.id);
            }
        });

        // The view must take focus so the key listener below receives the back key while the popup
        // is showing.
        popView.setFocusable(true);
        popView.setFocusableInTouchMode(true);

        popWindow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popWindow.setFocusable(true);

        // A half-transparent black background dims the list behind the full-screen popup.
        ColorDrawable dw = new ColorDrawable(Color.parseColor("#80" + "000000"));
        popWindow.setBackgroundDrawable(dw);
        popWindow.setOutsideTouchable(true);

        popView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = false;
                // Back consumes the key and drops the reference, so the null checks in other
                // methods treat the popup as gone.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    result = true;
                    popWindow.dismiss();
                    popWindow = null;
                }
                return result;
            }
        });
        popWindow.showAtLocation(parent, Gravity.NO_GRAVITY, 0, 0);
        popWindow.update();
    }

    private void initAlipay(String id) {
        // mDialog comes from the base activity; it is made non-cancelable while the order request
        // runs and is dismissed in both callbacks.
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.setCancelable(false);
            mDialog.show();
        }
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("itemId", id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_AlipayInitUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                AlipayInfoData response = AlipayInfoData.parser(JsonObject.parse(result).getJsonObject("data"));
                if (response != null) {
                    // Hands the order info and mHandler to AlipayUtils; the payment result is
                    // handled in mHandler.
                    AlipayUtils.alipay(activity, mHandler, response);
                } else {
                    MToast.toast(activity, "支付中产生一点小问题，请您重新发起支付~");
                }
            }

            @Override
            public void fail(int code, String message) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                MToast.toast(activity, TextUtils.isEmpty(message) ? "支付中产生一点小问题，请您重新发起支付~" : message);
            }
        });
    }

    /**
     * A no-argument Handler uses the Looper of the thread building the activity, so handleMessage
     * runs there and can touch views and toasts.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only what == 1 is handled, and its obj must be the String that PayResult parses;
            // other messages are ignored.
            switch (msg.what) {
                case 1: {
                    PayResult payResult = new PayResult((String) msg.obj);

                    // 支付宝返回此次支付结果及加签
                    String resultInfo = payResult.getResult();

                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
                    if (TextUtils.equals(resultStatus, "9000")) {
                        // Success and the pending "8000" status both close the popup; any other
                        // status leaves it open so the user can try another method.
                        closePopWindow();
                        Toast.makeText(activity, R.string.fh43_pay_success, Toast.LENGTH_SHORT).show();
                    } else {
                        // 判断resultStatus 为非“9000”则代表可能支付失败
                        // “8000”代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
                        if (TextUtils.equals(resultStatus, "8000")) {
                            closePopWindow();
                            Toast.makeText(activity, R.string.fh43_pay_confirm, Toast.LENGTH_SHORT).show();

                        } else {
                            // 其他值就可以判断为支付失败，包括用户主动取消支付，或者系统返回的错误
                            Toast.makeText(activity, R.string.fh43_pay_fail, Toast.LENGTH_SHORT).show();

                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Null-safe and public; called after Alipay success or pending, and when the WeChat screen
     * returns 202.
     */
    public void closePopWindow() {
        if (null != popWindow && popWindow.isShowing())
            popWindow.dismiss();
    }

    private void initWeixinpay(String id) {
        if (null != mDialog && !mDialog.isShowing()) {
            mDialog.setCancelable(false);
            mDialog.show();
        }
        MyHttpUtils http = new MyHttpUtils();
        http.addBodyParam("itemId", id);
        http.send(HttpRequest.HttpMethod.POST, RequstManagerWraper.get_WeixinpayInitUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String result) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                WeixinpayInfoData response = WeixinpayInfoData.parser(JsonObject.parse(result).getJsonObject("data"));
                MyLog.i("recharge", "response = " + response);
                if (response != null) {
                    if (msgApi == null) {
                        // A null app id is passed here; the client is only used to check whether
                        // WeChat is installed before opening WXPayEntryActivity.
                        msgApi = WXAPIFactory.createWXAPI(activity, null);
                    }
                    if (!msgApi.isWXAppInstalled()) {
                        Toast.makeText(activity, R.string.fh43_weixin_app_no_install, Toast.LENGTH_LONG).show();
                    } else {
                        Intent intent = new Intent(activity, WXPayEntryActivity.class);
                        // The putExtra overload used here requires WeixinpayInfoData to be
                        // Serializable or Parcelable.
                        intent.putExtra("responseData", response);
                        // Request code 201 is matched in onActivityResult to close the popup when
                        // payment reports back.
                        startActivityForResult(intent, 201);
                    }
                } else {
                    MToast.toast(activity, "支付中产生一点小问题，请您重新发起支付~");
                }
            }

            @Override
            public void fail(int code, String message) {
                if (null != mDialog && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                MToast.toast(activity, TextUtils.isEmpty(message) ? "支付中产生一点小问题，请您重新发起支付~" : message);
            }
        });

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // The same result code as the title back button, so the caller cannot tell which one
            // was used.
            setResult(32768);
            activity.finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result 202 from the WeChat screen closes the popup; any other result leaves it open
        // for another attempt.
        if (requestCode == 201 && resultCode == 202) {
            closePopWindow();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
