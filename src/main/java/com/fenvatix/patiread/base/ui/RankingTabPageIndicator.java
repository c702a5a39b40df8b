/*
 * Tab indicator that adds nothing to TabPageIndicator beyond its constructors.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 页面标签栏，行为同 TabPageIndicator。
 */
public class RankingTabPageIndicator extends TabPageIndicator {

    public RankingTabPageIndicator(Context context) {
        super(context);
    }

    public RankingTabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
