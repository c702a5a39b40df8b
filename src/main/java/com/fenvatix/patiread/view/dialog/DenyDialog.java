package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvatix.patiread.R;

public class DenyDialog extends Dialog
{
    private Context mContext;

    public DenyDialog(Context context, int theme)
    {
        super(context, theme);
        mContext = context;
        // Reuses the confirm layout. The title and OK button are hidden, leaving the image, a
        // fixed message and a single acknowledge button.
        setContentView(R.layout.confirm_dialog_layout);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The width is the screen width less 40 px: 1080 px gives 1040 px.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() - 40;
        getWindow().setAttributes(params);
        LinearLayout title_layout = (LinearLayout) findViewById(R.id.title_layout);
        title_layout.setVisibility(View.GONE);

        ImageView imageview = (ImageView) findViewById(R.id.defult_imageview);
        imageview.setImageResource(R.drawable.pking_defult_icon);
        imageview.setVisibility(View.VISIBLE);

        TextView content = (TextView) findViewById(R.id.content_textview);
        content.setText("对方被吓得腿软不敢应战，请更换对手或者稍后再试!");

        Button okB = (Button) findViewById(R.id.ok_button);
        okB.setVisibility(View.GONE);
        okB.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });

        // The cancel button is the only visible one and just closes the dialog.
        Button exitB = (Button) findViewById(R.id.cancel_button);
        exitB.setText("我知道了");
        exitB.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });
    }

}
