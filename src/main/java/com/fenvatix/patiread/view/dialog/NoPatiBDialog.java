/*
 * Reuses the shared confirm layout to say an online PK needs at least one coin. The OK button is
 * relabelled to open MallActivity and then dismiss, and the cancel button only dismisses.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.MallActivity;
import com.fenvatix.patiread.R;

/**
 * 朗读币不足alert
 */
public class NoPatiBDialog extends Dialog {

    /**
     * Kept so the OK click can start MallActivity from this context.
     */
    private Context mContext;

    public NoPatiBDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setContentView(R.layout.confirm_dialog_layout);

        //获取dialog布局属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置dialog的width为屏幕的7/8
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
        getWindow().setAttributes(params);
        LinearLayout title_layout = (LinearLayout) findViewById(R.id.title_layout);
        // The title is hidden and the image shown, matching the other notices built on this
        // layout.
        title_layout.setVisibility(View.GONE);

        ImageView defult_imageview = (ImageView) findViewById(R.id.defult_imageview);
        defult_imageview.setVisibility(View.VISIBLE);

        TextView content_textview = (TextView) findViewById(R.id.content_textview);
        content_textview.setText("在线PK至少需要1朗读币，您当前的朗读币不足，请先去兑换");

        Button ok_button = (Button) findViewById(R.id.ok_button);
        ok_button.setText("充值");
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mall is started before dismiss, so the activity launch happens while the
                // dialog is still attached.
                MallActivity.start(mContext, 0);
                dismiss();
            }
        });
        Button cancel_button = (Button) findViewById(R.id.cancel_button);
        cancel_button.setText("取消");
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

}
