/*
 * Gives StickyNavLayout the title bar's height as its sticky offset, so the pager is sized and the
 * header scrolled to stop just under the title.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * StickyNavLayout 加一个盖在顶部的标题栏：导航条吸顶时停在标题栏下面
 */
public class StickyNavLayout2 extends StickyNavLayout {

	private View titleView;

	public StickyNavLayout2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTitleView(View titleView) {
		this.titleView = titleView;
		// A new offset changes the pager height and topHeight, so a new layout pass is requested.
		requestLayout();
	}

	@Override
	protected int getStickyOffset() {
		if (titleView == null) {
			return 0;
		}
		if (titleView.getMeasuredHeight() == 0) {
			// A title that has not been laid out yet is measured unconstrained here, so its height
			// is known on the first pass.
			titleView.measure(0, 0);
		}
		return titleView.getMeasuredHeight();
	}
}
