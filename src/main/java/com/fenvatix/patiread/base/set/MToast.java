/*
 * Toast class under the old package name that forwards to utils.MToast.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;

/**
 * 旧包名下的居中Toast，实现在 utils.MToast（静态 toast(Context, String) 由其继承）。
 */
public class MToast extends com.fenvatix.patiread.utils.MToast {

    public MToast(Context context) {
        super(context);
    }
}
