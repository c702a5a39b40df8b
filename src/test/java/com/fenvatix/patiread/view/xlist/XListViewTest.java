/*
 * Puts an XListView with three rows in a Robolectric activity, lays it out at 480 by 800 and feeds
 * it synthetic drags and footer clicks, counting the listener's onRefresh and onLoadMore calls.
 * The tests check that each action fires once, not again until stopRefresh or stopLoadMore, and
 * only while its feature is enabled.
 */
package com.fenvatix.patiread.view.xlist;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class XListViewTest {

    private XListView list;
    private int refreshes, loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new XListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        list.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }

            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        // Without a first layout the list has no children, and the footer test reads its last
        // child.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /**
     * Sends one DOWN at fromY, ten MOVEs 10 ms apart in equal steps, then UP; drag(100, 700) moves
     * 60 px per step. The list is laid out again afterwards so the next gesture starts from a
     * fresh layout.
     */
    private void drag(float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            list.onTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, toY, 0));
        layout();
    }

    @Test
    public void pullingDownFarEnoughRefreshesOnceUntilStopped() {
        // A 10 px pull is too short to trigger a refresh.
        drag(100, 110);
        assertEquals(0, refreshes);
        drag(100, 700);
        assertEquals(1, refreshes);
        // While a refresh is running, another full pull does nothing until stopRefresh.
        drag(100, 700);
        assertEquals(1, refreshes);
        list.stopRefresh();
        drag(100, 700);
        assertEquals(2, refreshes);
    }

    @Test
    public void noRefreshWhenPullRefreshIsOff() {
        list.setPullRefreshEnable(false);
        drag(100, 700);
        assertEquals(0, refreshes);
    }

    @Test
    public void tappingTheFooterLoadsMoreOnlyWhenEnabled() {
        View footer = list.getChildAt(list.getChildCount() - 1);
        footer.performClick();
        assertEquals(0, loads);
        list.setPullLoadEnable(true);
        layout();
        footer.performClick();
        // Two clicks during loading give one call; a third click after stopLoadMore gives the
        // second.
        footer.performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
    }
}
