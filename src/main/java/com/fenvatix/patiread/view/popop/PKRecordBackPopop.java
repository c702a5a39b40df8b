/*
 * Shows a full-width popup over PKRecordActivity that offers to give up, re-record or cancel.
 * Giving up finishes the activity and closes the popup, while the other two buttons only close it.
 * The show and dismiss overrides keep is_show in step with whether the popup is on screen, so
 * callers can read it.
 */
package com.fenvatix.patiread.view.popop;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenvatix.patiread.PKRecordActivity;
import com.fenvatix.patiread.R;

public class PKRecordBackPopop extends PopupWindow {
	private PKRecordActivity context;
	private View view;
	/**
	 * Set to true by showAtLocation and back to false by dismiss. It is never set through other
	 * PopupWindow show methods.
	 */
	public boolean is_show = false;

	public PKRecordBackPopop(PKRecordActivity context) {
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.pk_popop_recordback, null);
		setContentView(view);
		setWidth(-1);
		setHeight(-2);
		initView();
		initData();
	}

	private void initView() {
		Button bt_giveup = (Button) view.findViewById(R.id.bt_giveup);
		bt_giveup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing the host activity comes first, and dismiss then also clears is_show.
				context.finish();
				dismiss();
			}
		});
		Button bt_rerecord = (Button) view.findViewById(R.id.bt_rerecord);
		bt_rerecord.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		Button bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	private void initData() {

	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		is_show = true;
	}

	@Override
	public void dismiss() {
		super.dismiss();
		is_show = false;
	}
}
