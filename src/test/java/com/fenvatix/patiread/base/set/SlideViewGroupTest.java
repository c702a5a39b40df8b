/*
 * Tests SlideViewGroup's content slot. Views passed to addContent go into its content group, and
 * getContentView returns the one added last, or null before any view is added.
 */
package com.fenvatix.patiread.base.set;

import android.app.Activity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class SlideViewGroupTest {

    @Test
    public void theContentViewIsTheLastOneAdded() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Built with null attributes, as when the view is created in code rather than inflated.
        SlideViewGroup slideView = new SlideViewGroup(activity, null);
        assertNull(slideView.getContentView());

        // the base pages add their loading and error pages first, then the page itself
        View loading = new View(activity), error = new View(activity), page = new View(activity);
        slideView.addContent(loading);
        slideView.addContent(error);
        assertSame(error, slideView.getContentView());
        slideView.addContent(page);

        assertSame(page, slideView.getContentView());
        // The page's parent is the inner content group, not the slide view itself.
        assertSame(slideView.getContentGroupView(), page.getParent());
    }
}
