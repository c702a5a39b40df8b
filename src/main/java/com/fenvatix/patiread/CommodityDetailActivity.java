/*
 * Shows one commodity's details, fetched with the id passed in the launching Intent, and lets the
 * user share it, call for consultation or start an exchange. requestData posts the id, stores the
 * parsed response in the data field and calls updateData, which fills the views from
 * data.itemInfo. Because onResume repeats the request, the page refreshes whenever it returns to
 * the foreground, such as after the exchange screen closes. The loading page appears only while
 * data is still null, so later refreshes update the views in place.
 */
package com.fenvatix.patiread;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.CommodityDetailData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.share.SocialShare;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.BitmapUtil;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.http.client.HttpRequest;

import java.text.MessageFormat;

public class CommodityDetailActivity extends MybaseActivity {

	private CommodityDetailActivity activity;

	private String id;

	private View rootView;
	private ImageView head_imageview;//图片
	private TextView name_textview;//商品名称
	private TextView price_textview;//价格
	private TextView currency_textview;//单位
	private TextView inventory_textview;//库存
	private TextView trade_num_textview;//已售(成交量)
	private WebView webview;//详情
	private TextView no_image_text_textview;//无详情
	private LinearLayout consult_layout;//咨询
	private Button conversion_button;//立即兑换按钮
	
	/**
	 * The context must be an Activity, since it is cast for startActivityForResult; the id is the
	 * only extra and is read back in onCreate.
	 */
	public static void showCommodityDetailPage(Context context, String id, int request_code) {
		Intent intent = new Intent(context, CommodityDetailActivity.class);
		intent.putExtra("id", id);
		((Activity) context).startActivityForResult(intent, request_code);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		id = getIntent().getStringExtra("id");
		// Inflated against the content group with attachToRoot false, so the root gets that
		// parent's layout params without being attached here; setMyContentView then installs it.
		rootView = mInflater.inflate(R.layout.commodity_detail_activity_layout, getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		setTitleStr("商品详情");
		setLeftButton(R.layout.fh41_backbutton, v -> activity.finish());
		// Shares the title, content, image and link taken from the response's shareInfo.
		setRightButton(R.layout.sharebutton, v -> {
			// 数据未加载时无分享内容
			if (activity.data == null || activity.data.shareInfo == null) {
				return;
			}
			new SocialShare(activity).show(activity.data.shareInfo.title, activity.data.shareInfo.content, activity.data.shareInfo.image_url, activity.data.shareInfo.click_url);
		});

		head_imageview = (ImageView) rootView.findViewById(R.id.head_imageview);
		name_textview = (TextView) rootView.findViewById(R.id.name_textview);
		price_textview = (TextView) rootView.findViewById(R.id.price_textview);
		currency_textview = (TextView) rootView.findViewById(R.id.currency_textview);
		inventory_textview = (TextView) rootView.findViewById(R.id.inventory_textview);
		trade_num_textview = (TextView) rootView.findViewById(R.id.trade_num_textview);
		webview = (WebView) rootView.findViewById(R.id.webview);
		no_image_text_textview = (TextView) rootView.findViewById(R.id.no_image_text_textview);
		consult_layout = (LinearLayout) rootView.findViewById(R.id.consult_layout);
		conversion_button = (Button) rootView.findViewById(R.id.conversion_button);
	}

	@Override
	protected void initData() {
		requestData();
	}

	/**
	 *网络请求--商品明细
	 */
	private void requestData() {
		// Only the first load shows the loading page; when an earlier response is kept, refreshes
		// from onResume or a retry run silently over the existing views.
		if (data == null) {
			showLoading();
		}
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("id", id);
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_CommodityDetailUrl(), new MyHttpUtils.OnNetCallBack() {

			@Override
			public void success(String result) {
				hideOtherPage();
				JsonObject object = JsonObject.parse(result);
				// The field is overwritten by each successful response, and a null parse result
				// shows the no-data page with a retry. A failed request keeps the earlier data in
				// the field while the empty page is shown.
				data = CommodityDetailData.parser(object.getJsonObject("data"));
				if(data == null){
					showNullContentPage("暂无数据");
					return;
				}else{
					updateData();
				}
			}

			@Override
			public void fail(int statusCode, String result) {
				hideOtherPage();
				showNullContentPage(result);
			}
		});
	}
	
	private CommodityDetailData data;
	/**
	 * 刷新数据
	 */
	private void updateData(){
		// Without itemInfo nothing is redrawn, and the views keep whatever they showed before.
		if(data == null || data.itemInfo == null){
			return;
		}
		if(!TextUtils.isEmpty(data.itemInfo.image_url)){
			bitmapUtils.display(head_imageview, data.itemInfo.image_url, new BitmapLoadCallBack<View>() {
				@Override
				public void onLoadCompleted(View view, String s, Bitmap bitmap, BitmapDisplayConfig bitmapDisplayConfig, BitmapLoadFrom bitmapLoadFrom) {
					// The downloaded bitmap is scaled to the screen width and four-fifths of that
					// as height before being set on the view; for example, a width of 1080 gives
					// 1080 by 864.
					Bitmap map = BitmapUtil.zoom(bitmap, screenWidth, screenWidth * 4 / 5);
					head_imageview.setImageBitmap(map);
				}
				// A failed image load leaves the image view as it was.
				@Override
				public void onLoadFailed(View view, String s, Drawable drawable) {

				}
			});
		}
		name_textview.setText(data.itemInfo.name);
		price_textview.setText(data.itemInfo.price);
		// Only the currency codes PTB and RMB are mapped to a unit label; any other value leaves
		// the label's previous text.
		if(TextUtils.equals("PTB", data.itemInfo.currency)){
			currency_textview.setText("币");
		}else if(TextUtils.equals("RMB", data.itemInfo.currency)){
			currency_textview.setText("元");
		}
		// MessageFormat inserts the raw inventory and sold-count strings after their labels.
		inventory_textview.setText(MessageFormat.format("库存：{0}", data.itemInfo.inventory));
		trade_num_textview.setText(MessageFormat.format("已售：{0}", data.itemInfo.trade_num));
		if(!TextUtils.isEmpty(data.itemInfo.detail)){
			no_image_text_textview.setVisibility(View.GONE);
			webview.setVisibility(View.VISIBLE);
			// The detail HTML is loaded with UTF-8 and a single-column layout, and scroll bars are
			// turned off so the web view scrolls as part of the page.
			webview.getSettings().setDefaultTextEncodingName("UTF-8");
			webview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
			webview.setVerticalScrollBarEnabled(false);
			webview.setVerticalScrollbarOverlay(false);
			webview.setHorizontalScrollBarEnabled(false);
			webview.setHorizontalScrollbarOverlay(false);
			webview.loadDataWithBaseURL(null, data.itemInfo.detail, "text/html", "UTF-8", null);
		}else{
			no_image_text_textview.setVisibility(View.VISIBLE);
			webview.setVisibility(View.GONE);
		}
		consult_layout.setOnClickListener(v -> {
			// data.tel is read at tap time; an empty number only shows a toast instead of dialing.
			if (TextUtils.isEmpty(data.tel)) {
				MToast.toast(activity, "暂无咨询电话");
			} else {
				AppTools.callPhone(data.tel);
			}
		});
		// The listener is cleared first so that a refresh finding the item sold out leaves no
		// exchange handler from an earlier render.
		conversion_button.setOnClickListener(null);
		// An empty inventory or the exact string "0" counts as sold out; any other string, even a
		// non-numeric one, enables the exchange button.
		if (TextUtils.isEmpty(data.itemInfo.inventory) || TextUtils.equals(data.itemInfo.inventory, "0")) {
			conversion_button.setText("已售罄");
			conversion_button.setBackgroundColor(getResources().getColor(R.color.base_sub_title_color));
		} else {
			conversion_button.setText("立即兑换");
			conversion_button.setBackgroundColor(getResources().getColor(R.color.red));
			// Opens the exchange screen for this id with request code 110; onActivityResult adds
			// nothing, and the refresh on return comes from onResume.
			conversion_button.setOnClickListener(v -> ConversionActivity.showConversionPageForResult(activity, id, 110));
		}
	}
	
	/**
	 * Hides any other page, then shows the empty page with txt and a retry that reruns
	 * requestData.
	 */
	private void showNullContentPage(String txt){
		hideOtherPage();
		showNullContentPage(this::requestData, txt);
	}

	/**
	 * 返回图文详情页面html，添加meta标签控制图片显示大小
	 * 
	 * @param bodyHTML
	 * @return
	 */
	private String getHtmlData(String bodyHTML) {
		String head = "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> <style>img{max-width: 100%; width:auto; height:auto;}</style></head><body>";
		String foot = "</body></html>";
		return head + bodyHTML + foot;
	}

	@Override
	protected void onResume() {
		// This also runs right after onCreate, so the detail is requested at creation and again at
		// each resume, which keeps stock and sold counts current after returning from the exchange
		// screen.
		super.onResume();
		initData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
}
