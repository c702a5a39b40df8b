/*
 * ImageView that clips its drawing to a circle or a rounded rectangle. On each draw it rebuilds a
 * clip path from the current size and type, then lets ImageView draw inside that clip. Changing
 * the type or radius triggers a redraw.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形（TYPE_CIRCLE，默认，用于头像）或圆角矩形（TYPE_ROUND，圆角半径 roundDp）的图片。
 */
public class RoundImageView extends ImageView {

    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_ROUND = 1;

    /** 圆角半径（dp），TYPE_ROUND 时用 */
    public int roundDp = 10;
    /**
     * Any value other than TYPE_ROUND is drawn as a circle.
     */
    private int type = TYPE_CIRCLE;
    /**
     * Reused on every draw to avoid allocations in onDraw.
     */
    private final Path clipPath = new Path();
    private final RectF rect = new RectF();

    public RoundImageView(Context context) {
        super(context);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setType(int type) {
        this.type = type;
        invalidate();
    }

    /** 设置圆角半径（dp） */
    public void setBorderRadius(int dp) {
        roundDp = dp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        clipPath.reset();
        rect.set(0, 0, getWidth(), getHeight());
        if (type == TYPE_ROUND) {
            // Converts dp to pixels; for example, 10 dp at density 2 gives a 20 px corner radius.
            float radius = roundDp * getResources().getDisplayMetrics().density;
            clipPath.addRoundRect(rect, radius, radius, Path.Direction.CW);
        } else {
            // The circle is centered, and its radius is half the shorter side, so a 200x100 view
            // shows a 100 px circle in the middle.
            clipPath.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        }
        // Save and restore limit the clip to this view's own drawing.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
