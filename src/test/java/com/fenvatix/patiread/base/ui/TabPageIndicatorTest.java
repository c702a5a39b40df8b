/*
 * Connects a TabPageIndicator to a three-page ViewPager and checks that one tab is built per page,
 * titled from the adapter. It also checks that selection flows both ways: setCurrentItem on the
 * pager moves the indicator and reaches the page-change listener set on the indicator, and a tab
 * click turns the pager.
 */
package com.fenvatix.patiread.base.ui;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class TabPageIndicatorTest {

    /**
     * Three titles give three pages and three tabs.
     */
    private static final String[] TITLES = {"朗读", "背诵", "本地"};

    private ViewPager pager;
    private TabPageIndicator indicator;
    /**
     * Positions passed on to the indicator's listener, in the order they arrive.
     */
    private final List<Integer> selected = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPager(activity);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return TITLES[position];
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Each page is a plain view returned as its own key, which is what this comparison
                // matches.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        indicator = new TabPageIndicator(activity);
        // set before the pager, as the activities do
        indicator.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selected.add(position);
            }
        });
        // The adapter is already set at this point, and the tabs' count and titles are read from
        // it.
        indicator.setViewPager(pager);
    }

    private TextView tab(int index) {
        // The tabs live in the indicator's first child, in page order. The cast expects each tab
        // to be a TextView.
        return (TextView) ((ViewGroup) indicator.getChildAt(0)).getChildAt(index);
    }

    @Test
    public void oneTabPerPageTitledFromTheAdapter() {
        assertEquals(TITLES.length, ((ViewGroup) indicator.getChildAt(0)).getChildCount());
        for (int i = 0; i < TITLES.length; i++)
            assertEquals(TITLES[i], tab(i).getText().toString());
    }

    @Test
    public void followsThePagerAndPassesThePageOn() {
        pager.setCurrentItem(2);

        assertEquals(2, indicator.getCurrentItem());
        assertTrue(tab(2).isSelected());
        // Exactly one callback carrying 2, so a single setCurrentItem on the pager reaches the
        // listener once.
        assertEquals(List.of(2), selected);
    }

    @Test
    public void tappingATabTurnsThePager() {
        // Only the click happens here. The test never calls the pager, so any page change comes
        // from the indicator.
        tab(1).performClick();

        assertEquals(1, pager.getCurrentItem());
        assertTrue(tab(1).isSelected());
    }
}
