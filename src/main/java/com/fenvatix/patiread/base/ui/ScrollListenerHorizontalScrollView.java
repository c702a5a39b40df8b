/*
 * Horizontal scroll view that reports a scroll state in addition to scroll positions. A move event
 * reports TOUCH_SCROLL. On lift or cancel, it reports the drag distance since the last down event
 * and, if a Handler was set, starts polling scrollX every 50 ms. While the position keeps changing
 * the state is FLING; when two checks match it becomes IDLE. A new touch cancels any pending poll,
 * and setScrollType only notifies the listener when the state actually changes.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 能报告滚动状态的横向滚动条：滚动位置由 CustomHorizontalScrollView 报给 onScroll，
 * 手指拖动时报 TOUCH_SCROLL，松手后仍在滑动时报 FLING，停下后报 IDLE。
 * 停止检测要先 setHandler。
 */
public class ScrollListenerHorizontalScrollView extends CustomHorizontalScrollView {

    public enum ScrollType {
        IDLE, TOUCH_SCROLL, FLING
    }

    public interface OnScrollListener extends CustomHorizontalScrollView.OnScrollListener {
        void onScrollType(ScrollType scrollType);
    }

    public interface OnTouchMoveListener {
        /** 一次手势从按下到抬起手指移动的距离（px），向左为负 */
        void onTouchMove(float distanceX, float distanceY);
    }

    /** 抬起手指后检查滚动位置的间隔（ms） */
    private static final int CHECK_INTERVAL = 50;

    /**
     * Without a handler, the state never leaves TOUCH_SCROLL after the first drag, because polling
     * does not start.
     */
    private Handler handler;
    private OnScrollListener scrollListener;
    private OnTouchMoveListener touchMoveListener;
    private ScrollType scrollType = ScrollType.IDLE;
    /**
     * The scrollX seen at the last check; the poll compares against it.
     */
    private int checkedScrollX;
    private float downX, downY;

    /**
     * For example, scrollX is 300 when the finger lifts, 340 after 50 ms (FLING, poll again), and
     * still 340 after another 50 ms, which gives IDLE and stops the poll.
     */
    private final Runnable scrollChecker = new Runnable() {
        @Override
        public void run() {
            if (getScrollX() == checkedScrollX) {
                setScrollType(ScrollType.IDLE);
                return;
            }
            setScrollType(ScrollType.FLING);
            checkedScrollX = getScrollX();
            handler.postDelayed(this, CHECK_INTERVAL);
        }
    };

    public ScrollListenerHorizontalScrollView(Context context) {
        super(context);
    }

    public ScrollListenerHorizontalScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void setOnScrollListener(OnScrollListener listener) {
        scrollListener = listener;
        // Stored here for state callbacks and also passed to the superclass, which reports
        // positions through onScroll.
        super.setOnScrollListener(listener);
    }

    public void setOnTouchMoveListener(OnTouchMoveListener listener) {
        touchMoveListener = listener;
    }

    private void setScrollType(ScrollType type) {
        // Skipping repeats means each move event does not notify the listener again while the
        // state is already TOUCH_SCROLL.
        if (scrollType == type)
            return;
        scrollType = type;
        if (scrollListener != null)
            scrollListener.onScrollType(type);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 按下可能落在子控件上，不一定经过 onTouchEvent，所以在这里记下起点
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            // Cancels the poll from an earlier gesture, so a new touch cannot be reported as IDLE
            // or FLING.
            if (handler != null)
                handler.removeCallbacks(scrollChecker);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                setScrollType(ScrollType.TOUCH_SCROLL);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchMoveListener != null)
                    touchMoveListener.onTouchMove(ev.getX() - downX, ev.getY() - downY);
                if (handler != null) {
                    // Takes the lift position as the baseline, so the first check compares the
                    // position 50 ms later against it.
                    checkedScrollX = getScrollX();
                    handler.postDelayed(scrollChecker, CHECK_INTERVAL);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }
}
