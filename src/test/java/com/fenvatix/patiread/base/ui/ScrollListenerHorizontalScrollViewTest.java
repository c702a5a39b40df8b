/*
 * Drives ScrollListenerHorizontalScrollView with a synthetic finger drag on a measured and
 * laid-out view. It records every scroll type reported to the scroll listener and the last
 * distance reported to the touch-move listener, then checks that a drag starts as a touch scroll,
 * ends idle and reports the full finger travel.
 */
package com.fenvatix.patiread.base.ui;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScrollListenerHorizontalScrollViewTest {

    @Test
    public void aDragReportsTouchScrollThenIdleOnceItStopsAndTheFingersMove() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ScrollListenerHorizontalScrollView scrollview = new ScrollListenerHorizontalScrollView(activity);
        // The child is 3000 px wide inside a 480 px viewport, so there is range to scroll. Measure
        // and layout are needed because an unlaid view has no scroll range.
        scrollview.addView(new View(activity), new ViewGroup.LayoutParams(3000, 200));
        scrollview.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        scrollview.layout(0, 0, 480, 200);
        // This handler is created on the main looper, which idleFor later runs for two seconds so
        // any delayed messages the view posts are delivered.
        scrollview.setHandler(new Handler());
        List<ScrollListenerHorizontalScrollView.ScrollType> types = new ArrayList<>();
        float[] move = new float[1];
        scrollview.setOnScrollListener(new ScrollListenerHorizontalScrollView.OnScrollListener() {
            @Override
            public void onScrollType(ScrollListenerHorizontalScrollView.ScrollType scrollType) {
                types.add(scrollType);
            }

            @Override
            public void onScroll(int scrollX) {
            }
        });
        // Keeps only the latest horizontal distance reported.
        scrollview.setOnTouchMoveListener((distanceX, distanceY) -> move[0] = distanceX);

        long t = SystemClock.uptimeMillis();
        scrollview.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 400, 100, 0));
        // Five moves of 60 px each, 50 ms apart, take the finger from x 400 to x 100.
        for (int i = 1; i <= 5; i++)
            scrollview.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 50, MotionEvent.ACTION_MOVE, 400 - i * 60, 100, 0));
        scrollview.dispatchTouchEvent(MotionEvent.obtain(t, t + 300, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // The first report must be the touch scroll and the last must be idle, once scrolling has
        // settled.
        assertEquals(ScrollListenerHorizontalScrollView.ScrollType.TOUCH_SCROLL, types.get(0));
        assertEquals(ScrollListenerHorizontalScrollView.ScrollType.IDLE, types.get(types.size() - 1));
        // -300 is the whole drag, 100 minus 400. The last step alone would be -60, so the distance
        // is measured from the down point, not from the previous move.
        assertEquals(-300f, move[0], 0.01f);
    }
}
