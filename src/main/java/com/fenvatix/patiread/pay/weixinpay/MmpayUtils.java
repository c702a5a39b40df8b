/*
 * Sends a WeChat Pay request built from encrypted pay info. mmpay checks that pay info exists and
 * starts SendPayReqTask. The task shows a progress dialog, then in the background decrypts the
 * info via genPayReq into the shared static PayReq, registers the app and sends the request
 * through IWXAPI. On the UI thread it hides the dialog and, when sending returned false, shows a
 * message and finishes the host activity.
 */
package com.fenvatix.patiread.pay.weixinpay;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.WeixinpayInfoData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.pay.utils.RSAUtils;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import java.lang.ref.WeakReference;

public class MmpayUtils {
    public static final String TAG = "MmpayUtils";

    private IWXAPI msgApi;
    private WeixinpayInfoData responseData;

    public Context context;

    /**
     * Shared by every task; each genPayReq overwrites its fields. When decoding fails, genPayReq
     * returns early and the fields keep their earlier values.
     */
    private static PayReq req = new PayReq();

    public MmpayUtils(Context context, IWXAPI msgApi, WeixinpayInfoData responseData) {
        this.context = context;
        this.msgApi = msgApi;
        this.responseData = responseData;
    }

    public void mmpay() {
        if (responseData != null && !TextUtils.isEmpty(responseData.payInfo)) {
            // The task is static and holds weak references, so a pending task does not keep the
            // context or API alive.
            SendPayReqTask sendPayReqTask = new SendPayReqTask(new WeakReference<>(context),
                    responseData.payInfo, new WeakReference<>(msgApi));
            sendPayReqTask.execute();
        } else {
            MToast.toast(context, "缺少支付信息！");
        }
    }

    private static class SendPayReqTask extends AsyncTask<Void, Void, Boolean> {

        private ProgressDialog dialog;
        private WeakReference<Context> context;
        private String payInfo;
        private WeakReference<IWXAPI> api;

        SendPayReqTask(WeakReference<Context> context, String payInfo, WeakReference<IWXAPI> api) {
            this.context = context;
            this.payInfo = payInfo;
            this.api = api;
            // context.get() must still return a live Context here, since the dialog and its
            // message are built at construction time.
            dialog = new ProgressDialog(context.get());
            dialog.setMessage(context.get().getString(R.string.fh43_ger_prepayid_alert));
        }

        @Override
        protected void onPreExecute() {
            if (dialog != null && !dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Decoding reads an asset and runs RSA, so it happens here off the UI thread.
            genPayReq(context.get(), payInfo);
            api.get().registerApp("WX_APP_ID_PLACEHOLDER");

            // The boolean from sendReq becomes the argument of onPostExecute.
            return api.get().sendReq(req);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            MyLog.d(TAG, "result = " + result);

            // Only an explicit false counts as failure; the cast requires the stored context to be
            // an Activity.
            if (result != null && !result) {
                ShowMsg.show(context.get(), "支付失败，请联系客服");
                ((Activity)context.get()).finish();
            }
        }

    }

    private static void genPayReq(Context context, String s) {
        String jsonObjectStr = RSAUtils.decode(context, s);
        if (TextUtils.isEmpty(jsonObjectStr)) {
            MyLog.e(TAG, "pay data error!");
            return;
        }
        MyLog.d(TAG, "jsonObjectStr = " + jsonObjectStr);

        JsonObject jsonObject = JsonObject.parse(jsonObjectStr);

        // These key names must match the keys in the decrypted JSON exactly.
        req.appId = jsonObject.getString("appid");
        req.partnerId = jsonObject.getString("partnerid");
        req.prepayId = jsonObject.getString("prepayid");
        req.packageValue = jsonObject.getString("package");
        req.nonceStr = jsonObject.getString("noncestr");
        req.timeStamp = jsonObject.getString("timestamp");
        req.sign = jsonObject.getString("sign");
    }
}
