/*
 * Adds nothing to TabPageIndicator; both constructors pass straight to the parent, so behaviour is
 * identical.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面标签栏，行为同 TabPageIndicator。
 */
public class WorksTabPagerIndicator extends TabPageIndicator {

    public WorksTabPagerIndicator(Context context) {
        super(context);
    }

    public WorksTabPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
