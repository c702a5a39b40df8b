/*
 * Dialog with a caller-chosen theme whose layout holds one text view, which setText may change at
 * any time after construction.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.fenvatix.patiread.R;

public class PublishDialog extends Dialog {

	private TextView tvText;

	public PublishDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_publish);

		tvText = (TextView) findViewById(R.id.tv_text);

	}

	public void setText(String text) {
		tvText.setText(text);
	}

}
