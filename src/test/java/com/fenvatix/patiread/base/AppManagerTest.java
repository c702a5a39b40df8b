/*
 * Tests the activity stack that AppManager keeps. Each test pushes real Robolectric activities
 * through push, calls one of the finish methods, and then checks two things: the activities'
 * finishing flags, and what currentActivity and the second and third last lookups return. The
 * manager is one shared instance obtained from getAppManager, so emptyStack clears it before every
 * test. Without that step, activities left by an earlier test would sit under the new ones and
 * shift every lookup.
 */
package com.fenvatix.patiread.base;

import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    /**
     * These empty Activity subclasses give the tests distinct classes, so finishActivity(Class)
     * can be seen to pick out one class and leave the other pages alone.
     */
    public static class RecordPage extends Activity {
    }

    public static class ScorePage extends Activity {
    }

    private final AppManager manager = AppManager.getAppManager();

    @Before
    public void emptyStack() {
        manager.finishAllActivity();
    }

    /**
     * Creates the activity without starting or resuming it and registers it at once, so the stack
     * order is the order of push calls.
     */
    private <T extends Activity> T push(Class<T> type) {
        T activity = Robolectric.buildActivity(type).create().get();
        manager.addActivity(activity);
        return activity;
    }

    @Test
    public void theLastPushedIsCurrentAndTheOnesBelowFollow() {
        Activity home = push(Activity.class);
        Activity record = push(RecordPage.class);
        Activity score = push(ScorePage.class);

        assertSame(score, manager.currentActivity());
        assertSame(record, manager.secondLastActivity());
        assertSame(home, manager.thirdLastActivity());
    }

    @Test
    public void finishingAClassFinishesEveryPageOfItAndLeavesTheRest() {
        Activity home = push(Activity.class);
        Activity record1 = push(RecordPage.class);
        Activity score = push(ScorePage.class);
        Activity record2 = push(RecordPage.class);

        // record1 sits below score and record2 sits above it. Both are removed, so score becomes
        // current and home moves up to second last.
        manager.finishActivity(RecordPage.class);

        assertTrue(record1.isFinishing());
        assertTrue(record2.isFinishing());
        assertFalse(home.isFinishing());
        assertSame(score, manager.currentActivity());
        assertSame(home, manager.secondLastActivity());
    }

    @Test
    public void finishWithoutArgumentsFinishesTheCurrentPage() {
        Activity home = push(Activity.class);
        Activity score = push(ScorePage.class);

        manager.finishActivity();

        assertTrue(score.isFinishing());
        assertSame(home, manager.currentActivity());
    }

    @Test
    public void finishAllEmptiesTheStack() {
        Activity home = push(Activity.class);
        Activity score = push(ScorePage.class);

        // Every page is finished, not only taken off the stack.
        manager.finishAllActivity();

        assertTrue(home.isFinishing());
        assertTrue(score.isFinishing());
        // With nothing left, currentActivity gives null.
        assertNull(manager.currentActivity());
    }

    @Test
    public void aDestroyedPageIsOnlyTakenOffTheStack() {
        Activity home = push(Activity.class);
        ActivityController<ScorePage> controller = Robolectric.buildActivity(ScorePage.class).create();
        manager.addActivity(controller.get());

        // as the base activities do in onDestroy, e.g. when the system recreates the page
        controller.destroy();
        // The page is already destroyed but was never finishing. Removing it must leave that flag
        // false while still taking it off the stack.
        manager.finishActivity(controller.get());

        assertFalse(controller.get().isFinishing());
        assertSame(home, manager.currentActivity());
    }
}
