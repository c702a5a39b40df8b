/*
 * Screen-metric helpers for dip-to-pixel conversion and a coarse size class used by the base
 * views.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;
import android.content.res.Configuration;

/**
 * 屏幕尺寸相关的换算。
 */
public class DisplayUtil {

    /** dip 转 px，四舍五入 */
    public static int dip2px(int dip, Context context) {
        // Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dip at density
        // 1.5 is 4.5, which becomes 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * 按屏幕尺寸分档，返回 myBaseView.PhysicalDimensions_Big(0) / _Middle(1) / _Small(2)。
     */
    public static int getPhysicalDimensions(Context context) {
        int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        // Large and xlarge screens both map to Big; normal and undefined sizes fall through to
        // Middle.
        if (size >= Configuration.SCREENLAYOUT_SIZE_LARGE)
            return myBaseView.PhysicalDimensions_Big;
        if (size == Configuration.SCREENLAYOUT_SIZE_SMALL)
            return myBaseView.PhysicalDimensions_Small;
        return myBaseView.PhysicalDimensions_Middle;
    }
}
