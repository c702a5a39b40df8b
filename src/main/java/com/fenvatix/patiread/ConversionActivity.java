/*
 * Shows a confirmation screen for exchanging one item, identified by the "id" extra. It POSTs that
 * id, parses the reply into ConversionData, and fills in the item, a quantity stepper limited by
 * quota_left, an optional shipping-address block and a running total. Pressing confirm POSTs the
 * exchange. Success opens ConversionSuccessActivity for request 130, and other outcomes show a
 * result dialog. The field data stays null until the first load succeeds, and everything from
 * initPage on reads it. Address changes arrive through a broadcast receiver that is registered in
 * onCreate and unregistered in onDestroy.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ConversionData;
import com.fenvatix.patiread.data.ExpressAddressData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.MyHttpUtils.OnNetCallBack;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.Locale;

/**
 * Screen state lives in instance fields: num and temp_buy_num hold the chosen quantity, and
 * total_price holds the last computed total that is sent on to the success page.
 */
public class ConversionActivity extends MybaseActivity {
	private static final String TAG = ConversionActivity.class.getName();
	private ConversionActivity activity;
	private View rootView;
	private ConversionData data = null;
	private String id;
	/**
	 * Quantity kept as text because it is both shown in order_small_num and posted as "number";
	 * every change also moves temp_buy_num by the same step.
	 */
	private String num = "1";//数量
	private String total_price;//合计
	//UI
	private ImageView head_imageview;//图片
	private TextView name_textview;//名称
	private TextView unit_price_textview;//单价
	private TextView currency_textview;//币种
	private View order_small_minus;//减
	private TextView order_small_num;//数量
	private View order_small_add;//加
	private LinearLayout receiving_space_layout;//收货地址
	private LinearLayout add_receiving_space_layout;
	private LinearLayout show_receiving_space_layout;
	private TextView name_and_number_textview;
	private TextView address_textview;
	private TextView price_textview;
	private Button ok_button;
	private LinearLayout express_price_layout;
	private TextView express_price_textview;
	
	private AlertDialog conversionResultDialog;
	
	/**
	 * Upper bound for the plus button, read from quota_left in initPage; an empty quota_left gives
	 * 0, so no increase is ever allowed.
	 */
	private long temp_inventory_num;//库存
	private long temp_buy_num;//购买数量
	
	/**
	 * Plain start with no result expected, so the 120 result set on success goes nowhere.
	 */
	public static void showConversionPage(Context context,String id) {
		Intent intent = new Intent(context,ConversionActivity.class);
		intent.putExtra("id", id);
		context.startActivity(intent);
	}
	
	/**
	 * The context is cast to Activity, so passing any other Context throws ClassCastException; the
	 * caller later receives result 120 when an exchange completes.
	 */
	public static void showConversionPageForResult(Context context,String id,int requestCode) {
		Intent intent = new Intent(context,ConversionActivity.class);
		intent.putExtra("id", id);
		((Activity)context).startActivityForResult(intent,requestCode);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		id = getIntent().getStringExtra("id");
		rootView = mInflater.inflate(R.layout.conversion_activity_layout, getContentGroup(),false);
		setMyContentView(rootView);
		// The receiver registered here is unregistered in onDestroy, keeping the pair balanced for
		// the activity's lifetime.
		IntentFilter addressFilter = new IntentFilter();
		addressFilter.addAction("pati.initorder.updateaddress");
		registerReceiver(addressAndLoginReceiver, addressFilter);
		// Views must be bound before initData, because the network callback writes straight into
		// them.
		initViews();
		initData();
	}
	
	@Override
	protected void initViews() {
		
		setTitleStr("确认兑换");
		
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.finish();
			}
		});
		head_imageview = (ImageView) rootView.findViewById(R.id.head_imageview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		unit_price_textview = (TextView) rootView.findViewById(R.id.unit_price_textview);
		currency_textview = (TextView) rootView.findViewById(R.id.currency_textview);
		order_small_minus = rootView.findViewById(R.id.order_small_minus);
		order_small_num = (TextView) rootView.findViewById(R.id.order_small_num);
		order_small_add = rootView.findViewById(R.id.order_small_add);
		receiving_space_layout = (LinearLayout) rootView.findViewById(R.id.receiving_space_layout);
		add_receiving_space_layout = (LinearLayout) rootView.findViewById(R.id.add_receiving_space_layout);
		show_receiving_space_layout = (LinearLayout) rootView.findViewById(R.id.show_receiving_space_layout);
		name_and_number_textview = (TextView) rootView.findViewById(R.id.name_and_number_textview);
		address_textview = (TextView) rootView.findViewById(R.id.address_textview);
		price_textview = (TextView) rootView.findViewById(R.id.price_textview);
		ok_button = (Button) rootView.findViewById(R.id.ok_button);
		express_price_layout = (LinearLayout) rootView.findViewById(R.id.express_price_layout);
		express_price_textview = (TextView) rootView.findViewById(R.id.express_price_textview);
	}
	
	@Override
	protected void initData() {
		requestData();
	}
	
	/**
	 * Loads the item: clears any empty or error page, shows loading, and POSTs the id; a null
	 * parse of the reply's "data" object or a network failure both end on the retry page built by
	 * showNullContentPage.
	 */
	private void requestData(){
		hideOtherPage();
		showLoading();
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("id", id);
		httpUtils.send(HttpMethod.POST, RequstManagerWrapper.get_ConfrmExchangeUrl(), new OnNetCallBack() {
			
			@Override
			public void success(String jsonStr) {
				hideOtherPage();
				JsonObject json= JsonObject.parse(jsonStr);
				data = ConversionData.parser(json.getJsonObject("data"));
				
				if(data==null){
					showNullContentPage("暂无数据");
					return;
				}
				
				initPage();
			}
			
			@Override
			public void fail(int code, String msg) {
				hideOtherPage();
				showNullContentPage(msg);
			}
		});
	}

	
	/**
	 * Precondition: data is non-null; called only from the success callback once the parse
	 * succeeded.
	 */
	private void initPage(){
		
		// 本地赋值
		if (!TextUtils.isEmpty(data.itemInfo.image_url)) {
			bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(R.drawable.default_headimg));
			bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(R.drawable.default_headimg));
			bitmapUtils.display(head_imageview, data.itemInfo.image_url);
		}
		name_textview.setText(data.itemInfo.name);
		unit_price_textview.setText(data.itemInfo.price);
		// Only the codes "PTB" and "RMB" get a unit label; any other currency leaves the label as
		// laid out.
		if (TextUtils.equals("PTB", data.itemInfo.currency)) {
			currency_textview.setText("币");
		} else if (TextUtils.equals("RMB", data.itemInfo.currency)){
			currency_textview.setText("元");
		}
		// Long.parseLong throws on non-numeric text, so quota_left must be empty or a whole
		// number.
		temp_inventory_num = TextUtils.isEmpty(data.itemInfo.quota_left)?0:Long.parseLong(data.itemInfo.quota_left);
		temp_buy_num = Long.parseLong(num);
		order_small_minus.setOnClickListener(click);
		order_small_add.setOnClickListener(click);
		order_small_num.setText(num);
		
		if (temp_buy_num == 0) {
			MToast.toast(activity, "抱歉，您暂时无法兑换该商品");
			order_small_num.setText("0");
		}
		
		// Both address rows open ReceivingSpaceEditActivity, type 1 to add and type 2 to edit the
		// current address; onActivityResult here ignores 110 and 111, and the page updates the
		// address only in addressAndLoginReceiver.
		add_receiving_space_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReceivingSpaceEditActivity.class);
				intent.putExtra("type", 1);
				activity.startActivityForResult(intent, 111);
			}
		});
		show_receiving_space_layout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ReceivingSpaceEditActivity.class);
				intent.putExtra("address", data.addressInfo);
				intent.putExtra("type", 2);
				intent.putExtra("position", -1);
				activity.startActivityForResult(intent, 110);
			}
		});
		
		// 加载数据
		if (TextUtils.equals("1", data.itemInfo.need_express)) {
			if (data.addressInfo != null) {
				show_receiving_space_layout.setVisibility(View.VISIBLE);
				add_receiving_space_layout.setVisibility(View.GONE);
				express_price_layout.setVisibility(View.VISIBLE);
				if (TextUtils.equals(data.itemInfo.free_postage, "1")) {
					express_price_textview.setText("包邮");
				} else {
					// The fee's unit comes from the order-level data.currency, not from
					// itemInfo.currency.
					express_price_textview.setText(data.expressAmount+(TextUtils.equals(data.currency, "PTB")?"币":"元"));
				}
				name_and_number_textview.setText(data.addressInfo.fullname + "    " + data.addressInfo.mobile);
				address_textview.setText(data.addressInfo.provinceName+"  "+ 
										data.addressInfo.cityName+"  "+
										data.addressInfo.regionName+"  "+
										data.addressInfo.address);
			}else {
				show_receiving_space_layout.setVisibility(View.GONE);
				add_receiving_space_layout.setVisibility(View.VISIBLE);
				express_price_layout.setVisibility(View.GONE);
			}
		} else {
			receiving_space_layout.setVisibility(View.GONE);
			express_price_layout.setVisibility(View.GONE);
		}
		// Confirm checks in order: a shipped item with no address is refused, then a quota_left of
		// exactly 0 is refused, and only then does conversion run.
		ok_button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (TextUtils.equals("1", data.itemInfo.need_express) && data.addressInfo == null) {
					MToast.toast(activity, "请选择您的收货地址！");
					return ;
				}
				if(!TextUtils.isEmpty(data.itemInfo.quota_left)&&Long.parseLong(data.itemInfo.quota_left)==0){
					MToast.toast(activity, "抱歉，您超出了该商品的最大兑换数量限制");
				}else {
					conversion();
				}
			}
		});
		
		
		initPrice();
	}
	
	
	
	
	
	
	/**
	 * Shared handler for the minus and plus buttons; each accepted step changes num and
	 * temp_buy_num together and recomputes the total.
	 */
	OnClickListener click = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.order_small_minus:// -
				if(Long.parseLong(num)==0){
					return ;
				}
				// The quantity never goes below 1; at 1 the user only gets a toast.
				if(Long.parseLong(num)==1){
					MToast.toast(activity, "不能再少了，最少需要选择1件~");
				}else{
					temp_buy_num = temp_buy_num - 1;
					num = String.valueOf(Long.parseLong(num)-1);
					order_small_num.setText(num);
					initPrice();
				}
				break;
			case R.id.order_small_add:// +
				// Plus is refused once the next count would pass the stored limit, e.g. quota_left
				// "3" and num "3": 4 > 3 shows the stock toast and num stays "3".
				if(temp_buy_num+1>temp_inventory_num){
					MToast.toast(activity, "库存不够啦");
				}else{
					if(!TextUtils.isEmpty(data.itemInfo.quota_left)&&(temp_buy_num+1)>Long.parseLong(data.itemInfo.quota_left)){
						MToast.toast(activity, "抱歉，您超出了该商品的最大兑换数量限制");
					}else{
						temp_buy_num = temp_buy_num + 1;
						num = String.valueOf(Long.parseLong(num)+1);
						order_small_num.setText(num);
						initPrice();
					}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Total = quantity × unit price, plus expressAmount only when need_express is "1",
	 * free_postage is exactly "0" and a fee is known; floats are used, so the result is rounded by
	 * the two-decimal format.
	 */
	private void initPrice() {
		// Locale.US fixes '.' as the decimal separator, which the split on "\\." below depends on.
		DecimalFormat df = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		float fPrice = Long.parseLong(num) * Float.parseFloat(data.itemInfo.price);
		if (TextUtils.equals("1", data.itemInfo.need_express) && 
				TextUtils.equals("0", data.itemInfo.free_postage) && !TextUtils.isEmpty(data.expressAmount)) {
			fPrice = fPrice + Float.parseFloat(data.expressAmount);
		}
		total_price = df.format(fPrice);
		// Drops trailing zeros from the two decimals: 2 × 1.25 gives "2.50", then "50" % 10 == 0
		// gives "2.5"; "3.00" becomes "3"; "2.35" is left as is.
		String priceAfter = total_price.split("\\.")[1];
		if(Integer.parseInt(priceAfter) % 10 == 0){
			if(Integer.parseInt(priceAfter) == 0){
				total_price = total_price.split("\\.")[0];
			}else{
				total_price = total_price.split("\\.")[0] + "." + Integer.parseInt(priceAfter)/10;
			}
		}
		price_textview.setText(total_price);
	}

	/**
	 * Handles the address broadcast: it takes the address, the fee and the currency from the
	 * intent extras, redraws the address and fee rows, and recomputes the total with the new fee.
	 */
	BroadcastReceiver addressAndLoginReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			MyLog.e("debug", "action = " + intent.getAction());
			if (TextUtils.equals("pati.initorder.updateaddress", intent.getAction())) {
				data.addressInfo = (ExpressAddressData) intent.getSerializableExtra("data");
				show_receiving_space_layout.setVisibility(View.VISIBLE);
				add_receiving_space_layout.setVisibility(View.GONE);
				name_and_number_textview.setText(MessageFormat.format("{0}    {1}", data.addressInfo.fullname,data.addressInfo.mobile));
				address_textview.setText(MessageFormat.format("{0}  {1}  {2}  {3}", data.addressInfo.provinceName,data.addressInfo.cityName,
						data.addressInfo.regionName,data.addressInfo.address)
				);
				// The fee row is made visible here whatever need_express is, unlike initPage.
				express_price_layout.setVisibility(View.VISIBLE);
				data.expressAmount = intent.getStringExtra("express_price");
				data.currency = intent.getStringExtra("currency");
				// Any free_postage other than "1" shows the received fee; initPrice still adds
				// that fee only when free_postage is "0".
				if (!TextUtils.equals("1", data.itemInfo.free_postage)) {
					express_price_textview.setText(MessageFormat.format("{0}{1}", data.expressAmount,(TextUtils.equals(data.currency, "PTB")?"币":"元")));
					initPrice();
				} else {
					express_price_textview.setText("包邮");
					initPrice();
				}
			}
		}
	};
	
	
	/**
	 * 兑换
	 */
	private void conversion(){
		// The button stays disabled until either callback re-enables it, so a second tap cannot
		// send a second exchange while one is in flight.
		ok_button.setEnabled(false);
		if (mDialog != null && !mDialog.isShowing()) {
			mDialog.show();
		}
		
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("itemId", id);
		// Items with no address send an empty addressId rather than leaving the parameter out.
		httpUtils.addBodyParam("addressId", data.addressInfo == null?"":data.addressInfo.id);
		httpUtils.addBodyParam("number", num);
		httpUtils.send(HttpMethod.POST, RequstManagerWrapper.get_ExchangeItemUrl(), new OnNetCallBack() {
			
			@Override
			public void success(String jsonStr) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				ok_button.setEnabled(true);
				JsonObject root = JsonObject.parse(jsonStr);
				// status "1" leads to the success page, whose result 140 is handled in
				// onActivityResult; other statuses go to the dialog, and transport failures use
				// "-1".
				String status = root.getJsonObject("data").getString("status");
				String message = root.getJsonObject("data").getString("message");
				
				if (TextUtils.equals(status, "1")) {
					ConversionSuccessActivity.showPage(activity, data,num+"",total_price,130);
				}else{
					showResultDialog(status, message);
				}
			}
			
			@Override
			public void fail(int code, String msg) {
				ok_button.setEnabled(true);
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				showResultDialog("-1", TextUtils.isEmpty(msg)?"兑换失败了，请您稍后重试~":msg);
			}
		});
	}
	
	/**
	 * Replaces any dialog still showing with a new one, so only one result dialog exists at a
	 * time.
	 */
	private void showResultDialog(String status,String message){
		if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
			conversionResultDialog.dismiss();
		}
		conversionResultDialog = null;
		conversionResultDialog = new AlertDialog.Builder(activity).create();
		// The custom layout is set after show(), since an AlertDialog builds its own content when
		// first shown and would replace a layout set earlier.
		conversionResultDialog.show();
		// Not cancelable, so Back and outside taps do nothing unless an OnKeyListener below
		// handles Back.
		conversionResultDialog.setCancelable(false);
		conversionResultDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);
		TextView content_textview = (TextView) conversionResultDialog.getWindow().findViewById(R.id.content_textview);
		// The dialog's own button; it hides the page's ok_button field inside this method.
		Button ok_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.ok_button);
		Button cancel_button = (Button) conversionResultDialog.getWindow().findViewById(R.id.cancel_button);
		
		// Closing by button or by Back returns 120 to the caller and finishes this screen.
		if (TextUtils.equals(status, "1")) {//兑换成功
			content_textview.setText(TextUtils.isEmpty(message)?"兑换成功！":message);
			ok_button.setText("我知道了");
			ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
			ok_button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
						setResult(120);
						activity.finish();
						conversionResultDialog.dismiss();
					}
				}
			});
			conversionResultDialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键关闭界面
						conversionResultDialog.dismiss();
						setResult(120);
						activity.finish();
						return true;
					}
					
					return false;
				}
			});
			cancel_button.setVisibility(View.GONE);
		}else if(TextUtils.equals(status, "2")){//余额不足
			content_textview.setText(TextUtils.isEmpty(message)?"您的朗读币不足，请您充值~":message);
			ok_button.setText("去充值");
			ok_button.setBackgroundResource(R.drawable.yellow_gradient_corners_25_bg);
			ok_button.setOnClickListener(new OnClickListener() {
				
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
			cancel_button.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					conversionResultDialog.dismiss();
				}
			});
		}else{//兑换失败
			// Any other status, including the "-1" transport failure, only closes the dialog and
			// leaves the screen open for another try.
			content_textview.setText(TextUtils.isEmpty(message)?"兑换失败，请重新试试吧~":message);
			ok_button.setText("我知道了");
			ok_button.setBackgroundResource(R.drawable.blue_gradient_corners_25_bg);
			ok_button.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v) {
					if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
						conversionResultDialog.dismiss();
					}
				}
			});
			conversionResultDialog.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					
					if (keyCode == KeyEvent.KEYCODE_BACK) {// 点击返回键关闭界面
						conversionResultDialog.dismiss();
						return true;
					}
					
					return false;
				}
			});
			cancel_button.setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Shows the empty page with msg and a retry action that runs the whole load again through
	 * requestData.
	 */
	private void showNullContentPage(String msg){
		hideOtherPage();
		showNullContentPage(()->{ requestData(); }, msg); 
	}
	
	
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog from outliving its window when the activity goes away.
		if (conversionResultDialog != null && conversionResultDialog.isShowing()) {
			conversionResultDialog.dismiss();
		}
		if (addressAndLoginReceiver != null) {
			unregisterReceiver(addressAndLoginReceiver);
		}
		super.onDestroy();
	}
	
	
	/**
	 * The success page answers request 130 with 140; this screen passes 120 on to its own caller
	 * and closes, matching the success dialog's result.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 130 && resultCode == 140) {
			setResult(120);
			activity.finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
