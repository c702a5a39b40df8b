/*
 * ImageView that tells an observer whenever a bitmap drawable is set on it. Callers register one
 * observer at a time with setImageViewObserverSetImage.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 图片设上时（setImageBitmap / setImageDrawable 位图）通知观察者的 ImageView。
 */
public class MyImageView extends ImageView {

    public interface ObserverSetImage {
        void onSetImage(Bitmap bitmap);
    }

    private ObserverSetImage observerSetImage;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setImageViewObserverSetImage(ObserverSetImage observer) {
        observerSetImage = observer;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Only BitmapDrawable is reported. Null and other drawable types are set without notifying
        // the observer.
        if (observerSetImage != null && drawable instanceof BitmapDrawable)
            observerSetImage.onSetImage(((BitmapDrawable) drawable).getBitmap());
    }
}
