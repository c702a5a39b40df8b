/*
 * Loading dialog that adds nothing to WaitLoadDialog beyond its constructor.
 */
package com.fenvatix.patiread.base.set;

import android.content.Context;

import com.fenvatix.patiread.view.dialog.WaitLoadDialog;

/**
 * 加载中对话框，布局和宽度沿用 WaitLoadDialog。
 */
public class LoadingDialog extends WaitLoadDialog {

    public LoadingDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
