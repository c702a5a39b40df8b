/*
 * Shows a popup of three choices for leaving a recording screen: record again, give up, or cancel.
 * Record again calls rerecord on whichever of the five recording activity types the context is and
 * then closes the popup. Give up finishes the hosting Activity, and cancel only closes. The public
 * is_show field tracks visibility through the overridden show and dismiss. The two button labels
 * can be changed after construction.
 */
package com.fenvatix.patiread.view.popop;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;

import com.fenvatix.patiread.HMReciteActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.ReadingRecordActivity;
import com.fenvatix.patiread.ReciteActivity;
import com.fenvatix.patiread.RecitingRecordActivity;
import com.fenvatix.patiread.RecordActivity;
import com.umeng.analytics.MobclickAgent;

public class RecordBackPopop extends PopupWindow {

	private Context context;
	private View view;
	/**
	 * True between showAtLocation and dismiss, so callers can check whether the popup is open.
	 */
	public boolean is_show;
	private Button btRerecord;
	private Button btGiveup;
	private Button bt_cancel;

	public RecordBackPopop(Context context) {
		super();
		this.context = context;
		view = LayoutInflater.from(context).inflate(R.layout.popop_recordback, null);
		setContentView(view);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		initView();
		initData();
	}

	private void initView() {
		btRerecord = (Button) view.findViewById(R.id.bt_rerecord);
		btRerecord.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(context, "ReadAgain");
				// Checked in order; if the context is none of the listed activities, nothing is
				// re-recorded but the popup still closes.
				if (context instanceof RecordActivity) {
					((RecordActivity) context).rerecord();
				} else if(context instanceof ReciteActivity){
					((ReciteActivity) context).rerecord();
				}else if(context instanceof HMReciteActivity){
					((HMReciteActivity)context).rerecord();
				}else if(context instanceof ReadingRecordActivity){
					((ReadingRecordActivity)context).rerecord();
				}else if(context instanceof RecitingRecordActivity){
					((RecitingRecordActivity)context).rerecord();
				}
				dismiss();
			}
		});

		btGiveup = (Button) view.findViewById(R.id.bt_giveup);
		// Casts the context to Activity, so the popup must be built from an Activity. That
		// activity is finished before the popup is dismissed.
		btGiveup.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((Activity) context).finish();
				dismiss();
			}
		});
		
		bt_cancel = (Button) view.findViewById(R.id.bt_cancel);
		bt_cancel.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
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
	
	/**
	 * Relabels the record-again button; its click action stays the same.
	 */
	public void setPostiveText(String text){
		btRerecord.setText(text);
	}
	
	/**
	 * Relabels the give-up button; it still finishes the activity.
	 */
	public void setNegativeText(String text){
		btGiveup.setText(text);
	}

	private void initData() {
	}
}
