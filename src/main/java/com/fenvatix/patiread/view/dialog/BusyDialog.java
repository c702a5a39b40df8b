/*
 * Builds a one-message notice dialog by reusing the confirm dialog layout: it hides the title bar
 * and the ok button, shows a fixed icon and a fixed prompt text, and relabels the cancel button,
 * which then dismisses the dialog. All setup runs in the constructor, so the dialog can be shown
 * as soon as it is built.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;

public class BusyDialog extends Dialog {

	private Context mContext;

	public BusyDialog(Context context, int theme) {
		super(context, theme);
		mContext = context;
		setContentView(R.layout.confirm_dialog_layout);
		
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// The width is the display width in pixels minus 40 pixels, not dp; for example, a
		// 1080-pixel-wide display gives a 1040-pixel dialog.
		layout.width = getWindow().getWindowManager().getDefaultDisplay().getWidth()-40;
		getWindow().setAttributes(layout);
		
		LinearLayout title_layout = (LinearLayout)findViewById(R.id.title_layout);
		title_layout.setVisibility(View.GONE);
		
		ImageView defult_imageview = (ImageView)findViewById(R.id.defult_imageview);
		defult_imageview.setImageResource(R.drawable.pking_defult_icon);
		defult_imageview.setVisibility(View.VISIBLE);
		
		/* 提示文本 */
		TextView content_textview = (TextView)findViewById(R.id.content_textview);
		content_textview.setText("您挑战的对手正在进行朗读请更换对手或者稍后再试");
		
		/* 确认按钮 */
		Button ok_button = (Button)findViewById(R.id.ok_button);
		// Hiding the ok button leaves the relabelled cancel button as the only visible button.
		ok_button.setVisibility(View.GONE);
		ok_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		/* 取消按钮 */
		Button cancel_button = (Button)findViewById(R.id.cancel_button);
		cancel_button.setText("我知道了");
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
	}

}
