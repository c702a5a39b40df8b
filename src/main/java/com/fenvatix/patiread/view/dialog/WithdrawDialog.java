/*
 * Confirms a withdrawal. It shows the amount and service fee with a ￥ prefix and an optional
 * message, and on OK posts openId and amount to the transfer endpoint. While the request runs, a
 * loading dialog is shown and both buttons are disabled, and both callbacks enable them again. A
 * data.status of "1" toasts success, broadcasts it through CommonUtil, notifies the listener and
 * dismisses. Any other status opens a CustomDialog with the server message or a default text, and
 * this dialog stays open for another try.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.CommonUtil;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

public class WithdrawDialog extends Dialog {

	private Context mContext;
	private TextView price_textview,service_price_textview,message_textview;
	private Button cancel_button,ok_button;
	/**
	 * amount holds the price string exactly as it was passed in; it is both displayed and sent to
	 * the server, while service_price is only displayed.
	 */
	private String amount,service_price;
	private String openId;
	private LinearLayout message_layout;
	private OnWithdrawSuccessListener withdrawSuccessListener;
	public WithdrawDialog(Context context, int theme,String openId,String price,String service_price,String message) {
		super(context, theme);
		this.mContext = context;
		this.amount = price;
		this.openId = openId;
		this.service_price = service_price;
		setContentView(R.layout.withdraw_dialog_layout);
		price_textview = (TextView) findViewById(R.id.price_textview);
		service_price_textview = (TextView) findViewById(R.id.service_price_textview);
		message_textview = (TextView) findViewById(R.id.message_textview);
		message_layout = (LinearLayout) findViewById(R.id.message_layout);
		price_textview.setText("￥"+price);
		service_price_textview.setText("￥"+service_price);
		message_textview.setText(message);
		// TextUtils.isEmpty treats null and "" alike, so either one hides the whole message row.
		if(TextUtils.isEmpty(message)){
			message_layout.setVisibility(View.GONE);
		}else{
			message_layout.setVisibility(View.VISIBLE);
		}
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7/8;    //宽度设置为屏幕的7/8
		getWindow().setAttributes(p);
		
		cancel_button = (Button) findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			    dismiss();
			}
		});
		ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				withdraw();
			}
		});
	}
	
	private void withdraw(){
		final LoadingDialog mDialog = new LoadingDialog(getContext(), R.style.MyDialogStyle);
		mDialog.show();
		// Disabling both buttons keeps a second OK tap from sending another request, and Cancel
		// from closing the dialog, while one request is in flight.
		ok_button.setEnabled(false);
		cancel_button.setEnabled(false);
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("openId", this.openId);
		utils.addBodyParam("amount", this.amount);
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_wxTransfersUrl(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String str) {
				mDialog.dismiss();
				ok_button.setEnabled(true);
				cancel_button.setEnabled(true);
				JsonObject jobj = JsonObject.parse(str);
				String status = jobj.getJsonObject("data").getString("status");
				String message = jobj.getJsonObject("data").getString("message");
				if(TextUtils.equals("1", status)){
				   // An empty message falls back to a fixed success text.
				   MToast.toast(getContext(), TextUtils.isEmpty(message)? "提现成功": message);
					CommonUtil.sendWithdrawSuccessBoardcase(getContext());
				   if(withdrawSuccessListener != null){
					   withdrawSuccessListener.success(true);
				   }
				   dismiss();
				}else{
					// The failure is shown in a separate one-button dialog, so its text stays on
					// screen until it is acknowledged.
					final CustomDialog dialog = new CustomDialog(getContext(), R.style.MyDialogStyle);
					dialog.setTitle("安全提示");
					dialog.setMessage(TextUtils.isEmpty(message) ? "提现失败，请稍后重试~" : message);
					dialog.hideNegativeButton();
					dialog.setPositiveButton("知道了",new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							dialog.dismiss();
						}
					} );
					dialog.show();
				}
			}
			
			@Override
			public void fail(int code, String msg) {
				mDialog.dismiss();
				ok_button.setEnabled(true);
				cancel_button.setEnabled(true);
				// Code and message are joined with no separator; for example, code 500 with an
				// empty msg reads "code = 500" followed directly by the default failure text.
				MToast.toast(getContext(), "code = " + code + (TextUtils.isEmpty(msg)? "提现失败，请稍后重试~":msg));
			}
		});
	}
	
    /**
     * Optional; when it is unset, a successful withdrawal still toasts, broadcasts and dismisses.
     */
    public void setOnEditSuccessListener(OnWithdrawSuccessListener withdrawSuccessListener){
    	this.withdrawSuccessListener = withdrawSuccessListener;
    }
    
    public interface OnWithdrawSuccessListener{
    	void success(boolean isSuccess);
    }
	
	
}
