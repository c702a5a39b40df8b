/*
 * Starts an Alipay payment off the UI thread: the encrypted pay string is decoded with
 * RSAUtils.decode, passed to the SDK's PayTask, and the raw result string is sent to the caller's
 * Handler as a message tagged SDK_PAY_FLAG.
 */
package com.fenvatix.patiread.pay.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.fenvatix.patiread.data.AlipayInfoData;
import com.fenvatix.patiread.pay.utils.RSAUtils;

public class AlipayUtils {
    public final String TAG = "com.fenvatix.modulepay.alipay.AlipayUtils";

    /**
     * Value of Message.what for pay results, so the receiving Handler can tell them from its other
     * messages.
     */
    public static final int SDK_PAY_FLAG = 1;

    public static void alipay(final Activity activity, final Handler handler, AlipayInfoData data) {
        // Null data or empty payInfo stops here with a toast, so no thread starts and the handler
        // receives no message.
        if (data == null || TextUtils.isEmpty(data.payInfo)) {
            Toast.makeText(activity, "支付数据不完善", Toast.LENGTH_SHORT).show();
            return;
        }

        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(activity);
            // PayTask.pay blocks until the payment flow ends, which is why this runs on its own
            // thread.
            String payResult = alipay.pay(RSAUtils.decode(activity, data.payInfo), true);

            Message msg = new Message();
            msg.what = SDK_PAY_FLAG;
            msg.obj = payResult;
            handler.sendMessage(msg);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
