/*
 * Shows and hides the app's modal dialogs on top of whatever activity AppManager reports as
 * current, through one shared instance created on first use. Each show method first checks that a
 * current activity exists, then dismisses the dialog already held in changeDialog before replacing
 * it, so the status, error, result and wait dialogs displace one another instead of stacking. The
 * loading spinner lives in a separate field, progressDialog, so it can be shown and hidden
 * independently of those. Every dialog is made non-cancelable, so the back key and touches outside
 * it do not close it.
 */
package com.fenvatix.patiread.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenvatix.patiread.PKRecordActivity;
import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.AppManager;
import com.fenvatix.patiread.data.SocketPKResultData;
import com.fenvatix.patiread.login.MyApplication;
import com.fenvatix.patiread.view.dialog.BusyDialog;
import com.fenvatix.patiread.view.dialog.DenyDialog;
import com.fenvatix.patiread.view.dialog.NoPKNumDialog;
import com.fenvatix.patiread.view.dialog.NoPatiBDialog;
import com.fenvatix.patiread.view.dialog.PkScoreDialog;

public class DialogUtils2 {
    /**
     * Created on the first getInstance call and returned unchanged by every later call.
     */
    private static DialogUtils2 dialogUtils;
    public static Context context = MyApplication.context;

    private DialogUtils2() {
    }

    public static DialogUtils2 getInstance() {
        if (dialogUtils == null) {
            dialogUtils = new DialogUtils2();
        }
        return dialogUtils;
    }

    /**
     * Holds the most recent status, error, result or wait dialog; each show method dismisses it if
     * it is still showing and then overwrites it, so hideChangeDialog only ever reaches the latest
     * one.
     */
    private Dialog changeDialog;

    // 显示无PK数对话框
    public void showNoPKNumDialog() {
        // Dialogs are built on the current activity rather than an application context, so nothing
        // is shown when no activity is available.
        if (AppManager.getAppManager().currentActivity() != null) {
            if (changeDialog != null && changeDialog.isShowing()) {
                changeDialog.dismiss();
            }
            changeDialog = new NoPKNumDialog(getCurrentContext(), R.style.MyDialogStyle);
            setDialogStatus(changeDialog);
            changeDialog.show();
        }
    }


    // 显示PK豆不足对话框
    public void showNoPTBDialog() {
        if (AppManager.getAppManager().currentActivity() != null) {
            if (changeDialog != null && changeDialog.isShowing()) {
                changeDialog.dismiss();
            }
            changeDialog = new NoPatiBDialog(getCurrentContext(), R.style.MyDialogStyle);
            setDialogStatus(changeDialog);
            changeDialog.show();
        }
    }

    // 显示忙碌对话框
    public void showBusyDialog() {
        if (AppManager.getAppManager().currentActivity() != null) {
            if (changeDialog != null && changeDialog.isShowing()) {
                changeDialog.dismiss();
            }
            changeDialog = new BusyDialog(getCurrentContext(), R.style.MyDialogStyle);
            setDialogStatus(changeDialog);
            changeDialog.show();
        }
    }

    // 显示拒绝对话框
    public void showDenyDialog() {
        if (AppManager.getAppManager().currentActivity() != null) {
            if (changeDialog != null && changeDialog.isShowing()) {
                changeDialog.dismiss();
            }
            changeDialog = new DenyDialog(getCurrentContext(), R.style.MyDialogStyle);
            setDialogStatus(changeDialog);
            changeDialog.show();
        }
    }

    // 显示PK结果对话框
    public void showPKResultDialog(SocketPKResultData data) {
        // The result data is handed to PkScoreDialog unchanged, and this class does nothing else
        // with it.
        if (AppManager.getAppManager().currentActivity() != null) {
            if (changeDialog != null && changeDialog.isShowing()) {
                changeDialog.dismiss();
            }
            changeDialog = new PkScoreDialog(getCurrentContext(), R.style.MyDialogStyle, data);
            setDialogStatus(changeDialog);
            changeDialog.show();
        }
    }

    public void showWaitNetDialog(int resId, String msg) {
        if (AppManager.getAppManager().currentActivity() != null) {
            if (changeDialog != null && changeDialog.isShowing()) {
                changeDialog.dismiss();
            }
            // A plain AlertDialog acts only as a window; its content is replaced with a custom
            // layout after it is shown.
            changeDialog = new AlertDialog.Builder(getCurrentContext()).create();
            setDialogStatus(changeDialog);
            changeDialog.show();
            // The layout is set after show() because AlertDialog installs its own content when it
            // is first shown, which would replace a layout set earlier.
            changeDialog.getWindow().setContentView(R.layout.pk_wait_net_publish_dialog);
            WindowManager.LayoutParams wlp = changeDialog.getWindow().getAttributes();
            // The dialog width is two thirds of the screen width, for example 1080 px gives 720
            // px, because integer arithmetic multiplies before dividing.
            wlp.width = changeDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3;
            changeDialog.getWindow().setAttributes(wlp);
            ImageView defult_imageview = (ImageView) changeDialog.getWindow().findViewById(R.id.defult_imageview);
            // A resId of zero or less leaves whatever image the layout already defines.
            if (resId > 0) {
                defult_imageview.setImageResource(resId);
            }
            TextView content_view = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview);
            // A null or empty msg falls back to a fixed default waiting text.
            content_view.setText(TextUtils.isEmpty(msg) ? "请稍后..." : msg);
        }
    }

    public void showErrorDialog(int resId, String msg, View.OnClickListener ok) {
        if (AppManager.getAppManager().currentActivity() == null) {
            return;
        }
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(getCurrentContext());
        changeDialog = builder.create();
        setDialogStatus(changeDialog);
        changeDialog.show();
        // The confirm layout is reused with its title, second text line and OK button hidden, so
        // only the image, the message and the cancel button stay visible.
        changeDialog.getWindow().setContentView(R.layout.confirm_dialog_layout);
        WindowManager.LayoutParams wlp = changeDialog.getWindow().getAttributes();
        // Four fifths of the screen width, for example 1080 px gives 864 px.
        wlp.width = changeDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        changeDialog.getWindow().setAttributes(wlp);
        LinearLayout title_layout = (LinearLayout) changeDialog.getWindow().findViewById(R.id.title_layout);
        title_layout.setVisibility(View.GONE);
        ImageView defult_imageview = (ImageView) changeDialog.getWindow().findViewById(R.id.defult_imageview);
        defult_imageview.setVisibility(View.VISIBLE);
        if (resId > 0) {
            defult_imageview.setImageResource(resId);
        }
        TextView content_view = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview);
        // A null or empty msg falls back to a fixed default text about a network problem.
        content_view.setText(TextUtils.isEmpty(msg) ? "大王，您的网络有点小问题~" : msg);
        TextView content_textview2 = (TextView) changeDialog.getWindow().findViewById(R.id.content_textview2);
        content_textview2.setVisibility(View.GONE);
        Button ok_button = (Button) changeDialog.getWindow().findViewById(R.id.ok_button);
        ok_button.setVisibility(View.GONE);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDialog.dismiss();
            }
        });
        Button cancel_button = (Button) changeDialog.getWindow().findViewById(R.id.cancel_button);
        // The cancel button is the only visible button, so it acts as the acknowledge button.
        cancel_button.setText("我知道了");
        // With no listener supplied, the button closes the dialog itself; a supplied listener
        // replaces that behaviour entirely, so the dialog is then closed only by the caller's
        // listener.
        if (ok == null) {
            cancel_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeDialog.dismiss();
                    // The current activity is checked when the button is pressed, not when the
                    // dialog is built; AppManager.finishActivity() is called only when that
                    // activity is a PKRecordActivity.
                    if (AppManager.getAppManager().currentActivity() instanceof PKRecordActivity) {
                        AppManager.getAppManager().finishActivity();
                    }
                }
            });
        } else {
            cancel_button.setOnClickListener(ok);
        }
    }

    /**
     * Kept apart from changeDialog so a loading spinner and a status dialog can coexist and be
     * hidden separately.
     */
    private Dialog progressDialog;

    public void showProgressDialog() {
        MyLog.i("zhl", "显示正在加载...");
        if (AppManager.getAppManager().currentActivity() != null) {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Reuses the wait-dialog layout, then switches it to show the ProgressBar and hide the
            // custom loading section.
            progressDialog = new AlertDialog.Builder(getCurrentContext()).create();
            // Set directly rather than through setDialogStatus; the result is the same, a dialog
            // the user cannot dismiss.
            progressDialog.setCancelable(false);
            progressDialog.show();
            progressDialog.getWindow().setContentView(R.layout.pk_wait_net_publish_dialog);
            WindowManager.LayoutParams wlp = progressDialog.getWindow().getAttributes();
            // Nearly full width: 20 px less than the screen, so 1080 px gives 1060 px.
            wlp.width = progressDialog.getWindow().getWindowManager().getDefaultDisplay().getWidth() - 20;
            progressDialog.getWindow().setAttributes(wlp);
            ProgressBar progressBar = (ProgressBar) progressDialog.getWindow().findViewById(R.id.progressbar);
            progressBar.setVisibility(View.VISIBLE);
            LinearLayout custom_loading_layout = (LinearLayout) progressDialog.getWindow().findViewById(R.id.custom_loading_layout);
            custom_loading_layout.setVisibility(View.GONE);
        }
    }

    /**
     * Disabling cancel also blocks closing by touching outside, because a Dialog honours
     * outside-touch cancel only while it is cancelable.
     */
    private void setDialogStatus(Dialog dialog) {
        if (dialog != null) {
            dialog.setCancelable(false);// 外面点击是否有效
        }
    }

    /**
     * Only the dialog currently held in changeDialog is dismissed; the reference stays set, and
     * the next show call replaces it.
     */
    public void hideChangeDialog() {
        if (changeDialog != null && changeDialog.isShowing()) {
            changeDialog.dismiss();
        }
    }

    public void hideProgressDialog() {
        MyLog.i("zhl", "隐藏正在加载...");
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * May return null, which is why each show method checks currentActivity before building a
     * dialog.
     */
    public Context getCurrentContext() {
        return AppManager.getAppManager().currentActivity();
    }

}
