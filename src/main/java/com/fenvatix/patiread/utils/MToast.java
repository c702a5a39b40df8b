/*
 * Shows centered messages in the app's own toast_view layout. Each static toast call builds a new
 * MToast, which inflates that layout, keeps its TextView and sends setText into it before the
 * toast is shown.
 */
package com.fenvatix.patiread.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatix.patiread.R;

public class MToast extends Toast {

    private TextView tv;

    /**
     * A null context or empty text returns without showing anything; every call creates a separate
     * toast.
     */
    public static void toast(Context context, String tips) {
        if (context == null) return;
        if (TextUtils.isEmpty(tips)) {
            return;
        }
        MToast toast = new MToast(context);
        toast.setText(tips);
        toast.show();
    }

    /**
     * Resolves the resource and delegates, so an empty resolved string shows nothing.
     */
    public static void toast(Context context, int resId) {
        toast(context,context.getString(resId));
    }

    public MToast(Context context) {
        super(context);
        setGravity(Gravity.CENTER, 0, 0);
        View rootView = LayoutInflater.from(context).inflate(R.layout.toast_view, null);
        tv = (TextView) rootView.findViewById(R.id.tv);
        setView(rootView);
    }

    /**
     * Overridden so that text goes into the inflated layout's TextView rather than through the
     * base Toast's own handling.
     */
    @Override
    public void setText(CharSequence s) {
        tv.setText(s);
    }
}
