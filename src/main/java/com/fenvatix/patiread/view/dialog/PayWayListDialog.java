/*
 * Shows a two-row list of payment methods in a transparent dialog, and on a tap asks the server
 * for order data for the stored item id. The WeChat row posts the id, parses the reply into
 * WeixinpayInfoData and passes it to WXPayEntryActivity. The Alipay row posts the same id, runs
 * the SDK pay call on a new thread and brings the result back through a Handler, which posts it on
 * the EventBus. One progress dialog is shown on each tap and dismissed when the request fails, the
 * data is rejected or handed off, or the Alipay result arrives.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.AlipayInfoData;
import com.fenvatix.patiread.data.WeixinpayInfoData;
import com.fenvatix.patiread.event.AliPayResultEvent;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.pay.utils.RSAUtils;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.fenvatix.patiread.wxapi.WXPayEntryActivity;
import com.lidroid.xutils.http.client.HttpRequest;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *
 * 支付列表 dialog
 */
public class PayWayListDialog extends DialogFragment {

    private static final String TAG = "PayWayListDialog";

    /**
     * Sent as the itemId body parameter in both payment requests.
     */
    private String id;
    // 微信支付
    private IWXAPI msgApi;

    private RecyclerView recyclerView;
    private ProgressDialog progressDialog;

    /**
     * Puts id in the arguments Bundle so onCreate can read it back, including when the system
     * recreates the fragment.
     */
    public static PayWayListDialog newInstance(String id) {
        final PayWayListDialog dialog = new PayWayListDialog();
        final Bundle args = new Bundle();
        args.putString("id", id);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Sets id directly, but onCreate replaces it with the argument value whenever arguments exist,
     * as they do after newInstance.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            id = getArguments().getString("id");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.dialog_payway_layout, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.pw_pay_way_list_view);
        // Swapping in a transparent background removes the dialog window's default one, so only
        // the inflated layout is drawn.
        final Window window = getDialog().getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // 微信支付
        msgApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");

        // Back and outside touches cannot cancel it, so the user stays on this screen while a
        // request or the Alipay call runs.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage("请稍候...");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Each row is a Pair of drawable resource id and label text.
        final BaseQuickAdapter adapter = new BaseQuickAdapter<Pair<Integer, String>, BaseViewHolder>(R.layout.item_pay_way_layout) {
            @Override
            protected void convert(BaseViewHolder helper, Pair<Integer, String> item) {
                final ImageView iconView = helper.getView(R.id.item_pw_icon_view);
                final TextView nameView = helper.getView(R.id.item_pw_name_view);
                iconView.setImageResource(item.first);
                nameView.setText(item.second);
            }
        };
        // Row order is tied to onItemClick, where position 0 means WeChat and 1 means Alipay;
        // reordering these adds requires changing that switch.
        final List<Pair<Integer, String>> list = new ArrayList<>();
        list.add(new Pair<>(R.drawable.wechatpay_icon, "微信支付"));
        list.add(new Pair<>(R.drawable.alipay_icon, "支付宝支付"));
        recyclerView.setAdapter(adapter);
        adapter.setNewData(list);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Shown before either request starts; each path below dismisses it when it ends.
                showProgress();
                switch (position) {
                    case 0: // 微信支付
                        sendWeiXinPay();
                        break;
                    case 1: // 支付宝支付
                        sendAliPay();
                        break;
                }
            }
        });
    }

    /**
     * 微信支付
     */
    private void sendWeiXinPay() {
        final MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("itemId", id);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_WeixinpayInitUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String s) {
                dismissProgress();
                final JsonObject jo = JsonObject.parse(s);
                final WeixinpayInfoData weixinpayInfoData = WeixinpayInfoData.parser(jo.getJsonObject("data"));
                // When msgApi is null the install check is skipped and the activity starts anyway;
                // if WeChat is missing, this dialog stays open and shows a message.
                if (msgApi != null && !msgApi.isWXAppInstalled()) {
                    ShowMsg.show(getActivity(), R.string.fh43_weixin_app_no_install);
                } else {
                    final Intent toWXpayIntent = new Intent(getActivity(), WXPayEntryActivity.class);
                    toWXpayIntent.putExtra("responseData", weixinpayInfoData);
                    startActivity(toWXpayIntent);
                    // The list closes only after the payment data has been handed to
                    // WXPayEntryActivity.
                    dismiss();
                }
            }

            @Override
            public void fail(int i, String s) {
                MyLog.e(TAG, "网络请求失败 code = " + i + ",message = " + s);
                dismissProgress();
                ShowMsg.show(getActivity(), "支付中产生一点小问题，请您重新发起支付~");
            }
        });
    }

    /**
     * 支付宝支付
     */
    private void sendAliPay() {
        final MyHttpUtils utils = new MyHttpUtils();
        utils.addBodyParam("itemId", id);
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_AlipayInitUrl(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String s) {
                final JsonObject jo = JsonObject.parse(s);
                final AlipayInfoData alipayPayData = AlipayInfoData.parser(jo.getJsonObject("data"));
                // A missing data object or empty payInfo stops here. On the other branch the
                // progress stays visible until the handler receives the Alipay result.
                if (alipayPayData == null || TextUtils.isEmpty(alipayPayData.payInfo)) {
                    dismissProgress();
                    ShowMsg.show(getActivity(), "支付数据异常，请稍候再试！");
                } else {
                    // PayTask.pay blocks until payment finishes, so it runs off the main thread.
                    new Thread(new AliPayRunning(alipayPayData)).start();
                }
            }

            @Override
            public void fail(int i, String s) {
                MyLog.e(TAG, "code = " + i + ",message = " + s);
                dismissProgress();
                ShowMsg.show(getActivity(), "支付中产生一点小问题，请您重新发起支付~");
            }
        });
    }

    /**
     * Decodes payInfo through RSAUtils, runs the blocking Alipay call, then sends the raw result
     * string to handler with what set to 200.
     */
    private class AliPayRunning implements Runnable {

        private AlipayInfoData response;

        private AliPayRunning(AlipayInfoData response) {
            this.response = response;
        }

        @Override
        public void run() {
            String info = response.payInfo;
            String payInfo = RSAUtils.decode(getActivity(), info);
            final PayTask alipay = new PayTask(getActivity());
            // The boolean is the SDK's flag for showing its own loading indicator.
            final String result = alipay.pay(payInfo, true);
            final Message message = new Message();
            message.what = 200;
            message.obj = result;
            handler.sendMessage(message);
        }
    }

    /**
     * Bound to the Looper of the thread that constructs this fragment, so messages from
     * AliPayRunning are handled there, where the progress dialog can be dismissed.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            dismissProgress();
            switch (message.what) {
                case 200:
                    final String result = (String) message.obj;
                    // The result string is not parsed here; subscribers to AliPayResultEvent
                    // interpret it.
                    EventBus.getDefault().post(new AliPayResultEvent(result));
                    break;
            }
            // Returning false passes the message on to Handler.handleMessage, which this plain
            // Handler leaves empty.
            return false;
        }
    });

    /**
     * The isShowing check makes repeated calls harmless, so a second dismiss does nothing.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Guarded the same way, so a tap while the progress is already visible does not show it again.
     */
    private void showProgress() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }
}
