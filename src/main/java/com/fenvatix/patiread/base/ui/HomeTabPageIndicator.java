/*
 * Tab indicator that adds nothing to TabPageIndicator beyond its constructors.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面标签栏，行为同 TabPageIndicator。
 */
public class HomeTabPageIndicator extends TabPageIndicator {

    public HomeTabPageIndicator(Context context) {
        super(context);
    }

    public HomeTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
