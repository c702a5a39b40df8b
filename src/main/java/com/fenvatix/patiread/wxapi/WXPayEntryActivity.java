/*
 * Acts as a short-lived bridge for WeChat Pay: it reads the order data passed in its launch
 * intent, starts the payment through MmpayUtils, and receives the result from the WeChat SDK
 * through the IWXAPIEventHandler callbacks. Each handled result is shown with ShowMsg and posted
 * on EventBus as a WeiXinPayResultEvent, after which the activity finishes. The api field is
 * created only when order data is present, and resumeCount lets the activity close itself when it
 * returns to the front a second time.
 */
package com.fenvatix.patiread.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.WeixinpayInfoData;
import com.fenvatix.patiread.event.WeiXinPayResultEvent;
import com.fenvatix.patiread.pay.weixinpay.MmpayUtils;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.utils.ShowMsg;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * @ClassName: WXPayEntryActivity
 * @Description: 微信支付的回调activity，只作为一个中间跳转使用
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	public final String TAG = "WXPayEntryActivity";
	
	private IWXAPI api;
	private int resumeCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mmpay_response_page);

		WeixinpayInfoData responseData = (WeixinpayInfoData) getIntent().getSerializableExtra("responseData");

		// Without order data there is nothing to pay, so the activity reports failure and
		// finishes; api then stays null, which is why the handleIntent call below is guarded.
		if (responseData == null) {
			ShowMsg.show(this, R.string.fh43_pay_fail);
			finish();
		} else {
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
			api.registerApp("YOUR_WECHAT_APP_ID");
			new MmpayUtils(this, api, responseData).mmpay();
		}

		if (api != null)
			api.handleIntent(getIntent(), this);
	}
	
	@Override
	protected void onResume() {
		// The first onResume follows onCreate, so a count of 2 means the activity has come back to
		// the front once more.
		resumeCount++;
		if(resumeCount == 2)//第二次调用resume，避免快速确认或取消时不能finish
			finish();
		super.onResume();
	}
	
	// 微信发送请求到第三方应用时，会回调到该方法
	@Override
	protected void onNewIntent(Intent intent) {
		MyLog.i(TAG, "---------------onNewIntent...");
		super.onNewIntent(intent);
		// The intent is replaced first so that later getIntent calls see the delivered intent
		// rather than the launch one.
		setIntent(intent);
		api.handleIntent(intent, this);
	}
	
	@Override
	public void onReq(BaseReq baseReq) {
		MyLog.i(TAG, "---------------onReq...");
	} 
	
	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@Override
	public void onResp(BaseResp resp) {
		MyLog.d(TAG, "onFinish, errCode = " + resp.errCode + ", errStr = " + resp.errStr);

		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) { // 如果是微信支付
			switch (resp.errCode) {
			case 0:
				ShowMsg.show(this, R.string.fh43_pay_success);
				// Result code 202 is set only on success, for the caller that started this
				// activity.
				setResult(202);
				EventBus.getDefault().post(new WeiXinPayResultEvent(resp.errCode));
				break;
			case -1:
				ShowMsg.show(this, R.string.fh43_pay_fail);
				EventBus.getDefault().post(new WeiXinPayResultEvent(resp.errCode));
				break;
			case -2: // 用户取消
				ShowMsg.show(this, R.string.fh43_pay_cancel);
				EventBus.getDefault().post(new WeiXinPayResultEvent(resp.errCode));
				break;
			}

			// Error codes other than 0, -1 and -2 fall through the switch with no message or
			// event, but the activity still finishes.
			WXPayEntryActivity.this.finish();

		} else {
			// Responses of any other type are posted as -2, the same code used for a user cancel.
			EventBus.getDefault().post(new WeiXinPayResultEvent(-2));
			WXPayEntryActivity.this.finish();
		}
	}
}
