/*
 * Tab indicator that adds nothing to TabPageIndicator beyond its constructors.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面标签栏，行为同 TabPageIndicator。
 */
public class MyWalletTabPageIndicator extends TabPageIndicator {

    public MyWalletTabPageIndicator(Context context) {
        super(context);
    }

    public MyWalletTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
