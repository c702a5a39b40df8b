/*
 * Asks the user to confirm leaving the current account, in a dialog four-fifths of the screen
 * wide. The close icon only dismisses it, while the OK button posts a logout request and shows a
 * loading dialog. The JSON reply decides the outcome: a data.status of "1" dismisses this dialog
 * and calls the OnSubmitListener, and any other status shows the server's data.message as a toast.
 * A network failure shows the failure message instead.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;

import com.fenvatix.patiread.R;
import com.fenvatix.patiread.base.set.LoadingDialog;
import com.fenvatix.patiread.json.JsonObject;
import com.fenvatix.patiread.net.MyHttpUtils;
import com.fenvatix.patiread.net.wraper.RequstManagerWrapper;
import com.fenvatix.patiread.utils.MToast;
import com.lidroid.xutils.http.client.HttpRequest;

public class SwitchAccountDialog extends Dialog {

    /**
     * Built in a field initializer, which runs after the Dialog constructor has set the context,
     * so getContext() is already usable here.
     */
    private LoadingDialog mDialog = new LoadingDialog(getContext(), R.style.MyDialogStyle);
    private OnSubmitListener submitListener;

    public SwitchAccountDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.dialog_switchaccount);
        WindowManager.LayoutParams p = getWindow().getAttributes();
        p.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        getWindow().setAttributes(p);
        initViews();
    }

    private void initViews() {
        findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        findViewById(R.id.ok_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logout();
            }
        });
    }

    private void logout() {
        mDialog.show();
        MyHttpUtils utils = new MyHttpUtils();
        utils.send(HttpRequest.HttpMethod.POST, RequstManagerWrapper.logout(), new MyHttpUtils.OnNetCallBack() {
            @Override
            public void success(String str) {
                // The loading dialog is closed before the reply is parsed, and fail closes it too,
                // so it goes away on every completed request whatever the status.
                mDialog.dismiss();
                JsonObject jsonObject = JsonObject.parse(str);
                final String status = jsonObject.getJsonObject("data").getString("status");
                if (TextUtils.equals(status, "1")) {//logout success, notify listener
                    dismiss();
                    if (submitListener != null) {
                        submitListener.onClick();
                    }
                } else {//logout fail, prompt customer
                    MToast.toast(getContext(), jsonObject.getJsonObject("data").getString("message"));
                }
            }

            @Override
            public void fail(int code, String msg) {
                mDialog.dismiss();
                MToast.toast(getContext(), msg);
            }
        });
    }

    /**
     * Optional; when it is unset, a successful logout only dismisses the dialog.
     */
    public void setOnSubmitListener(OnSubmitListener submitListener) {
        this.submitListener = submitListener;
    }

    public interface OnSubmitListener {
        void onClick();
    }
}
