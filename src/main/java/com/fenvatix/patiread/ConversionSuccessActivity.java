/*
 * Shows the result of a finished exchange. showPage packs a serializable ConversionData, the
 * quantity and total-price strings and a request code into an Intent and starts this screen for a
 * result. onCreate reads them back, sets result code 140 at once, inflates the layout, and then
 * runs initViews to bind the widgets before initData fills them. Item details come from
 * data.itemInfo. The receiver block and the postage line depend on need_express, and the
 * receiver's text comes from data.addressInfo.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ConversionData;

/**
 * 兑换成功
 */
public class ConversionSuccessActivity extends MybaseActivity {
	private ConversionSuccessActivity activity;
	private ConversionData data;
	private String conversionNumber;
	private String totalPrice;// 总费用
	/**
	 * Stays -1 unless the caller passed a request code. onBackPressed compares it with 130.
	 */
	private int requestCode=-1;
	
	// 显示页面
	public static void showPage(Activity c,ConversionData data,String conversionNumber,String totalPrice,int requestCode){
		// The extra keys here must match the ones read in onCreate. The caller must be an Activity
		// because the screen is started for a result.
		Intent intent = new Intent(c, ConversionSuccessActivity.class);
		intent.putExtra("data", data);
		intent.putExtra("conversion_number", conversionNumber);
		intent.putExtra("total_price", totalPrice);
		intent.putExtra("requestCode", requestCode);
		c.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		Intent intent = getIntent();
		// initData reads data.itemInfo without a null check, so callers must pass a ConversionData
		// whose itemInfo is set.
		data = (ConversionData) intent.getSerializableExtra("data");
		conversionNumber = intent.getStringExtra("conversion_number");
		totalPrice = intent.getStringExtra("total_price");
		requestCode = intent.getIntExtra("requestCode", -1);
		// Setting 140 here means the caller gets it on any exit that does not replace it,
		// including the system back key.
		setResult(140);

		// Inflated without attaching, then handed to setMyContentView. initViews depends on
		// rootView already existing.
		rootView = mInflater.inflate(
				R.layout.activity_conversion_success, getContentGroup(),
				false);
		setMyContentView(rootView);
		initViews();
		// Must run after initViews, because it writes into the widget fields bound there.
		initData();
	}

	private View rootView;
	private TextView unit_price_textview;// 单价
	private TextView currency_textview;// 币种
	private TextView number_textview;// 数量
	private TextView price_textview;// 价格
	private TextView name_textview;// 商品名字
	private TextView address_textview;// 地址
	private TextView phone_number_textview;// 电话
	private TextView receive_name_textview;// 收货人
	private TextView postage_textview;// 邮费
	private ImageView head_imageview;// 商品头像
	private LinearLayout show_receiving_space_layout;// 显示收货地址
	private Button ok_button;

	protected void initViews() {
		setTitleStr("兑换成功");

		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(140);
				finish();
			}
		});

		head_imageview = (ImageView) rootView.findViewById(R.id.head_imageview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		unit_price_textview = (TextView) rootView
				.findViewById(R.id.unit_price_textview);
		currency_textview = (TextView) rootView
				.findViewById(R.id.currency_textview);
		postage_textview = (TextView) rootView
				.findViewById(R.id.postage_textview);
		number_textview = (TextView) rootView
				.findViewById(R.id.number_textview);
		price_textview = (TextView) rootView.findViewById(R.id.price_textview);
		show_receiving_space_layout = (LinearLayout) rootView
				.findViewById(R.id.show_receiving_space_layout);
		receive_name_textview = (TextView) rootView
				.findViewById(R.id.receive_name_textview);
		phone_number_textview = (TextView) rootView
				.findViewById(R.id.phone_number_textview);
		address_textview = (TextView) rootView
				.findViewById(R.id.address_textview);
		ok_button = (Button) rootView.findViewById(R.id.ok_button);
	}

	protected void initData() {
		// With an empty URL the image view keeps what the layout gives it. The defaults are
		// configured before display, so loading and failure both show default_headimg.
		if (!TextUtils.isEmpty(data.itemInfo.image_url)) {
			bitmapUtils.configDefaultLoadingImage(getResources().getDrawable(
					R.drawable.default_headimg));// 默认图片
			bitmapUtils.configDefaultLoadFailedImage(getResources().getDrawable(
					R.drawable.default_headimg));// 加载失败的
			bitmapUtils.display(head_imageview, data.itemInfo.image_url);
		}
		name_textview.setText(data.itemInfo.name);
		unit_price_textview.setText(data.itemInfo.price);

		// Any currency other than PTB or RMB leaves the currency text as the layout has it.
		if (TextUtils.equals("PTB", data.itemInfo.currency))
			currency_textview.setText("币");
		else if (TextUtils.equals("RMB", data.itemInfo.currency))
			currency_textview.setText("元");

		if (TextUtils.equals("1", data.itemInfo.need_express))// 是否需要收货地址
			show_receiving_space_layout.setVisibility(View.VISIBLE);
		else
			show_receiving_space_layout.setVisibility(View.GONE);

		// The suffix uses data.currency, not itemInfo.currency. For example, need_express "1",
		// free_postage "0", expressAmount "8" and currency "RMB" give "邮费  8元".
		if (TextUtils.equals("1", data.itemInfo.need_express)) {// 是否需要配送
			postage_textview.setVisibility(View.VISIBLE);
			if (TextUtils.equals(data.itemInfo.free_postage, "1"))// 是否包邮
				postage_textview.setText("邮费" + "  " + "包邮");
			else
				postage_textview.setText("邮费" + "  " + data.expressAmount
						+ (TextUtils.equals(data.currency, "PTB") ? "币" : "元"));
		} else
			postage_textview.setVisibility(View.GONE);

		number_textview.setText(conversionNumber);
		price_textview.setText(totalPrice);

		// This is independent of the need_express visibility above, so a visible block can keep
		// the layout's text when addressInfo is null.
		if (data.addressInfo != null) {
			receive_name_textview.setText("收货人：" + data.addressInfo.fullname);
			phone_number_textview.setText("电话：" + data.addressInfo.mobile);
			address_textview.setText("收货地址："
					+ data.addressInfo.provinceName + "  "
					+ data.addressInfo.cityName + "  "
					+ data.addressInfo.regionName + "  "
					+ data.addressInfo.address);
		}

		ok_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The commodity page is opened before this screen finishes with 140.
				MyCommodityActivity.startMyCommodityPage(activity);
				setResult(140);
				activity.finish();
			}
		});

	}
	@Override
	public void onBackPressed() {
		// Only request code 130 sets 140 again here; the value from onCreate already stands for
		// other codes.
		if(requestCode==130)
		setResult(140);
		super.onBackPressed();
	}

}
