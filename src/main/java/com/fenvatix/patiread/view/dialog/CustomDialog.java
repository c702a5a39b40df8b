package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.fenvatix.patiread.R;

/**
 * 自定义Dialog
 * 
 */
public class CustomDialog extends Dialog
{
    private Button positiveButton;
    private Button negativeButton;
    private TextView tvMessage;
    private TextView title_textview;

    public CustomDialog(Context context, int theme)
    {
        super(context, theme);
        setContentView(R.layout.confirm_dialog_layout);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The dialog is 4/5 of the screen width: 1080 px gives 864 px.
        params.width = getWindow().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        getWindow().setAttributes(params);

        initViews();

    }

    /**
     * 初始化
     */
    private void initViews()
    {
        title_textview = (TextView) findViewById(R.id.title_textview);
        tvMessage = (TextView) findViewById(R.id.content_textview);
        // The OK button has no listener until setPositiveButton is called, so tapping it before
        // then does nothing.
        positiveButton = (Button) findViewById(R.id.ok_button);
        negativeButton = (Button) findViewById(R.id.cancel_button);
        // Cancel dismisses by default. setNegativeButton replaces this listener, so a listener
        // passed there must dismiss the dialog itself.
        negativeButton.setOnClickListener(new android.view.View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                dismiss();

            }
        });
    }

    /**
     * 设置提示内容
     * 
     * @param message
     */
    public void setMessage(String message)
    {
        tvMessage.setText(message);
    }

    /**
     * 设置标题
     * 
     * @param title
     */
    public void setTitle(String title)
    {
        // This takes a String, so it overloads Dialog.setTitle(CharSequence) rather than
        // overriding it. A caller passing a CharSequence reaches Dialog's version, not this text
        // view.
        title_textview.setText(title);
    }

    /**
     * 正面按钮事件和文字
     * 
     * @param text
     * @param listener
     */
    public void setPositiveButton(String text, android.view.View.OnClickListener listener)
    {
        positiveButton.setText(text);
        positiveButton.setOnClickListener(listener);
    }

    /**
     * 反面按钮事件和文字
     * 
     * @param text
     * @param listener
     */
    public void setNegativeButton(String text, android.view.View.OnClickListener listener)
    {
        negativeButton.setText(text);
        negativeButton.setOnClickListener(listener);
    }

    public void hideNegativeButton()
    {
        // GONE also removes the button's space from the layout, not just its image.
        negativeButton.setVisibility(View.GONE);
    }

    public void hidePositiveButton()
    {
        positiveButton.setVisibility(View.GONE);
    }
}
