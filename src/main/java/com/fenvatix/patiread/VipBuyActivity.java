/*
 * Loads VIP purchase items from the server, shows them as a tappable list with one item picked in
 * advance, and shows an ad banner above the list. onCreate registers with EventBus, builds the
 * views, starts the request and wires the listeners. The request stores the reply in data, and
 * updateUI rebuilds the list from it and sets the shared selection fields id, tempSelectView and
 * lastSelectVipBuyItemData. The confirm button either redeems a type "2" item through
 * conversionVip and showResultDialog or opens PayWayListDialog. Payment results come back as
 * EventBus events; these set isShowPayDialog so that onResume can close the pay dialog.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MyBaseFragmentActivity;
import com.fenvatix.patiread.base.set.ParserActivityAction;
import com.fenvatix.patiread.data.ShareData;
import com.fenvatix.patiread.data.VipBuyData;
import com.fenvatix.patiread.data.VipBuyItemData;
import com.fenvatix.patiread.data.adObjectList;
import com.fenvatix.patiread.event.AliPayResultEvent;
import com.fenvatix.patiread.event.VipBuyEvent;
import com.fenvatix.patiread.event.WeiXinPayResultEvent;
import com.fenvatix.patiread.h5.H5Activity;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.pay.alipay.PayResult;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.view.GlideImageView;
import com.fenvatix.patiread.view.banner.ConvenientBanner;
import com.fenvatix.patiread.view.dialog.PayWayListDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.net.URLDecoder;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class VipBuyActivity extends MyBaseFragmentActivity {

    private static final String TAG = "VipBuyActivity";

    /**
     * Self reference that the anonymous listeners and network callbacks use to reach the fields
     * and to finish the screen.
     */
    private VipBuyActivity activity;

    private ConvenientBanner<String> banner;
    private LinearLayout vp_list_parent_layout;//列表容器
    private ImageView selectAgreementView;//点击选中和同意协议
    private TextView vipAgreementView;//会员协议文字
    private TextView confirmPayView;//确认购买

    private VipBuyData data;

    /**
     * Starts true to match the selected state set on selectAgreementView in initViews; the confirm
     * button refuses to continue while it is false.
     */
    private boolean isAgreement = true;//是否同意协议

    private PayWayListDialog payWayListDialog = new PayWayListDialog();
    /**
     * Set to true only by the two payment result handlers; onResume reads it once, clears it and
     * dismisses the pay dialog.
     */
    private boolean isShowPayDialog = false;

    private AlertDialog conversionResultDialog;//兑换结果显示

    /**
     * Id of the selected item; it is handed to the pay dialog, and a tap on the item whose id
     * already matches is ignored.
     */
    private String id;//类型ID
    /**
     * Item behind the current selection; confirm uses its type to choose between redeeming and
     * paying, and conversionVip sends its id.
     */
    private VipBuyItemData lastSelectVipBuyItemData;
    /**
     * Inflated row of the current selection, kept so the next tap can clear its highlight and
     * check mark.
     */
    private View tempSelectView;//最后选中项

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = this;
        // Paired with unregister in onDestroy, so the payment result subscribers stay live for the
        // whole life of the screen.
        EventBus.getDefault().register(this);
        this.setMyContentView(mInflater.inflate(R.layout.activity_vip_buy, getContentGroup(), false));
        this.initViews();
        this.initData();
        this.initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();
        // isAdded guards against dismissing a dialog fragment that is not attached, for example
        // when the user never opened it.
        if (this.isShowPayDialog && payWayListDialog != null && payWayListDialog.isAdded()) {
            this.isShowPayDialog = false;
            payWayListDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initViews() {
        this.setTitleStr("会员购买");
        this.setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        this.banner = (ConvenientBanner<String>) this.findViewById(R.id.vb_ad_image_view);
        this.vp_list_parent_layout = (LinearLayout) this.findViewById(R.id.vp_list_parent_layout);
        this.selectAgreementView = (ImageView) this.findViewById(R.id.vp_select_agreement_view);
        this.vipAgreementView = (TextView) this.findViewById(R.id.vb_vip_agreement_view);
        this.confirmPayView = (TextView) this.findViewById(R.id.vb_confirm_pay_view);

        // Banner height keeps a 750:280 ratio to the screen width; for a 1080 px width, 1080 * 280
        // = 302400 and 302400 / 750 = 403 after integer division. Multiplying before dividing
        // keeps that precision.
        ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(screenWidth, screenWidth * 280 / 750);
        this.banner.setLayoutParams(layoutParams);
        this.banner.setCanLoop(true);

        // The agreement line is two spans in two grey shades joined in one builder, so the whole
        // line is a single TextView and one tap target.
        SpannableString firstString = new SpannableString("我已阅读并同意");
        firstString.setSpan(new ForegroundColorSpan(Color.parseColor("#ACACAC")), 0, "我已阅读并同意".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableString secondString = new SpannableString("《会员服务协议》");
        secondString.setSpan(new ForegroundColorSpan(Color.parseColor("#666666")), 0, "《会员服务协议》".length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(firstString);
        builder.append(secondString);

        this.vipAgreementView.setText(builder);

        selectAgreementView.setSelected(true);
    }

    @Override
    protected void initData() {
        this.requestVipCommodityData();
    }

    private void initEvent() {
        this.setTitleRightInfo("会员激活", "#FF27AAFD", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                H5Activity.showH5(activity, null, "", "http://h5host.example/h5/app/activebycode.html", "会员激活", "", false);
            }
        });
        // The flag and the selected state are flipped together so the picture never disagrees with
        // what confirm checks.
        this.selectAgreementView.setOnClickListener(view -> {
            if (activity.isAgreement) {
                activity.isAgreement = false;
                activity.selectAgreementView.setSelected(false);
            } else {
                activity.isAgreement = true;
                activity.selectAgreementView.setSelected(true);
            }
        });

        this.vipAgreementView.setOnClickListener(view -> {
            H5Activity.showH5(activity, null, "", "http://h5host.example/h5/app/agreements.html", "会员服务协议", "", false);
        });

        // The checks run in order: agreement first, then that an item is selected, then type "2"
        // items go to redemption, and only the others open the pay dialog for the selected id.
        this.confirmPayView.setOnClickListener(view -> {
            if (!activity.isAgreement) {
                MToast.toast(activity.activity, "请同意《会员服务协议》~");
                return;
            }
            if (activity.lastSelectVipBuyItemData == null) {
                MToast.toast(activity.activity, "请选择您想要购买的会员种类~");
                return;
            }

            if (TextUtils.equals(activity.lastSelectVipBuyItemData.type, "2")) {
                this.conversionVip();
                return;
            }

            activity.payWayListDialog.setId(activity.id);
            activity.payWayListDialog.show(getSupportFragmentManager(), "payWay");
        });

        //点击广告图的时候跳转相关界面
        this.banner.setOnItemClickListener(position -> {
            // position indexes contentList directly; this holds because updateUI builds the page
            // list from contentList in the same order.
            adObjectList.AdDataItem item = activity.data.advertising.contentList.get(position);
            String action = item.action;
            ShareData shareInfo = item.shareInfo;
            // Both spellings of the prefix are 12 characters long, so substring(12) removes
            // exactly the prefix. An http or https link with a non-empty share click_url opens
            // decoded in H5Activity; any other action, stripped or not, goes to
            // gotoHrefLinkAction.
            if (action.startsWith("appTarget://") || action.startsWith("apptarget://")) {
                action = action.substring(12).trim();
                if (action.indexOf("/") > 0 && (action.toLowerCase().startsWith("http://") || action.toLowerCase().startsWith("https://")) && !TextUtils.isEmpty(shareInfo.click_url)) {
                    H5Activity.showH5(activity, shareInfo, "", URLDecoder.decode(action), "活动详情", "", false);
                    return;
                }
            }
            ParserActivityAction.gotoHrefLinkAction(activity, action);
        });
    }

    /**
     * 请求会员产品信息
     */
    private void requestVipCommodityData() {
        // The first load, with no data yet, shows the full-page loading view; a refresh shows the
        // small dialog instead. Both callbacks hide both, so either case is cleared.
        if (this.data == null) {
            this.showLoading();
        } else {
            this.mDialog.show();
        }
        MyHttpUtils mMyHttpUtils = new MyHttpUtils();
        mMyHttpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.getVipCommodityItemUrl(), new MyHttpUtils.OnNetCallBack() {

            @Override
            public void success(String json) {
                hideOtherPage();
                mDialog.hide();
                // If parsing throws, data keeps its earlier value and the list is not rebuilt;
                // only a message is shown.
                try {
                    JsonObject jo = JsonObject.parse(json);
                    data = VipBuyData.parser(jo.getJsonObject("data"));
                    updateUI();
                } catch (Exception e) {
                    e.printStackTrace();
                    ShowMsg.show(VipBuyActivity.this, "数据异常，请稍候再试！");
                }
            }

            @Override
            public void fail(int code, String message) {
                mDialog.hide();
                hideOtherPage();
                MyLog.e(TAG, MessageFormat.format("网络请求失败，code = {0},message = {1}", code, message));
                ShowMsg.show(VipBuyActivity.this, "网络请求失败，请稍候再试！");
            }
        });
    }

    /**
     * Rebuilds the item list and the banner from data; it is called after each successful request,
     * so it has to be repeatable.
     */
    private void updateUI() {
        if (this.data == null) {
            return;
        }

        List<VipBuyItemData> vipitems = this.data.vipitems;

        // Clearing first stops a refresh from adding the rows a second time.
        this.vp_list_parent_layout.removeAllViews();

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams line_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        View preSelectView = null;

        if (vipitems != null && vipitems.size() > 0) {
            for (int i = 0; i < vipitems.size(); i++) {
                VipBuyItemData data = vipitems.get(i);
                View view = mInflater.inflate(R.layout.activity_vip_buy_item, null);
                LinearLayout time_item_layout = (LinearLayout) view.findViewById(R.id.vp_time_item_layout);
                TextView item_time_view = (TextView) view.findViewById(R.id.vp_item_time_view);
                ImageView time_item_select_view = (ImageView) view.findViewById(R.id.vp_time_item_select_view);
                TextView item_price_view = (TextView) view.findViewById(R.id.vp_item_price_view);
                TextView item_current_price_view = (TextView) view.findViewById(R.id.vp_item_current_price_view);

                item_time_view.setText(data.name);
                item_price_view.setText(MessageFormat.format("￥{0}", data.originalPrice));
                item_current_price_view.setText(MessageFormat.format("￥{0}", data.price));
                // The original price is hidden when it is "0" or equal to the price, and struck
                // through otherwise; for original "30" and price "25" the row shows a struck ￥30
                // beside ￥25.
                if (TextUtils.equals("0", data.originalPrice)) {
                    item_price_view.setVisibility(View.GONE);
                } else if (TextUtils.equals(data.originalPrice, data.price)) {
                    item_price_view.setVisibility(View.GONE);
                } else {
                    item_price_view.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                }

                // Type "2" rows override the price display above: the original price is hidden and
                // the price reads as a coin count.
                if (TextUtils.equals(data.type, "2")) {
                    item_price_view.setVisibility(View.GONE);
                    item_current_price_view.setText(MessageFormat.format("{0}枚朗读币", data.price));
                }

                // A tap marks this row, clears the row stored in tempSelectView, moves all three
                // selection fields to this item and relabels the confirm button by type.
                view.setOnClickListener(view1 -> {
                    if (TextUtils.equals(activity.id, data.id)) {
                        return;
                    }
                    time_item_select_view.setVisibility(View.VISIBLE);
                    time_item_layout.setSelected(true);
                    if (activity.tempSelectView != null) {
                        activity.tempSelectView.findViewById(R.id.vp_time_item_layout).setSelected(false);
                        activity.tempSelectView.findViewById(R.id.vp_time_item_select_view).setVisibility(View.GONE);
                    }
                    activity.id = data.id;
                    activity.tempSelectView = view;
                    activity.lastSelectVipBuyItemData = data;
                    if (TextUtils.equals(data.type, "2")) {
                        activity.confirmPayView.setText("立即兑换");
                    } else {
                        activity.confirmPayView.setText("立即开通");
                    }
                });

                // Pre-selection prefers isLimit "1" over isRecommend "1". The fields are
                // overwritten on each match, so the last matching item becomes the only marked
                // and tracked selection.
                if (TextUtils.equals(data.isLimit, "1")) {
                    if (preSelectView != null) {
                        preSelectView.findViewById(R.id.vp_time_item_layout).setSelected(false);
                        preSelectView.findViewById(R.id.vp_time_item_select_view).setVisibility(View.GONE);
                    }
                    preSelectView = view;
                    this.id = data.id;
                    this.tempSelectView = view;
                    this.lastSelectVipBuyItemData = data;

                    time_item_layout.setSelected(true);
                    time_item_select_view.setVisibility(View.VISIBLE);
                } else if (!TextUtils.isEmpty(data.isRecommend) && TextUtils.equals("1", data.isRecommend)) {
                    if (preSelectView != null) {
                        preSelectView.findViewById(R.id.vp_time_item_layout).setSelected(false);
                        preSelectView.findViewById(R.id.vp_time_item_select_view).setVisibility(View.GONE);
                    }
                    preSelectView = view;
                    this.id = data.id;
                    this.tempSelectView = view;
                    this.lastSelectVipBuyItemData = data;

                    time_item_layout.setSelected(true);
                    time_item_select_view.setVisibility(View.VISIBLE);
                } else {
                    time_item_layout.setSelected(false);
                    time_item_select_view.setVisibility(View.GONE);
                }


                // The first row gets the top background and the last row the bottom one, and a
                // divider follows every row except the last. With two items the result is top,
                // divider, bottom. A single item takes the first branch, so it gets the top
                // background and a trailing divider.
                if (i == 0) {
                    time_item_layout.setBackgroundResource(R.drawable.vip_buy_item_select_top_select);
                    this.vp_list_parent_layout.addView(view, params);

                    View line = new View(this.activity);
                    line.setBackgroundColor(0xffeeeeee);
                    this.vp_list_parent_layout.addView(line, line_layout_params);
                } else if (i == vipitems.size() - 1) {
                    time_item_layout.setBackgroundResource(R.drawable.vip_buy_item_select_bottom_select);
                    this.vp_list_parent_layout.addView(view, params);
                } else {
                    time_item_layout.setBackgroundResource(R.drawable.vip_buy_item_select_middle_select);
                    this.vp_list_parent_layout.addView(view, params);

                    View line = new View(this.activity);
                    line.setBackgroundColor(0xffeeeeee);
                    this.vp_list_parent_layout.addView(line, line_layout_params);
                }
            }
            // The container is only made visible when at least one item exists.
            this.vp_list_parent_layout.setVisibility(View.VISIBLE);
        }

        // With no advertising block the banner is hidden and the method returns, which is safe
        // because the list is already built.
        adObjectList advertising = this.data.advertising;
        if (advertising == null) {
            this.banner.setVisibility(View.GONE);
            return;
        }
        List<adObjectList.AdDataItem> contentList = advertising.contentList;

        if (contentList != null && contentList.size() > 0) {
            List<String> list = new ArrayList<>();
            for (adObjectList.AdDataItem item : contentList) {
                list.add(item.content);
            }

            if (contentList.size() > 0) {
                // Each page is made by the GlideImageView constructor and fed one content string,
                // in contentList order.
                this.banner.setPages(GlideImageView::new, list);
            }
        } else {
            this.banner.setVisibility(View.GONE);
        }
    }

    /**
     * Any result marks the pay dialog for closing on resume. Code 0 refreshes, posts VipBuyEvent
     * for other listeners and finishes; -1 and -2 are only logged; any other code does nothing.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWeiXinPayResultEvent(WeiXinPayResultEvent event) {
        MyLog.d(TAG, "code = " + event.getCode());
        this.isShowPayDialog = true;
        switch (event.getCode()) {
            case 0:
                MyLog.d(TAG, "微信支付成功！");
                this.requestVipCommodityData();
                EventBus.getDefault().post(new VipBuyEvent());
                activity.finish();
                break;
            case -1:
                MyLog.e(TAG, "微信支付失败！");
                break;
            case -2:
                MyLog.e(TAG, "支付异常");
                break;
            default:
                break;
        }
    }

    /**
     * The event result is wrapped in PayResult and only its status string is switched on. "6001"
     * shows a cancel message, "8000" shows nothing, and any other status shows the failure text.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAliPayResultEvent(AliPayResultEvent event) {
        this.isShowPayDialog = true;
        PayResult payResult = new PayResult(event.getResult());
        String resultInfo = payResult.getResultStatus();
        // 判断resultStatus 为9000则代表支付成功
        switch (resultInfo) {
            case "9000":
                this.requestVipCommodityData();
                ShowMsg.show(this, R.string.fh43_pay_success);
                EventBus.getDefault().post(new VipBuyEvent());
                activity.finish();
                break;
            case "6001":
                ShowMsg.show(this, "取消支付");
                break;
            case "8000":
                break;
            default:
                ShowMsg.show(this, R.string.fh43_pay_fail);
                break;
        }
    }

    /**
     * Starts the screen with no extras; everything it shows comes from the request in initData.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, VipBuyActivity.class);
        context.startActivity(starter);
    }

    /**
     * 会员兑换
     */
    private void conversionVip() {
        // The button stays disabled until either callback re-enables it, which blocks repeat
        // redemptions while the request is in flight.
        this.confirmPayView.setEnabled(false);
        this.mDialog.show();

        MyHttpUtils utils = new MyHttpUtils();
        // Always redeems exactly one unit of the selected item.
        utils.addBodyParam("itemId", this.lastSelectVipBuyItemData.id);
        utils.addBodyParam("number", "1");
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String json) {
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                confirmPayView.setEnabled(true);
                // The status and message under "data" are passed to showResultDialog, where the
                // status picks the branch.
                JsonObject jo = JsonObject.parse(json);
                jo = jo.getJsonObject("data");
                String status = jo.getString("status");
                String message = jo.getString("message");
                showResultDialog(status, message);
            }

            @Override
            public void fail(int code, String message) {
                MyLog.e(TAG, "code = " + code + ",message = " + message);
                confirmPayView.setEnabled(true);
                if (mDialog != null && mDialog.isShowing()) mDialog.dismiss();
                // A network failure is reported as status "-1", which lands in the dialog's
                // generic failure branch, with a default text when the message is empty.
                showResultDialog("-1", TextUtils.isEmpty(message) ? "兑换失败了，请您稍后重试~" : message);
            }
        });
    }

    /**
     * Only one result dialog exists at a time: any showing one is dismissed before a new one is
     * built and stored in the field.
     */
    private void showResultDialog(String code, String message) {
        if (this.conversionResultDialog != null && this.conversionResultDialog.isShowing()) {
            this.conversionResultDialog.dismiss();
        }
        this.conversionResultDialog = null;
        this.conversionResultDialog = new AlertDialog.Builder(this.activity).create();
        // The custom layout is set on the window after show(), and the text and buttons are then
        // looked up from that window.
        this.conversionResultDialog.show();
        // Because the dialog is not cancelable, back only closes it where a key listener below
        // handles it.
        this.conversionResultDialog.setCancelable(false);// false:返回键和外边无效   ,true返回时关闭弹框
        this.conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);

        TextView content_textview = (TextView) conversionResultDialog.getWindow().findViewById(R.id.content_textview);
        Button ok_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.ok_button);
        Button cancel_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.cancel_button);

        // Status "1" refreshes the items. OK closes the dialog and finishes the screen, but back
        // only closes the dialog.
        if (TextUtils.equals(code, "1")) {
            this.requestVipCommodityData();
            content_textview.setText(TextUtils.isEmpty(message) ? "兑换成功！" : message);
            ok_button.setText("我知道了");
            ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                        activity.finish();
                    }
                }
            });
            this.conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        } else if (TextUtils.equals(code, "2")) {
            content_textview.setText(TextUtils.isEmpty(message) ? "您的朗读币不足，请您充值~" : message);
            ok_button.setText("去充值");
            ok_button.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                        MallActivity.start(activity, 0);
                    }
                }
            });
            cancel_button.setVisibility(View.VISIBLE);
            cancel_button.setText("取    消");
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    conversionResultDialog.dismiss();
                }
            });
        } else {
            content_textview.setText(TextUtils.isEmpty(message) ? "兑换失败，请稍候重试吧~" : message);
            ok_button.setText("我知道了");
            ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
            ok_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
                        conversionResultDialog.dismiss();
                    }
                }
            });
            this.conversionResultDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        conversionResultDialog.dismiss();
                        activity.finish();
                        return true;
                    }
                    return false;
                }
            });
            cancel_button.setVisibility(View.GONE);
        }
    }
}
