/*
 * Hides the header by scrolling this layout itself between 0 and topHeight, so the navigation bar
 * ends up at the top with the pager filling the space below it. onMeasure stretches the pager to
 * the height left under the bar, and onLayout derives topHeight from where the bar sits.
 * onInterceptTouchEvent takes a vertical drag away from the children only while the header still
 * has room to move. onTouchEvent then drags or flings, and computeScroll feeds the fling back
 * through the clamping scrollTo.
 */
package com.fenvatix.patiread.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.OverScroller;

import com.fenvatix.patiread.R;

/**
 * 可以上下滑动的布局（竖直）：顶部内容、导航条、ViewPager（id_stickynavlayout_viewpager）。
 * 向上滑时先把顶部内容滑走，导航条吸在顶部；之后由当前页里的列表（id_stickynavlayout_innerscrollview）
 * 自己滚动。列表回到顶部后再向下滑，顶部内容重新出现。
 */
public class StickyNavLayout extends LinearLayout {

	private View nav;	// ViewPager 上面的导航条
	/**
	 * Found by id, so it may be any view; only innerCanScrollUp needs it to be a ViewPager.
	 */
	private View pager;
	private int topHeight;	// 可以滑走的高度
	private final OverScroller scroller;
	private VelocityTracker velocityTracker;
	/**
	 * Platform thresholds scaled for the screen: the distance a move must cover to count as a
	 * drag, and the fling speed limits.
	 */
	private final int touchSlop, minFlingVelocity, maxFlingVelocity;
	/**
	 * Shared by both touch handlers: it is set on DOWN and moved on each consumed MOVE.
	 */
	private float lastY;

	public StickyNavLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Forced vertical, since the header, bar and pager must stack for the scroll range to
		// work.
		setOrientation(VERTICAL);
		scroller = new OverScroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/** 导航条吸顶时离顶部的距离 */
	protected int getStickyOffset() {
		return 0;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Children exist only once inflation is done, so the lookups happen here.
		pager = findViewById(R.id.id_stickynavlayout_viewpager);
		int index = indexOfChild(pager);
		// The bar is the child just before the pager; if the pager is missing or comes first,
		// there is no bar.
		nav = index > 0 ? getChildAt(index - 1) : null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (pager == null) {
			return;
		}
		// ViewPager 占满导航条下面的全部高度
		ViewGroup.LayoutParams lp = pager.getLayoutParams();
		// E.g. a 1920 px layout with a 120 px bar and no sticky offset gives the pager 1800 px.
		// Header, bar and pager then overflow the layout by exactly the header height.
		int height = getMeasuredHeight() - (nav == null ? 0 : nav.getMeasuredHeight()) - getStickyOffset();
		if (lp.height != height) {
			lp.height = height;
			// The first pass used the old height, so the children are measured again, but only
			// when it changed, to avoid a second pass every time.
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (pager != null) {
			// The header height is the bar's top (or the pager's top without a bar) minus the
			// sticky offset. E.g. a bar at 600 px with an offset of 144 leaves 456 px to scroll.
			topHeight = Math.max(0, (nav == null ? pager.getTop() : nav.getTop()) - getStickyOffset());
			// Re-applies the clamp in case the new topHeight is below the current scroll.
			scrollTo(0, getScrollY());
		}
	}

	@Override
	public void scrollTo(int x, int y) {
		// Every scroll passes through here and is clamped to 0..topHeight, including scrollBy and
		// the fling steps from computeScroll.
		super.scrollTo(x, Math.max(0, Math.min(y, topHeight)));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = ev.getY();
				if (!scroller.isFinished()) {
					// A touch during a fling stops it, so the content stays under the finger.
					scroller.abortAnimation();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float dy = ev.getY() - lastY;
				// Takes over only past the touch slop and only when the header can move. That
				// means upward while it is not fully hidden, or downward while it is partly hidden
				// and the current page's list is already at its top. Otherwise the children keep
				// the gesture, so once the header is gone the list scrolls by itself.
				if (Math.abs(dy) > touchSlop
						&& ((dy < 0 && getScrollY() < topHeight) || (dy > 0 && getScrollY() > 0 && !innerCanScrollUp()))) {
					// Restarting from here keeps the slop distance out of the first scroll step.
					lastY = ev.getY();
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = event.getY();
				// Claiming DOWN keeps the rest of the gesture coming here when no child took it.
				return true;
			case MotionEvent.ACTION_MOVE:
				// A finger moving up gives a positive delta and a larger scroll, hiding more of
				// the header.
				scrollBy(0, (int) (lastY - event.getY()));
				lastY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				// Velocity in pixels per second, capped at the platform maximum.
				velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
				int velocityY = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocityY) > minFlingVelocity) {
					// A finger moving up has negative velocity, so it is negated to scroll towards
					// topHeight. The fling is limited to 0..topHeight, and invalidate starts
					// computeScroll.
					scroller.fling(0, getScrollY(), 0, -velocityY, 0, 0, 0, topHeight);
					invalidate();
				}
			// UP falls through, so the tracker is recycled on both UP and CANCEL.
			case MotionEvent.ACTION_CANCEL:
				velocityTracker.recycle();
				velocityTracker = null;
				break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// True while the fling runs; each step scrolls and invalidates again to request the next
		// frame.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			invalidate();
		}
	}

	/** 当前页里的列表是否还能向上滚（没到顶） */
	private boolean innerCanScrollUp() {
		// Without a ViewPager there is no inner list to ask, so the header may always come back.
		if (!(pager instanceof ViewPager)) {
			return false;
		}
		for (int i = 0; i < ((ViewPager) pager).getChildCount(); i++) {
			View page = ((ViewPager) pager).getChildAt(i);
			// The page whose left edge matches the pager's scroll position is the one fully on
			// screen.
			if (page.getLeft() == pager.getScrollX()) {
				View inner = page.findViewById(R.id.id_stickynavlayout_innerscrollview);
				// canScrollVertically(-1) is true while the list can still scroll towards its top.
				return inner != null && inner.canScrollVertically(-1);
			}
		}
		return false;
	}
}
