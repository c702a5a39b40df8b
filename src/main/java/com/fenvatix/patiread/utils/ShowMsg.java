/*
 * Wraps MToast with guard checks. The two-argument overloads pass true on. The three-argument ones
 * show no toast when the flag is false, the context is null, the text is empty or the resource id
 * is 0.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;

public class ShowMsg {
    public static void show(Context context, String string) {
        show(context, string, true);
    }

    public static void show(Context context, @StringRes int resId) {
        show(context, resId, true);
    }

    public static void show(Context context, String string, boolean finishAfterToast) {

        if (!finishAfterToast)
        {
            return;
        }
        if (context == null)
        {
            return;
        }

        if (TextUtils.isEmpty(string))
        {
            return;
        }

        // Passes the application context on so the toast does not hold the caller's own context.
        MToast.toast(context.getApplicationContext(),string);
    }

    public static void show(Context context, @StringRes int resId, boolean finishAfterToast) {

        if (!finishAfterToast)
        {
            return;
        }
        if (context == null)
        {
            return;
        }

        if (0==resId)
        {
            return;
        }

        MToast.toast(context.getApplicationContext(),resId);
    }
}
