/*
 * Screen for adding or editing one delivery address: the launching intent's "type" picks add (1)
 * or edit (2), and in edit mode supplies the address to prefill. Typed text and the province, city
 * and region picked through RegionSpainnerManager are mirrored into two objects: data, the address
 * handed back, and requestData, the POST fields. tempData holds the values that isChange compares
 * against. Leaving runs checkData, then isChange, and asks for confirmation only when something
 * differs. Saving validates, skips the request when nothing changed, POSTs to the save-address
 * URL, and on a positive returned addressId sets a result, broadcasts UPDATE_ADDRESS_ACTION and
 * finishes.
 */
package com.fenvatix.patiread;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fenvatix.patiread.base.MybaseActivity;
import com.fenvatix.patiread.data.ExpressAddressData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.AppTools;
import com.fenvatix.patiread.utils.MToast;
import com.fenvatix.patiread.utils.MyLog;
import com.fenvatix.patiread.view.RegionSpainnerManager;
import com.lidroid.xutils.http.client.HttpRequest;

public class ReceivingSpaceEditActivity extends MybaseActivity {

	/**
	 * Kept so showChangeDialog can tell whether a discard prompt is already on screen.
	 */
	private AlertDialog changeDialog;
	private ReceivingSpaceEditActivity activity;
	private EditText receiving_person_edittext;
	private EditText receiving_number_edittext;
	private EditText receiving_address_detail_edittext;
	private RegionSpainnerManager region;
	private View fh20_shaixuan_spainnergroup;
	private View rootView;
	private int type;// 1：add 2：modify
	/**
	 * Passed through unchanged from the intent (default -1) into both the result and the
	 * broadcast.
	 */
	private int position;
	/**
	 * Working copy of the address: checkData and the region callbacks overwrite it, and on success
	 * it is returned as the "item" extra and the broadcast's "data" extra.
	 */
	private ExpressAddressData data;
	/**
	 * Baseline for isChange; any of its eight compared fields differing from data counts as an
	 * edit.
	 */
	private ExpressAddressData tempData = new ExpressAddressData();

	/**
	 * Holds the values sent to the server; built from data in onCreate and refreshed by checkData
	 * and the region callbacks.
	 */
	private EditExpressAddressRequestData requestData;

	private String id;

	/**
	 * Both filled from the save response's "data" object and forwarded in the broadcast.
	 */
	private String expressPrice;

	private String currency;

	public static final String UPDATE_ADDRESS_ACTION = "pati.initorder.updateaddress";
	public static final String TAG = "com.fenvatix.patiread.ReceivingSpaceEditActivity";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		Intent mIntent = getIntent();
		type = mIntent.getIntExtra("type", 0);
		requestData = new EditExpressAddressRequestData();
		// With no "type" extra the method stops here, so no layout is inflated and initViews and
		// initData never run.
		if (type == 0) {
			return;
		} else if (type == 1) {
			data = new ExpressAddressData();
			// In add mode tempData gets the same province "-1", city "99" and region "100" values
			// that submit rejects as unchosen, while requestData's region fields stay null because
			// generateRequestData only sets action for type 1.
			data.copy(tempData);
			// 初始化默认的选择的地址
			tempData.province = "-1";
			tempData.city = "99";
			tempData.region  = "100";
			position = mIntent.getIntExtra("position", -1);
		} else if (type == 2) {
			// Edit mode requires the caller to put a Serializable ExpressAddressData under
			// "address"; data is dereferenced on the next line.
			data = (ExpressAddressData) mIntent.getSerializableExtra("address");
			data.copy(tempData);
			position = mIntent.getIntExtra("position", -1);
		}
		// Must run before initData, which reads requestData's province, city and region to
		// preselect the region pickers.
		requestData.generateRequestData(data, type);
		rootView = mInflater.inflate(R.layout.receiving_space_edit_activity,
				getContentGroup(), false);
		setMyContentView(rootView);
		initViews();
		initData();
	}

	@Override
	protected void initViews() {
		if (type == 1) {
			setTitleStr("添加地址");
		} else if (type == 2) {
			setTitleStr("编辑地址");
		}
		// Same leave logic as onKeyDown: checkData must sync the fields into data before isChange
		// compares them.
		setLeftButton(R.layout.fh41_backbutton, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AppTools.hiddenKeyBoard(activity);
				checkData();
				if (isChange()) {
						showChangeDialog();
				} else {
					activity.finish();
				}
			}

		});

		setTitleRightInfo("保存", new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AppTools.hiddenKeyBoard(activity);
				submit();
			}
		});


		fh20_shaixuan_spainnergroup = rootView.findViewById(R.id.fh20_shaixuan_spainnergroup);
		receiving_person_edittext = (EditText) rootView
				.findViewById(R.id.receiving_person_edittext);
		receiving_number_edittext = (EditText) rootView
				.findViewById(R.id.receiving_number_edittext);
		receiving_address_detail_edittext = (EditText) rootView
				.findViewById(R.id.receiving_address_detail_edittext);
	}

	@Override
	protected void initData() {
		if (type == 2) {
			receiving_person_edittext.setText(data.fullname);
			receiving_number_edittext.setText(data.mobile);
			receiving_address_detail_edittext.setText(data.address);
		}
		// requestData is always non-null here, so these fall through to its fields; in add mode
		// all three are null.
		showRegion(requestData==null?null:requestData.province, requestData==null?null:requestData.city, requestData==null?null:requestData.region);
	}

	private void submit() {
		// Each check stops at the first missing field, shows one toast and returns without sending
		// anything.
		if (receiving_person_edittext.getText()==null||TextUtils.isEmpty(receiving_person_edittext.getText().toString().trim())) {
			MToast.toast(activity, "请您填写收件人姓名");
			return ;
		}
		if (receiving_number_edittext.getText()==null||TextUtils.isEmpty(receiving_number_edittext.getText().toString().trim())) {
			MToast.toast(activity, "请您填写收件人电话号码");
			return ;
		}
		if (receiving_address_detail_edittext.getText()==null||TextUtils.isEmpty(receiving_address_detail_edittext.getText().toString().trim())) {
			MToast.toast(activity, "请填写收件人的详细地址");
			return ;
		}
		// A province passes only if its label text is non-empty and the stored code is neither
		// empty nor "-1"; the city and region checks below do the same with "99" and "100".
		if (((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region1_textview)).getText()==null||TextUtils.isEmpty(((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region1_textview)).getText().toString().trim()) || TextUtils.isEmpty(requestData.province) || TextUtils.equals("-1", requestData.province)) {
			MToast.toast(activity, "请完善您的省份信息");
			return ;
		}
		if (((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region2_textview)).getText()==null||TextUtils.isEmpty(((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region2_textview)).getText().toString().trim())|| TextUtils.isEmpty(requestData.city) || TextUtils.equals("99", requestData.city)) {
			MToast.toast(activity, "请完善您的城市信息");
			return ;
		}
		if (((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region3_textview)).getText()==null||TextUtils.isEmpty(((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region3_textview)).getText().toString().trim())|| TextUtils.isEmpty(requestData.region) || TextUtils.equals("100", requestData.region)) {
			MToast.toast(activity, "请完善您的区域信息");
			return ;
		}
		
		// Syncs the edit texts into data and requestData, so the comparison and the POST body both
		// use the trimmed current input.
		checkData();
		if (!isChange()) {
			MToast.toast(activity, "您当前没有修改");
			activity.finish();
			return ;
		}
		
		// Blocks a second tap on "保存" while the request is in flight; both callbacks turn clicking
		// back on.
		getTitleRightGroup().setClickable(false);
		MyHttpUtils httpUtils = new MyHttpUtils();
		httpUtils.addBodyParam("addressId", requestData.addressId);
		httpUtils.addBodyParam("fullname", requestData.fullname);
		httpUtils.addBodyParam("mobile", requestData.mobile);
		httpUtils.addBodyParam("province", requestData.province);
		httpUtils.addBodyParam("city", requestData.city);
		httpUtils.addBodyParam("region", requestData.region);
		httpUtils.addBodyParam("address", requestData.address);
		// The body carries addressId, which stays null in add mode, since generateRequestData only
		// copies it for type 2.
		httpUtils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.save_AddressUrl(), new MyHttpUtils.OnNetCallBack() {
			@Override
			public void success(String result) {
				getTitleRightGroup().setClickable(true);
				JsonObject object = JsonObject.parse(result);
				MyLog.i("zhl","resultObject = "+ object.toJsonString());
				String addressId = object.getJsonObject("data").getString("addressId");
				
				// A returned addressId of 0 or less is treated as a failed save: the screen stays
				// open with a retry toast.
				if (Long.parseLong(addressId) <= 0) {
					if (type == 1) {
						MToast.toast(activity, "添加地址失败，请重试！");
					}else if (type == 2) {
						MToast.toast(activity, "修改地址失败，请重试！");
					}
				}else{
					// Postage and currency are read only on success and only forwarded in the
					// broadcast, not in the activity result.
					expressPrice = object.getJsonObject("data").getString("postage");
					currency = object.getJsonObject("data").getString("currency");
					// Add mode returns result code 211 with the new id and the completed address;
					// edit mode returns 210 with the position and the edited address.
					if (type == 1) {
						MToast.toast(activity, "添加地址成功！");
						Intent intent = new Intent();
						intent.putExtra("id",addressId);
						//将信息补全返回给上级
						data.id = addressId;
						data.address = requestData.address;
						data.fullname = requestData.fullname;
						data.mobile = requestData.mobile;
						data.id = addressId;
						intent.putExtra("item", data);
						setResult(211, intent);
					}else if (type == 2) {
						MToast.toast(activity, "修改地址成功！");
						Intent intent = new Intent();
						intent.putExtra("position",position);
						intent.putExtra("item", data);
						setResult(210, intent);
					}
					//发射一个广播
					Intent intentBroadCast = new Intent(UPDATE_ADDRESS_ACTION);
					// The broadcast goes out for both modes, after setResult and just before
					// finish.
					intentBroadCast.putExtra("data", data);
					intentBroadCast.putExtra("position",position);
					intentBroadCast.putExtra("express_price",expressPrice);
					intentBroadCast.putExtra("currency",currency);
					activity.sendBroadcast(intentBroadCast);
					//退出本界面
					activity.finish();
				}
			}
			@Override
			public void fail(int errCode, String errInfo) {
				// Failure re-enables saving and shows the server's message, or a generic retry
				// text when that message is empty.
				getTitleRightGroup().setClickable(true);
				MyLog.i("zhl","message = "+ errInfo);
				if (type == 1) {
					MToast.toast(activity, TextUtils.isEmpty(errInfo)?"添加地址失败，请重试！":errInfo);
				}else if (type == 2) {
					MToast.toast(activity, TextUtils.isEmpty(errInfo)?"修改地址失败，请重试！":errInfo);
				}
			}
		});
	}

	/**
	 * Each call builds a new RegionSpainnerManager on the picker group, seeded with the given
	 * codes.
	 */
	private void showRegion(String province, String city, String region) {
		this.region = new RegionSpainnerManager(activity);
		fh20_shaixuan_spainnergroup = rootView.findViewById(R.id.fh20_shaixuan_spainnergroup);
		this.region.shwoRegion(
				fh20_shaixuan_spainnergroup,
				new RegionSpainnerManager.checkRegionListener() {
					@Override
					public void onChooseRegion(String regionlevel,
							String regionName) {
					}

					@Override
					public void setRegion(String region, String regionName) {
						// Every picked level updates both requestData, for validation and the
						// POST, and data, for isChange and the result.
						requestData.region = region;
						data.region = region;
					}

					@Override
					public void setProvince(String province, String regionName) {
						requestData.province = province;
						data.province = province;
					}

					@Override
					public void setCity(String city, String regionName) {
						requestData.city = city;
						data.city = city;
					}

					@Override
					public void setPosx(String posx) {
					}

					@Override
					public void setPosy(String posy) {
					}

				}, province, city, region);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the back key's down event; returning true stops the default finish so the
		// discard prompt can appear.
		if (keyCode == event.KEYCODE_BACK&&event.getAction()==KeyEvent.ACTION_DOWN) {
			AppTools.hiddenKeyBoard(activity);
			checkData();
			if (isChange()) {
				showChangeDialog();
			}else {
				activity.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	public void showChangeDialog() {
		// Repeated back presses reuse the visible dialog instead of stacking new ones.
		if (changeDialog != null && changeDialog.isShowing()) {
			return;
		} else {
			// The dialog is shown before setContentView, and its buttons are looked up in that
			// custom layout afterwards.
			changeDialog = new AlertDialog.Builder(activity).create();
			changeDialog.show();
			changeDialog.getWindow().setContentView(
					R.layout.confirm_dialog_layout);
			((TextView) changeDialog.getWindow().findViewById(
					R.id.content_textview)).setText("确认放弃您对当前收货地址信息的改动吗？");
			((Button) changeDialog.getWindow().findViewById(R.id.ok_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							changeDialog.dismiss();
							activity.finish();
						}
					});
			((Button) changeDialog.getWindow().findViewById(R.id.cancel_button))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View arg0) {
							changeDialog.dismiss();
						}
					});
		}
	}

	/**
	 * Inner, non-static class so generateRequestData can also set the activity's id field.
	 */
	public class EditExpressAddressRequestData {
		//地址名
		public String address;
		//市
		public String city;
		//地址列表uid
		public String addressId;
		public String action;
		//收件人姓名
		public String fullname;
		public String mobile;
		//省
		public String province;
		//区
		public String region;

		/**
		 * For type 1 only action is set and every other field stays null; for type 2 all address
		 * fields are copied from item.
		 */
		public void generateRequestData(ExpressAddressData item, int type) {
			if (type == 1) {
				this.action = "add";
			} else if (type == 2) {
				this.action = "mod";
				this.addressId = item.id;
				this.address = item.address;
				this.city = item.city;
				this.fullname = item.fullname;
				id = item.id;
				this.mobile = item.mobile;
				this.province = item.province;
				this.region = item.region;
			}
		}

	}

	/**
	 * Name, phone and detail address go into both objects, but the three region label texts go
	 * only into data, which isChange never compares.
	 */
	public void checkData(){
		//为了后面的比较，要把输入的数据同步到data中
		requestData.fullname = receiving_person_edittext.getText().toString().trim();
		data.fullname = receiving_person_edittext.getText().toString().trim();
		requestData.mobile = receiving_number_edittext.getText().toString().trim();
		data.mobile = receiving_number_edittext.getText().toString().trim();
		requestData.address = receiving_address_detail_edittext.getText().toString().trim();
		data.address = receiving_address_detail_edittext.getText().toString().trim();
		data.provinceName = ((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region1_textview)).getText().toString().trim();
		data.cityName = ((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region2_textview)).getText().toString().trim();
		data.regionName = ((TextView)fh20_shaixuan_spainnergroup.findViewById(R.id.shaixuan_region3_textview)).getText().toString().trim();
	}
	
	public boolean isChange(){
		MyLog.i("zhl", data.toString());
		MyLog.i("zhl", tempData.toString());
		// Uses TextUtils.equals, so two null values count as equal; postcode and id are compared
		// even though this screen never edits them.
		return !(TextUtils.equals(data.address, tempData.address)&&
			TextUtils.equals(data.city, tempData.city)&&
			TextUtils.equals(data.fullname, tempData.fullname)&&
			TextUtils.equals(data.id, tempData.id)&&
			TextUtils.equals(data.mobile, tempData.mobile)&&
			TextUtils.equals(data.postcode, tempData.postcode)&&
			TextUtils.equals(data.province, tempData.province)&&
			TextUtils.equals(data.region, tempData.region));
	}
	
	
}
