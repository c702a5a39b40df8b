/*
 * Shows a seven-slot check-in calendar in a dialog, built from the SignTableData given to the
 * constructor, and lets the user check in for today's slot or patch a missed one through two POST
 * requests. onCreate sizes the window, then initView binds the widgets, then initData paints each
 * slot from its hasSigned flag: "1" is signed, "2" is patchable, and any other value is open.
 * initData also records the first open slot as the check-in target for sign(), and gives patchable
 * slots a tap that calls patchSign(). Both request callbacks write "1" back into the shared table
 * and repaint only the affected slot. For the seventh slot, checkContinuity() decides whether the
 * box is drawn open.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.data.SignOptionData;
import com.fenvatix.patiread.data.SignTableData;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

public class SigninDialog extends Dialog {

	private Context mContext;
	/**
	 * Holds the slot list plus a table-level hasSigned flag. initData reads indices 0 to 6
	 * directly, so the list must hold at least seven entries or get() throws
	 * IndexOutOfBoundsException.
	 */
	private SignTableData data;

	public SigninDialog(Context context, int theme, SignTableData data) {
		super(context, theme);
		mContext = context;
		this.data = data;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_sign_in2);

		// Sizes the window from the display with integer division. On a 1080x1920 screen the width
		// is 1080*13/16 = 877 (the .5 is dropped) and the height is 1920*3/4 = 1440.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth() * 13 / 16;
		lp.height = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight() * 3 / 4;
		getWindow().setAttributes(lp);

		// A null table is rejected before any widget lookup. The return keeps initView and
		// initData from dereferencing data after dismiss() has been called.
		if (data == null) {
			MToast.toast(mContext, "大王，当前暂无签到信息，请稍后重试~");
			dismiss();
			return;
		}

		// initView must run first, because initData writes to the widget fields it fills.
		initView();
		initData();
	}

	/**
	 * Slot that sign() marks as signed on success. It stays -1 until initData finds a slot whose
	 * flag is neither "1" nor "2".
	 */
	private int staySignIndex = -1;
	/**
	 * Slot index of the most recent patch tap. It is read only when the patchSign response
	 * arrives, so a later tap replaces it.
	 */
	private int patchIndex = -1;
	/**
	 * Latches once the first open slot is claimed, so later open slots do not overwrite
	 * staySignIndex or the temp views. Example: flags 1,2,0,0,0,0,0 make slot 2 the check-in
	 * target.
	 */
	private boolean confirmIndex = false;
	/**
	 * Image of the check-in target slot, switched to the signed icon when sign() succeeds.
	 */
	private ImageView tempImageView;
	private TextView tempTextView;

	/**
	 * Runs one block per slot for indices 0 to 5, then a variant for the box slot 6. A "1" shows
	 * the signed icon. A "2" shows the patch icon and installs a tap that records the slot index
	 * and view, then sends that slot's same_signed value. Any other value shows the empty box and
	 * may claim the slot as the check-in target.
	 */
	private void initData() {
		final SignOptionData data1 = data.signTable.get(0);
		day_one_textview.setText(data1.description);
		if (TextUtils.equals("1", data1.hasSigned)) {
			day_one_imageview.setImageResource(R.drawable.red_sign_ok);
		} else if (TextUtils.equals("2", data1.hasSigned)) {
			day_one_imageview.setImageResource(R.drawable.icon_patch_sign);
			day_one_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 0;
					tempPatchImageview = day_one_imageview;
					patchSign(data1.same_signed);
				}
			});
		} else {
			// Scanning runs from 0 to 6, so only the earliest open slot becomes the target.
			if (confirmIndex == false) {
				staySignIndex = 0;
				tempTextView = day_one_textview;
				tempImageView = day_one_imageview;
				confirmIndex = true;
			}
			day_one_imageview.setImageResource(R.drawable.red_box);
		}

		final SignOptionData data2 = data.signTable.get(1);
		day_two_textview.setText(data2.description);
		if (TextUtils.equals("1", data2.hasSigned)) {
			day_two_imageview.setImageResource(R.drawable.red_sign_ok);
		} else if (TextUtils.equals("2", data2.hasSigned)) {
			day_two_imageview.setImageResource(R.drawable.icon_patch_sign);
			day_two_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 1;
					tempPatchImageview = day_two_imageview;
					patchSign(data2.same_signed);
				}
			});
		} else {
			if (confirmIndex == false) {
				staySignIndex = 1;
				tempTextView = day_two_textview;
				tempImageView = day_two_imageview;
				confirmIndex = true;
			}
			day_two_imageview.setImageResource(R.drawable.red_box);
		}

		final SignOptionData data3 = data.signTable.get(2);
		day_three_textview.setText(data3.description);
		if (TextUtils.equals("1", data3.hasSigned)) {
			day_three_imageview.setImageResource(R.drawable.red_sign_ok);
		} else if (TextUtils.equals("2", data3.hasSigned)) {
			day_three_imageview.setImageResource(R.drawable.icon_patch_sign);
			day_three_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 2;
					tempPatchImageview = day_three_imageview;
					patchSign(data3.same_signed);
				}
			});
		} else {
			if (confirmIndex == false) {
				staySignIndex = 2;
				tempTextView = day_three_textview;
				tempImageView = day_three_imageview;
				confirmIndex = true;
			}
			day_three_imageview.setImageResource(R.drawable.red_box);
		}

		final SignOptionData data4 = data.signTable.get(3);
		day_four_textview.setText(data4.description);
		if (TextUtils.equals("1", data4.hasSigned)) {
			day_four_imageview.setImageResource(R.drawable.red_sign_ok);
		} else if (TextUtils.equals("2", data4.hasSigned)) {
			day_four_imageview.setImageResource(R.drawable.icon_patch_sign);
			day_four_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 3;
					tempPatchImageview = day_four_imageview;
					patchSign(data4.same_signed);
				}
			});
		} else {
			if (confirmIndex == false) {
				staySignIndex = 3;
				tempTextView = day_four_textview;
				tempImageView = day_four_imageview;
				confirmIndex = true;
			}
			day_four_imageview.setImageResource(R.drawable.red_box);
		}

		final SignOptionData data5 = data.signTable.get(4);
		day_five_textview.setText(data5.description);
		if (TextUtils.equals("1", data5.hasSigned)) {
			day_five_imageview.setImageResource(R.drawable.red_sign_ok);
		} else if (TextUtils.equals("2", data5.hasSigned)) {
			day_five_imageview.setImageResource(R.drawable.icon_patch_sign);
			day_five_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 4;
					tempPatchImageview = day_five_imageview;
					patchSign(data5.same_signed);
				}
			});
		} else {
			if (confirmIndex == false) {
				staySignIndex = 4;
				tempTextView = day_five_textview;
				tempImageView = day_five_imageview;
				confirmIndex = true;
			}
			day_five_imageview.setImageResource(R.drawable.red_box);
		}

		final SignOptionData data6 = data.signTable.get(5);
		day_six_textview.setText(data6.description);
		if (TextUtils.equals("1", data6.hasSigned)) {
			day_six_imageview.setImageResource(R.drawable.red_sign_ok);
		} else if (TextUtils.equals("2", data6.hasSigned)) {
			day_six_imageview.setImageResource(R.drawable.icon_patch_sign);
			day_six_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 5;
					tempPatchImageview = day_six_imageview;
					patchSign(data6.same_signed);
				}
			});
		} else {
			if (confirmIndex == false) {
				staySignIndex = 5;
				tempTextView = day_six_textview;
				tempImageView = day_six_imageview;
				confirmIndex = true;
			}
			day_six_imageview.setImageResource(R.drawable.red_box);
		}

		// The box slot shows its own description only once signed. Otherwise it keeps a fixed
		// label and the closed box image.
		final SignOptionData data7 = data.signTable.get(6);
		if (TextUtils.equals("1", data7.hasSigned)) {
			golden_box_textview.setText(data7.description);
			golden_box_imageview.setImageResource(R.drawable.golden_box_open);
		} else if (TextUtils.equals("2", data7.hasSigned)) {
			golden_box_imageview.setImageResource(R.drawable.icon_patch_sign);
			golden_box_imageview.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					patchIndex = 6;
					tempPatchImageview = golden_box_imageview;
					patchSign(data7.same_signed);
				}
			});
		} else {
			if (confirmIndex == false) {
				staySignIndex = 6;
				tempTextView = golden_box_textview;
				tempImageView = golden_box_imageview;
				confirmIndex = true;
			}
			golden_box_textview.setText("神秘宝箱");
			golden_box_imageview.setImageResource(R.drawable.golden_box);
		}

		// The button follows the table-level flag, not the slots. When it is "1" the listener is
		// removed, so the button cannot send another check-in.
		if (TextUtils.equals("1", data.hasSigned)) {
			sign_button.setText("已签到");
			sign_button.setBackgroundResource(R.drawable.bg_sign_button_ok);
			sign_button.setOnClickListener(null);
		} else {
			sign_button.setText("签到");
			sign_button.setBackgroundResource(R.drawable.bg_sign_button);
			sign_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sign();
				}
			});
		}

		close_sign_icon_imageview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Disables the button while the request is in flight, so repeated taps cannot send duplicate
	 * check-ins. The success and fail callbacks both re-enable it.
	 */
	private void sign() {
		sign_button.setEnabled(false);
		sign_button.setText("签到中...");

		new MyHttpUtils().send(HttpRequest.HttpMethod.POST,
				RequstManagerWrapper.get_SignUrl(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String json) {
						sign_button.setEnabled(true);

						// Status and message are read from the nested "data" object. Status "1"
						// means success, and an empty message falls back to built-in text.
						JsonObject jsonObject = JsonObject.parse(json);
						String status = jsonObject.getJsonObject("data")
								.getString("status");
						String message = jsonObject.getJsonObject("data")
								.getString("message");

						if (TextUtils.equals("1", status)) {
							MToast.toast(mContext,
									TextUtils.isEmpty(message) ? "签到成功！"
											: message);

							// Updates the in-memory table first, so the checkContinuity() call
							// below already counts this slot.
							data.signTable.get(staySignIndex).hasSigned = "1";
							// For the box slot, the image opens only when every slot in the table
							// is "1"; its description is shown either way. Any other slot simply
							// swaps to the signed icon through tempImageView.
							if (staySignIndex == 6) {
								if (checkContinuity()) {
									golden_box_imageview
											.setImageResource(R.drawable.golden_box_open);
								}
								golden_box_textview
										.setText(data.signTable.get(6).description);
							} else {
								tempImageView
										.setImageResource(R.drawable.red_sign_ok);
							}

							// After success the button is enabled again but has no listener, so
							// further taps do nothing.
							sign_button
									.setBackgroundResource(R.drawable.bg_sign_button_ok);
							sign_button.setOnClickListener(null);
							sign_button.setText("已签到");
						} else {
							// A non-"1" status restores the label from "signing" so the user can
							// tap again.
							sign_button.setText("签到");
							MToast.toast(
									mContext,
									TextUtils.isEmpty(message) ? "大王，签到失败，请您重新试试~"
											: message);
						}
					}

					@Override
					public void fail(int errorCode, String msg) {
						sign_button.setEnabled(true);
						sign_button.setText("签到");
						MToast.toast(mContext,
								TextUtils.isEmpty(msg) ? "签到失败！" : msg);
					}
				});
	}

	/**
	 * Returns true only when every slot's hasSigned equals "1". A single patchable or open slot
	 * makes it false, and an empty list returns true.
	 */
	private boolean checkContinuity() {
		for (int i = 0; i < data.signTable.size(); i++) {
			if (!TextUtils.equals("1", data.signTable.get(i).hasSigned)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Posts the slot's same_signed value as the "same_signed" body parameter. Unlike sign(), it
	 * disables nothing, so each tap sends its own request.
	 */
	private void patchSign(String same_signed) {
		MyHttpUtils utils = new MyHttpUtils();
		utils.addBodyParam("same_signed", same_signed);
		utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.get_RepairSignUrl(),
				new MyHttpUtils.OnNetCallBack() {
					@Override
					public void success(String json) {
						JsonObject jsonObject = JsonObject.parse(json);
						String status = jsonObject.getJsonObject("data")
								.getString("status");
						String message = jsonObject.getJsonObject("data")
								.getString("message");

						// Status "1" writes "1" back and repaints the slot, the same way sign()
						// does but using patchIndex and tempPatchImageview. Status "2" and all
						// other statuses only show a message. No branch removes the slot's click
						// listener.
						if (TextUtils.equals("1", status)) {
							MToast.toast(mContext,
									TextUtils.isEmpty(message) ? "补签成功！"
											: message);

							data.signTable.get(patchIndex).hasSigned = "1";

							if (patchIndex == 6) {
								if (checkContinuity()) {
									golden_box_imageview
											.setImageResource(R.drawable.golden_box_open);
								}
								golden_box_textview
										.setText(data.signTable.get(6).description);
							} else {
								tempPatchImageview
										.setImageResource(R.drawable.red_sign_ok);
							}
						} else if (TextUtils.equals("2", status)) {
							MToast.toast(mContext,
									TextUtils.isEmpty(message) ? "本轮已经补签过~"
											: message);
						} else {
							MToast.toast(
									mContext,
									TextUtils.isEmpty(message) ? "大王，补签失败，请您重新试试~"
											: message);
						}
					}

					@Override
					public void fail(int errorCode, String msg) {
						MToast.toast(mContext,
								TextUtils.isEmpty(msg) ? "补签失败！" : msg);
					}
				});
	}

	/**
	 * Binds every widget by id. findViewById only finds these views after setContentView has run
	 * in onCreate.
	 */
	private void initView() {
		golden_box_layout = (LinearLayout) findViewById(R.id.golden_box_layout);
		day_six_layout = (LinearLayout) findViewById(R.id.day_six_layout);
		day_five_layout = (LinearLayout) findViewById(R.id.day_five_layout);
		day_four_layout = (LinearLayout) findViewById(R.id.day_four_layout);
		day_three_layout = (LinearLayout) findViewById(R.id.day_three_layout);
		day_two_layout = (LinearLayout) findViewById(R.id.day_two_layout);
		day_one_layout = (LinearLayout) findViewById(R.id.day_one_layout);

		golden_box_textview = (TextView) findViewById(R.id.golden_box_textview);
		day_six_textview = (TextView) findViewById(R.id.day_six_textview);
		day_five_textview = (TextView) findViewById(R.id.day_five_textview);
		day_four_textview = (TextView) findViewById(R.id.day_four_textview);
		day_three_textview = (TextView) findViewById(R.id.day_three_textview);
		day_two_textview = (TextView) findViewById(R.id.day_two_textview);
		day_one_textview = (TextView) findViewById(R.id.day_one_textview);

		golden_box_imageview = (ImageView) findViewById(R.id.golden_box_imageview);
		day_six_imageview = (ImageView) findViewById(R.id.day_six_imageview);
		day_five_imageview = (ImageView) findViewById(R.id.day_five_imageview);
		day_four_imageview = (ImageView) findViewById(R.id.day_four_imageview);
		day_three_imageview = (ImageView) findViewById(R.id.day_three_imageview);
		day_two_imageview = (ImageView) findViewById(R.id.day_two_imageview);
		day_one_imageview = (ImageView) findViewById(R.id.day_one_imageview);

		close_sign_icon_imageview = (ImageView) findViewById(R.id.close_sign_icon_imageview);

		sign_button = (Button) findViewById(R.id.sign_button);
	}

	private LinearLayout golden_box_layout;

	private LinearLayout day_six_layout;

	private LinearLayout day_five_layout;

	private LinearLayout day_four_layout;

	private LinearLayout day_three_layout;

	private LinearLayout day_two_layout;

	private LinearLayout day_one_layout;

	private TextView golden_box_textview;

	private TextView day_six_textview;

	private TextView day_five_textview;

	private TextView day_four_textview;

	private TextView day_three_textview;

	private TextView day_two_textview;

	private TextView day_one_textview;

	private ImageView golden_box_imageview;

	private ImageView day_six_imageview;

	private ImageView day_five_imageview;

	private ImageView day_four_imageview;

	private ImageView day_three_imageview;

	private ImageView day_two_imageview;

	private ImageView day_one_imageview;

	/**
	 * Image of the most recently tapped patch slot, switched to the signed icon when its patch
	 * succeeds.
	 */
	private ImageView tempPatchImageview;

	private ImageView close_sign_icon_imageview;

	private Button sign_button;
}
