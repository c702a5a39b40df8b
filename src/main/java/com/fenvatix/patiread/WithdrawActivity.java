/*
 * Lets the user withdraw part or all of a balance passed in through start, together with an
 * openid. While the user types, input is cut to two decimal places. The confirm button normalises
 * the text, checks that it lies between 1 and 5000 and does not exceed the balance, and then
 * withdrawPre posts the amount to the server. The reply's data object supplies the amount, service
 * and message shown in a WithdrawDialog, which closes this screen when it reports success.
 * withdrawPrice is shared state: the all-button and the confirm button write it, and withdrawPre
 * reads it.
 */
package com.fenvatix.patiread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.dialog.WithdrawDialog;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * 提现
 *
 */
public class WithdrawActivity extends MybaseActivity {
	private static final String TAG = WithdrawActivity.class.getName();
	private WithdrawActivity activity;

	/**
	 * price is the current balance as text; it is later parsed with Float.parseFloat.
	 */
	public static void start(Context context, String price, String openid) {
		Intent intent = new Intent(context, WithdrawActivity.class);
		intent.putExtra("price", price);
		intent.putExtra("openid", openid);
		context.startActivity(intent);
	}

	private String price;
	private String openid;
	private View rootView;
	private EditText price_edittext;
	private TextView price_textview;
	private Button ok_button;
	private TextView all_textview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Intent intent = getIntent();
		price = intent.getStringExtra("price");
		openid = intent.getStringExtra("openid");
		rootView = mInflater.inflate(R.layout.activity_withdraw,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("提现");
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		price_textview = (TextView) findViewById(R.id.price_textview);
		price_textview.setText(price + "元");
		price_edittext = (EditText) findViewById(R.id.price_edittext);
		price_edittext.addTextChangedListener(new SearchWather(price_edittext));

		all_textview = (TextView) findViewById(R.id.all_textview);
		all_textview.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Fills in the whole balance; setText passes through SearchWather, so a balance
				// with more than two decimals is truncated in the field, while withdrawPrice keeps
				// the raw value until the confirm button rewrites it.
				price_edittext.setText(price);
				withdrawPrice = price;
			}
		});
		ok_button = (Button) findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (price_edittext.getText() == null
						|| TextUtils.isEmpty(price_edittext.getText()
								.toString().trim())) {
					MToast.toast(activity, "请输入您要提现的金额~");
					return;
				}

				withdrawPrice = price_edittext.getText() == null ? "0"
						: price_edittext.getText().toString();

				// A lone dot would make parseFloat throw, so it counts as zero; text such as "12."
				// or ".5" parses as it is.
				if (TextUtils.equals(".", withdrawPrice)) {
					withdrawPrice = "0";
				}
				priceF = Float.parseFloat(withdrawPrice);

				// The "#.##" pattern drops trailing zeros and rounds half-even, so "3.50" becomes
				// "3.5" and "12." becomes "12"; the result is written back into the field with the
				// cursor at its end.
				withdrawPrice = format.format(priceF);

				price_edittext.setText(withdrawPrice);

				price_edittext.setSelection(withdrawPrice.length());

				// Example: 0.5 fails the range check, and 80 against a balance of 50 fails the
				// balance check below.
				if (priceF < 1 || priceF > 5000) {
					MToast.toast(activity, "提现金额应该在1 ~ 5000之间");
					return;
				}

				if (priceF > Float.parseFloat(price)) {
					MToast.toast(activity, "提现金额不能大于您当前的余额~");
					return;
				}

				withdrawPre();

			}
		});

	}

	private void withdrawPre() {

		// Repeats the click handler's checks on withdrawPrice before any request is made.
		if (Float.parseFloat(withdrawPrice) < 1
				|| Float.parseFloat(withdrawPrice) > 5000) {
			MToast.toast(activity, "提现金额应该在1 ~ 5000之间");
			return;
		}
		if (Float.parseFloat(withdrawPrice) > Float.parseFloat(price)) {
			MToast.toast(activity, "提现金额不能大于您当前的余额~");
			return;
		}

		final LoadingDialog mDialog = new LoadingDialog(activity,
				R.style.MyDialogStyle);
		// The non-cancelable dialog and the disabled button stop a second request from starting
		// while this one runs; both callbacks undo them.
		mDialog.setCancelable(false);
		mDialog.show();
		ok_button.setEnabled(false);

		MyHttpUtils httputils = new MyHttpUtils();
		httputils.addBodyParam("amount", withdrawPrice);
		httputils.send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_WithdrawPriceList(), new MyHttpUtils.OnNetCallBack() {

					@Override
					public void success(String result) {
						mDialog.dismiss();
						ok_button.setEnabled(true);
						if (TextUtils.isEmpty(result)) {
							MToast.toast(activity, "数据有误，请您稍后重试~");
							return;
						}

						// The expected reply has a data object with message, amount and service
						// strings; a missing data object, or an empty amount or service, ends with
						// a toast that prefers the server's message when one is present.
						JsonObject models = JsonObject.parse(result);

						if (models == null) {
							MToast.toast(activity, "数据有误，请您稍后重试~");
							return;
						}

						if (models.getJsonObject("data") == null) {
							MToast.toast(activity, "数据有误，请您稍后重试~");
							return;
						}
						String message = models.getJsonObject("data")
								.getString("message");
						String amount = models.getJsonObject("data").getString(
								"amount");
						String service = models.getJsonObject("data").getString(
								"service");

						if (TextUtils.isEmpty(amount)
								|| TextUtils.isEmpty(service)) {
							MToast.toast(activity,
									TextUtils.isEmpty(message) ? "数据有误，请您稍后重试~" : message);
							return;
						}

						WithdrawDialog dialog = new WithdrawDialog(activity,
								R.style.MyDialogStyle, openid, amount, service, message);
						dialog.setCancelable(false);
						dialog.setOnEditSuccessListener(new WithdrawDialog.OnWithdrawSuccessListener() {

							@Override
							public void success(boolean isSuccess) {
								// Only a reported success closes this screen; otherwise the user
								// stays on it and can retry.
								if (isSuccess) {
									activity.finish();
								}
							}
						});
						dialog.show();
					}

					@Override
					public void fail(int errorCode, String message) {
						mDialog.dismiss();
						ok_button.setEnabled(true);
						MToast.toast(activity,
								TextUtils.isEmpty(message) ? "提现失败，请重试~" : message);
					}
				});
	}

	@Override
	protected void initData() {
	}



	/**
	 * Amount as entered, later replaced by its formatted form; starts at "0".
	 */
	private String withdrawPrice = "0";
	private Float priceF;
	/**
	 * Locale.US keeps the decimal separator a dot whatever the device locale, matching what
	 * Float.parseFloat accepts in withdrawPre.
	 */
	private DecimalFormat format = new DecimalFormat("#.##",
			new DecimalFormatSymbols(Locale.US));


	/**
	 * Truncates, rather than rounds, the fraction part to two digits as the user types.
	 */
	class SearchWather implements TextWatcher {
		private EditText editText;

		public SearchWather(EditText edit) {
			this.editText = edit;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			MyLog.i("zhl", "onTextChanged......ss = " + s);
			String edstr = editText.getText().toString();
			// Skips text ending in a dot so "12." can still be typed; "3.456" splits into "3" and
			// "456" and is rewritten to "3.45", while text with two dots gives three parts and is
			// left alone.
			if (edstr.contains(".") && !edstr.endsWith(".")) {
				String[] str = edstr.split("[.]");
				MyLog.i("zhl", "str.lengh = " + str.length);
				if (str.length == 2 && str[1].length() > 2) {
					// setText calls this watcher again; the second pass sees at most two decimals
					// and changes nothing, so the recursion stops after one level, and the cursor
					// is moved to the end because setText resets it.
					editText.setText(str[0] + "." + str[1].substring(0, 2));
					editText.setSelection((str[0] + "." + str[1].substring(0, 2)).length());
				}

			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			MyLog.i("zhl", "afterTextChanged......s = " + s);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			MyLog.i("zhl", "beforeTextChanged......s = " + s);
		}
	}

	/**
	 * Accepts a positive integer without leading zeros with an optional one- or two-digit
	 * fraction, a lone "0", or a single digit with one or two decimals: "10.25" and "0.5" match,
	 * "05" and "1.234" do not.
	 */
	public static boolean stringFilter(String str) throws PatternSyntaxException {
		String regEx = "(^[1-9](\\d+)?(\\.\\d{1,2})?$)|(^0$)|(^\\d\\.\\d{1,2}$)";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		return m.matches();
	}

}
