package com.fenvatix.patiread.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.fenvatix.patiread.R;

public class CountDialog extends Dialog
{

    public CountDialog(Context context, int theme)
    {
        super(context, theme);
        setContentView(R.layout.dialog_countdown);
        ImageView imageView = (ImageView) findViewById(R.id.iv_count);
        // The layout must give this view an AnimationDrawable background, or the cast fails.
        // Starting it here runs the countdown from the moment the dialog shows.
        AnimationDrawable background = (AnimationDrawable) imageView.getBackground();
        background.start();
    }

}
