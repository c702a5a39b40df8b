/*
 * Draws a horizontally scrolling row of equal-width text tabs, one per page of a ViewPager, and
 * keeps the highlighted tab in step with the pager. setViewPager must come before
 * notifyDataSetChanged, because the rebuild reads the pager's adapter. A tab click goes through
 * setCurrentItem to the pager. The pager's onPageSelected calls back into selectTab, which
 * recolours the tabs, scrolls the chosen one toward the centre and triggers a redraw of the
 * underline in onDraw. selectedIndex is the one piece of state shared by selectTab, onDraw and
 * getCurrentItem.
 */
package com.fenvatix.patiread.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * ViewPager 的标签栏：每页一个标签，文字取自适配器的 getPageTitle。
 * 点标签翻到那一页，翻页时选中对应标签（文字变色、下面画一条线）；
 * 页面变化再转给 setOnPageChangeListener 设的监听器。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

    private static final int TEXT_COLOR = 0xFF333333;
    private static final int SELECTED_COLOR = 0xFF38AFFA;

    private final LinearLayout tabLayout;
    private final Paint linePaint = new Paint();
    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener listener;
    private int selectedIndex;

    public TabPageIndicator(Context context) {
        this(context, null);
    }

    public TabPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        // Makes sure onDraw runs, so the underline is painted.
        setWillNotDraw(false);
        linePaint.setColor(SELECTED_COLOR);
        tabLayout = new LinearLayout(context);
        addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it stops driving this indicator.
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // Read before the rebuild so notifyDataSetChanged highlights the pager's current page.
        selectedIndex = pager.getCurrentItem();
        notifyDataSetChanged();
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.listener = listener;
    }

    /** 按适配器当前的页数和标题重建标签 */
    public void notifyDataSetChanged() {
        tabLayout.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        // A missing adapter gives zero tabs instead of failing.
        int count = adapter == null ? 0 : adapter.getCount();
        // 12 dp of horizontal padding in pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title == null ? "" : title);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, 0, padding, 0);
            // Copied to a final local because the click lambda needs an effectively final index.
            final int index = i;
            tab.setOnClickListener(v -> setCurrentItem(index));
            // Width 0 with weight 1 splits the row's width equally among the tabs.
            tabLayout.addView(tab, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // Clamps the old selection into the new range. With selectedIndex 5 and 3 tabs it selects
        // 2. With no tabs it selects 0, which has no view, so no scroll or underline follows.
        selectTab(Math.min(selectedIndex, Math.max(count - 1, 0)));
        requestLayout();
    }

    /** 翻到第 item 页并选中其标签 */
    public void setCurrentItem(int item) {
        // Without a pager only the highlight changes. With one, a real page change also comes back
        // through onPageSelected, and the direct selectTab call keeps the highlight right even
        // when the pager reports no change.
        if (viewPager != null)
            viewPager.setCurrentItem(item);
        selectTab(item);
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    private void selectTab(int index) {
        selectedIndex = index;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            TextView tab = (TextView) tabLayout.getChildAt(i);
            tab.setSelected(i == index);
            tab.setTextColor(i == index ? SELECTED_COLOR : TEXT_COLOR);
        }
        // Centres the tab. For a tab at left 300 px, 100 px wide, in a 400 px view, the target is
        // 300 - (400 - 100) / 2 = 150, which puts the tab at 150 to 250 on screen. The scroll is
        // posted so that positions of newly added tabs are read after the pending layout.
        final View selected = tabLayout.getChildAt(index);
        if (selected != null)
            post(() -> smoothScrollTo(selected.getLeft() - (getWidth() - selected.getWidth()) / 2, 0));
        // Redraw so that onDraw moves the underline to the new tab.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // getChildAt returns null for an index outside the tabs, so no underline is drawn then.
        View selected = tabLayout.getChildAt(selectedIndex);
        if (selected == null)
            return;
        // A 2 dp bar along the bottom edge, spanning the selected tab from its left to its right
        // edge.
        float lineHeight = 2 * getResources().getDisplayMetrics().density;
        canvas.drawRect(selected.getLeft(), getHeight() - lineHeight, selected.getRight(), getHeight(), linePaint);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (listener != null)
            listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
    }

    @Override
    public void onPageSelected(int position) {
        // Highlight first, then forward, so the outside listener already sees getCurrentItem equal
        // to position.
        selectTab(position);
        if (listener != null)
            listener.onPageSelected(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (listener != null)
            listener.onPageScrollStateChanged(state);
    }
}
