/*
 * Shows a fixed notice in the shared confirm layout saying today's PK challenges are used up, with
 * a second line in red. The title is hidden and the image is shown. Only the cancel button is
 * visible, relabelled, and it closes the dialog.
 */
package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;

/**
 * PK挑战次数用完
 */
public class NoPKNumDialog extends Dialog {

    private Context mContext;

    public NoPKNumDialog(Context context, int theme) {
        super(context, theme);
        this.mContext = context;
        setContentView(R.layout.confirm_dialog_layout);
        //获取dialog布局属性
        WindowManager.LayoutParams params = getWindow().getAttributes();
        //设置dialog的width为屏幕的7/8
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 7 / 8;
        getWindow().setAttributes(params);
        LinearLayout title_layout = (LinearLayout) findViewById(R.id.title_layout);
        // The shared layout's title, second text and buttons are toggled here to fit this notice.
        title_layout.setVisibility(View.GONE);

        ImageView defult_imageview = (ImageView) findViewById(R.id.defult_imageview);
        defult_imageview.setVisibility(View.VISIBLE);

        TextView content_textview = (TextView) findViewById(R.id.content_textview);
        content_textview.setText("您今天的挑战次数已经用完");

        TextView content_textview2 = (TextView) findViewById(R.id.content_textview2);
        content_textview2.setVisibility(View.VISIBLE);
        content_textview2.setTextColor(Color.parseColor("#ff0000"));
        content_textview2.setText("请明天6:00以后再来");

        Button ok_button = (Button) findViewById(R.id.ok_button);
        // The OK button is hidden, so its dismiss listener only fires if the button is made
        // visible elsewhere.
        ok_button.setVisibility(View.GONE);
        ok_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button cancel_button = (Button) findViewById(R.id.cancel_button);
        // The cancel button is the only way out in the code shown, and it just dismisses.
        cancel_button.setText("我知道了");
        cancel_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

}
