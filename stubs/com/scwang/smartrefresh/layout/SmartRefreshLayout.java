// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.SmartRefreshLayout): a layout
// around one content child. Pulling the content down at its top (or autoRefresh()) opens a header
// with a spinner and calls onRefresh; pulling it up at its bottom opens a footer and calls
// onLoadMore. finishRefresh()/finishLoadMore() close them again.
package com.scwang.smartrefresh.layout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private static final int IDLE = 0;
    private static final int REFRESHING = 1;
    private static final int LOADING = 2;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final int touchSlop;
    /** How far the content must be pulled to start, and how far it stays open while busy. */
    private final int openHeight;
    private final int indicatorSize;
    private final ProgressBar headerView;
    private final ProgressBar footerView;

    private OnRefreshLoadMoreListener listener;
    private boolean enableRefresh = true;
    private boolean enableLoadMore = true;
    private int state = IDLE;
    /** Each start gets a number, so a pending call for an earlier start is dropped. */
    private int startCount;
    /** The content's shift: above 0 shows the header, below 0 the footer. */
    private float offset;
    private float downX;
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 when not dragging. */
    private int dragDirection;
    private float dragStartY;
    private ValueAnimator animator;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        openHeight = (int) (60 * density);
        indicatorSize = (int) (28 * density);
        headerView = addIndicator(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        footerView = addIndicator(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
    }

    private ProgressBar addIndicator(int gravity) {
        ProgressBar bar = new ProgressBar(getContext());
        bar.setIndeterminate(true);
        bar.setVisibility(GONE);
        addView(bar, new LayoutParams(indicatorSize, indicatorSize, gravity));
        return bar;
    }

    /** The child from the layout file: every child but the two spinners. */
    private View getContent() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView && child != footerView) {
                return child;
            }
        }
        return null;
    }

    @Override
    public boolean autoRefresh() {
        if (!enableRefresh || state != IDLE) {
            return false;
        }
        start(REFRESHING);
        return true;
    }

    @Override
    public RefreshLayout finishRefresh() {
        return finish(REFRESHING);
    }

    @Override
    public RefreshLayout finishLoadMore() {
        return finish(LOADING);
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        enableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        enableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Opens the header or footer and tells the listener once the current call stack is done, so a
     * listener set right after autoRefresh() is still the one called.
     */
    private void start(final int newState) {
        state = newState;
        final int number = ++startCount;
        animateTo(newState == REFRESHING ? openHeight : -openHeight);
        handler.post(() -> {
            if (number != startCount || state != newState) {
                return;
            }
            if (listener == null) {
                finish(newState);
            } else if (newState == REFRESHING) {
                listener.onRefresh(this);
            } else {
                listener.onLoadMore(this);
            }
        });
    }

    private RefreshLayout finish(int busyState) {
        if (state == busyState) {
            state = IDLE;
            animateTo(0);
        }
        return this;
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        animator.start();
    }

    private void setOffset(float value) {
        offset = value;
        View content = getContent();
        if (content != null) {
            content.setTranslationY(value);
        }
        // Each spinner sits in the middle of the gap the shifted content leaves.
        headerView.setVisibility(value > 0 ? VISIBLE : GONE);
        headerView.setTranslationY((value - indicatorSize) / 2);
        footerView.setVisibility(value < 0 ? VISIBLE : GONE);
        footerView.setTranslationY((value + indicatorSize) / 2);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return handleTouch(ev) || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        handleTouch(ev);
        return true;
    }

    /** Follows one gesture; true while it is a pull this layout owns. */
    private boolean handleTouch(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragDirection == 0) {
                    tryStartDrag(ev);
                } else {
                    float pulled = (ev.getY() - dragStartY) / 2;
                    float max = openHeight * 2;
                    setOffset(dragDirection > 0 ? Math.max(0, Math.min(pulled, max))
                            : Math.min(0, Math.max(pulled, -max)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragDirection != 0) {
                    dragDirection = 0;
                    if (Math.abs(offset) >= openHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        start(offset > 0 ? REFRESHING : LOADING);
                    } else {
                        animateTo(0);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return dragDirection != 0;
    }

    private void tryStartDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (state != IDLE || Math.abs(dy) <= touchSlop || Math.abs(dy) <= Math.abs(ev.getX() - downX)) {
            return;
        }
        View content = getContent();
        if (content == null) {
            return;
        }
        float x = downX - content.getLeft() - content.getTranslationX();
        float y = downY - content.getTop() - content.getTranslationY();
        if (dy > 0 && enableRefresh && !canScroll(content, -1, x, y)) {
            dragDirection = 1;
        } else if (dy < 0 && enableLoadMore && !canScroll(content, 1, x, y)) {
            dragDirection = -1;
        } else {
            return;
        }
        dragStartY = ev.getY();
        if (animator != null) {
            animator.cancel();
        }
    }

    /** Whether the view, or the child of it under (x, y), can still scroll that way. */
    private static boolean canScroll(View view, int direction, float x, float y) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View child = group.getChildAt(i);
                float cx = x + group.getScrollX() - child.getLeft() - child.getTranslationX();
                float cy = y + group.getScrollY() - child.getTop() - child.getTranslationY();
                if (child.getVisibility() == VISIBLE && cx >= 0 && cy >= 0
                        && cx < child.getWidth() && cy < child.getHeight()) {
                    return canScroll(child, direction, cx, cy);
                }
            }
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        if (animator != null) {
            animator.end();
        }
        super.onDetachedFromWindow();
    }
}
