/*
 * A plain waiting dialog using the dialog_wait_load layout, sized in the constructor to two-thirds
 * of the screen width, with no behaviour beyond what Dialog provides.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

import com.fenvatix.patiread.R;

public class WaitLoadDialog extends Dialog {
	public WaitLoadDialog(Context context, int themeResId) {
		super(context, themeResId);

		setContentView(R.layout.dialog_wait_load);
		WindowManager.LayoutParams p = getWindow().getAttributes();  //获取对话框当前的参数值
		p.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;    //宽度设置为屏幕的2/3
		getWindow().setAttributes(p);
	}
}
