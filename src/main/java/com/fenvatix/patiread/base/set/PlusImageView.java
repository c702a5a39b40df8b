/*
 * A LinearLayout that wraps a single ImageView created in its constructor.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class PlusImageView extends LinearLayout {

	private ImageView iv;

	public PlusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		iv = new ImageView(context);
		addView(iv);
	}

	@Override
	public void setBackgroundResource(int resid) {
		// Background resources are redirected to the child's image, so the layout's own background
		// is left unchanged.
		iv.setImageResource(resid);
	}
}
