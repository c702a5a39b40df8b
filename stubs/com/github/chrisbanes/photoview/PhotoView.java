// Stand-in for PhotoView (com.github.chrisbanes.photoview.PhotoView): an ImageView whose image
// starts fitted in the middle (FIT_CENTER), zooms with a pinch (1x to 3x) or a double tap (1x <->
// 2x), pans by dragging while zoomed, and reports single taps on the image to an
// OnPhotoTapListener.
package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewParent;

/**
 * PhotoView's own public API, such as setScale, getDisplayRect and the maximum and medium scale
 * setters, and its fling and rotation are not here; zoom and pan are only reachable by touch.
 */
public class PhotoView extends AppCompatImageView {

    private static final float MAX_SCALE = 3f;
    /**
     * A double tap only toggles between 1x and this scale. PhotoView's own double tap steps
     * through its three levels, which are 1, 1.75 and 3 by default.
     */
    private static final float DOUBLE_TAP_SCALE = 2f;

    /** Fits the image in the view; the fields stay null while the ImageView constructor runs. */
    private Matrix baseMatrix = new Matrix();
    /** The user's zoom and pan, applied after baseMatrix. */
    private Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF displayRect = new RectF();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;
    private OnPhotoTapListener photoTapListener;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX() - getPaddingLeft(),
                        detector.getFocusY() - getPaddingTop());
                return true;
            }
        });
        // A double tap zooms in steps; it does not also start a drag-to-zoom.
        scaleDetector.setQuickScaleEnabled(false);
        // There is no onFling, so the image stops where the finger lifts; PhotoView keeps it
        // moving after a fling.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (scaleDetector.isInProgress()) {
                    return false;
                }
                RectF rect = getDisplayRect();
                // At the image's left or right edge the parent (a pager) may take the drag over.
                boolean atEdge = getScale() <= 1f
                        || (distanceX < 0 && rect.left >= 0)
                        || (distanceX > 0 && rect.right <= contentWidth());
                disallowParentIntercept(!atEdge);
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                apply();
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                float target = getScale() < DOUBLE_TAP_SCALE - 0.01f ? DOUBLE_TAP_SCALE : 1f;
                zoomBy(target / getScale(), e.getX() - getPaddingLeft(), e.getY() - getPaddingTop());
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                RectF rect = getDisplayRect();
                float x = e.getX() - getPaddingLeft();
                float y = e.getY() - getPaddingTop();
                if (photoTapListener != null && rect.contains(x, y)) {
                    photoTapListener.onPhotoTap(PhotoView.this, (x - rect.left) / rect.width(),
                            (y - rect.top) / rect.height());
                }
                return true;
            }
        });
        super.setScaleType(ScaleType.MATRIX);
    }

    /** The view always draws through its own matrix; the image starts as FIT_CENTER would place it. */
    @Override
    public void setScaleType(ScaleType scaleType) {
        // The scale type passed in is ignored. PhotoView itself keeps the given type and lays the
        // image out by it; it uses FIT_CENTER only as the default.
        super.setScaleType(ScaleType.MATRIX);
    }

    public void setOnPhotoTapListener(OnPhotoTapListener listener) {
        photoTapListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetZoom();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        resetZoom();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetZoom();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getDrawable() == null) {
            return super.onTouchEvent(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            disallowParentIntercept(getScale() > 1.01f);
        } else if (event.getPointerCount() > 1) {
            disallowParentIntercept(true);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }

    private void disallowParentIntercept(boolean disallow) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallow);
        }
    }

    private int contentWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int contentHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private float getScale() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Scales about (x, y), kept between 1x and MAX_SCALE. */
    private void zoomBy(float factor, float x, float y) {
        float scale = getScale();
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        zoomMatrix.postScale(target / scale, target / scale, x, y);
        apply();
    }

    /** Fits the current image in the middle of the view and drops any zoom. */
    private void resetZoom() {
        if (zoomMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        zoomMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && contentWidth() > 0 && contentHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, contentWidth(), contentHeight()), Matrix.ScaleToFit.CENTER);
        }
        apply();
    }

    /** Where the image is drawn, inside the padding. */
    private RectF getDisplayRect() {
        Drawable drawable = getDrawable();
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        displayRect.set(0, 0, drawable == null ? 0 : drawable.getIntrinsicWidth(),
                drawable == null ? 0 : drawable.getIntrinsicHeight());
        drawMatrix.mapRect(displayRect);
        return displayRect;
    }

    /** Keeps the image centred where it is smaller than the view and edge to edge where larger. */
    private void apply() {
        RectF rect = getDisplayRect();
        float dx = 0;
        float dy = 0;
        if (rect.width() <= contentWidth()) {
            dx = (contentWidth() - rect.width()) / 2 - rect.left;
        } else if (rect.left > 0) {
            dx = -rect.left;
        } else if (rect.right < contentWidth()) {
            dx = contentWidth() - rect.right;
        }
        if (rect.height() <= contentHeight()) {
            dy = (contentHeight() - rect.height()) / 2 - rect.top;
        } else if (rect.top > 0) {
            dy = -rect.top;
        } else if (rect.bottom < contentHeight()) {
            dy = contentHeight() - rect.bottom;
        }
        zoomMatrix.postTranslate(dx, dy);
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }
}
