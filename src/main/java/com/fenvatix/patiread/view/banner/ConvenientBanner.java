/*
 * Pages through a list of data items with a ViewPager. When looping, the adapter repeats the list
 * 200 times and starts in the middle round, so any adapter position maps back to a data index by
 * modulo. The dots follow the same mapping on every page change. Auto turning is a self-reposting
 * Runnable gated by the turning flag: touches pause it, detaching removes it and attaching starts
 * it again.
 */
package com.fenvatix.patiread.view.banner;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.fenvatix.patiread.view.banner.holder.CBViewHolderCreator;
import com.fenvatix.patiread.view.banner.holder.Holder;
import com.fenvatix.patiread.view.banner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动翻页的广告轮播：ViewPager 加一排页面指示点。
 * 页面由 CBViewHolderCreator 创建的 Holder 生成；setCanLoop(true) 时可以无限横滑，
 * startTurning(ms) 后每隔 ms 翻到下一页，手指按住时暂停。
 */
public class ConvenientBanner<T> extends RelativeLayout {

	/** 指示点的位置 */
	public enum PageIndicatorAlign {
		ALIGN_PARENT_RIGHT, CENTER_HORIZONTAL
	}

	/**
	 * E.g. 3 items give 600 adapter pages and a start at 300. With fewer than 2 items, or looping
	 * off, there is no repetition.
	 */
	private static final int LOOP_ROUNDS = 200;	// 无限横滑时的页数倍数

	private final ViewPager viewPager;
	private final LinearLayout indicatorGroup;
	/**
	 * One dot per data item, in the same order as datas.
	 */
	private final List<ImageView> pointViews = new ArrayList<>();
	/**
	 * Never null: setPages replaces null with an empty list.
	 */
	private List<T> datas = new ArrayList<>();
	private CBViewHolderCreator holderCreator;
	private OnItemClickListener onItemClickListener;
	/**
	 * Kept so that setPages can rebuild the dots for a new item count.
	 */
	private int[] pageIndicatorId;
	private boolean canLoop = true;
	private boolean turning;
	/**
	 * Stays 0 until startTurning is first called; before that, dispatchTouchEvent does nothing
	 * with touches.
	 */
	private long turningTime;

	private final Runnable turningTask = new Runnable() {
		@Override
		public void run() {
			// With one item or none nothing turns, and the task stops reposting.
			if (turning && getRealCount() > 1) {
				// Steps to the next adapter page and wraps to 0 after the last one; without
				// looping, 3 items go 0, 1, 2, 0.
				viewPager.setCurrentItem(viewPager.getCurrentItem() + 1 < viewPager.getAdapter().getCount()
						? viewPager.getCurrentItem() + 1 : 0);
				// Reposts itself, so it keeps running until stopTurning or a detach removes it.
				postDelayed(this, turningTime);
			}
		}
	};

	public ConvenientBanner(Context context) {
		this(context, null);
	}

	public ConvenientBanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		viewPager = new ViewPager(context);
		// A unique id lets the view system save and restore the pager's state.
		viewPager.setId(View.generateViewId());
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		indicatorGroup = new LinearLayout(context);
		int pad = (int) (8 * getResources().getDisplayMetrics().density);
		indicatorGroup.setPadding(pad, pad, pad, pad);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(ALIGN_PARENT_BOTTOM);
		// The dots sit at the bottom centre until setPageIndicatorAlign changes it.
		lp.addRule(CENTER_HORIZONTAL);
		addView(indicatorGroup, lp);
		viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Keeps the dots in step with both swipes and automatic turns.
				updatePoints();
			}
		});
	}

	/** 设置页面数据，页面视图由 holderCreator 创建的 Holder 生成 */
	public ConvenientBanner setPages(CBViewHolderCreator holderCreator, List<T> datas) {
		this.holderCreator = holderCreator;
		this.datas = datas == null ? new ArrayList<T>() : datas;
		// A new adapter each time, so pages built for earlier data are not reused.
		viewPager.setAdapter(new BannerAdapter());
		// Jumps without animation to the first item, in the middle round when looping.
		viewPager.setCurrentItem(startPosition(0), false);
		// Rebuilds the dots for the new item count, using the images set earlier.
		setPageIndicator(pageIndicatorId);
		return this;
	}

	/** 指示点的两张图：[0] 未选中，[1] 选中 */
	public ConvenientBanner setPageIndicator(int[] pageIndicatorId) {
		this.pageIndicatorId = pageIndicatorId;
		// Old dots are removed first, so repeated calls never add duplicates; a null array leaves
		// no dots.
		indicatorGroup.removeAllViews();
		pointViews.clear();
		if (pageIndicatorId == null) {
			return this;
		}
		int margin = (int) (3 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < getRealCount(); i++) {
			ImageView point = new ImageView(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(margin, 0, margin, 0);
			indicatorGroup.addView(point, lp);
			pointViews.add(point);
		}
		updatePoints();
		return this;
	}

	public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
		LayoutParams lp = (LayoutParams) indicatorGroup.getLayoutParams();
		// Passing 0 removes a rule, so exactly one of the two alignments stays set; the bottom
		// rule remains.
		lp.addRule(ALIGN_PARENT_RIGHT, align == PageIndicatorAlign.ALIGN_PARENT_RIGHT ? TRUE : 0);
		lp.addRule(CENTER_HORIZONTAL, align == PageIndicatorAlign.CENTER_HORIZONTAL ? TRUE : 0);
		indicatorGroup.setLayoutParams(lp);
		return this;
	}

	/** 点击某一页时回调，参数为数据中的位置 */
	public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
		if (viewPager.getAdapter() != null) {
			// Because getItemPosition returns POSITION_NONE, this rebuilds every page, so the new
			// listener reaches views already on screen.
			viewPager.getAdapter().notifyDataSetChanged();
		}
		return this;
	}

	/** 是否可以无限横滑 */
	public void setCanLoop(boolean canLoop) {
		this.canLoop = canLoop;
		if (viewPager.getAdapter() != null) {
			// Read before the count changes. E.g. with 3 items, position 302 is item 2, which
			// becomes position 2 without looping or 302 with it.
			int real = getCurrentRealItem();
			viewPager.getAdapter().notifyDataSetChanged();
			viewPager.setCurrentItem(startPosition(real), false);
		}
	}

	/** 每隔 autoTurningTime 毫秒翻到下一页 */
	public ConvenientBanner startTurning(long autoTurningTime) {
		// Cancelling first ensures only one task is ever queued.
		stopTurning();
		turning = true;
		turningTime = autoTurningTime;
		postDelayed(turningTask, autoTurningTime);
		return this;
	}

	public void stopTurning() {
		turning = false;
		removeCallbacks(turningTask);
	}

	/** 跳到数据中的第 index 页 */
	public void setcurrentitem(int index) {
		// index is a data index; looping maps it into the middle round.
		viewPager.setCurrentItem(startPosition(index), false);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// 手指按住时暂停自动翻页，松开后继续
		if (turningTime > 0) {
			int action = ev.getAction();
			if (action == MotionEvent.ACTION_DOWN) {
				// A finger down cancels the pending turn. Lifting or cancelling restarts a full
				// delay, but only while turning is still on.
				removeCallbacks(turningTask);
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
				removeCallbacks(turningTask);
				postDelayed(turningTask, turningTime);
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The pending turn is removed but turning stays set, so onAttachedToWindow can start it
		// again.
		removeCallbacks(turningTask);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (turning) {
			removeCallbacks(turningTask);
			postDelayed(turningTask, turningTime);
		}
	}

	private int getRealCount() {
		return datas.size();
	}

	private boolean isLooping() {
		return canLoop && getRealCount() > 1;
	}

	private int getCurrentRealItem() {
		// Adapter position modulo item count, e.g. 302 % 3 = 2; an empty list gives 0 and avoids
		// dividing by zero.
		return getRealCount() == 0 ? 0 : viewPager.getCurrentItem() % getRealCount();
	}

	/** 无限横滑时从中间一轮开始，两边都能滑 */
	private int startPosition(int realIndex) {
		// E.g. 3 items and index 1 give 3 × 100 + 1 = 301 while looping, and 1 otherwise.
		return isLooping() ? getRealCount() * (LOOP_ROUNDS / 2) + realIndex : realIndex;
	}

	private void updatePoints() {
		int current = getCurrentRealItem();
		for (int i = 0; i < pointViews.size(); i++) {
			// Image [1] marks the current item and [0] every other one.
			pointViews.get(i).setImageResource(pageIndicatorId[i == current ? 1 : 0]);
		}
	}

	private class BannerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return isLooping() ? getRealCount() * LOOP_ROUNDS : getRealCount();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Treats every page as changed, so notifyDataSetChanged destroys and recreates them
			// all.
			return POSITION_NONE;
		}

		@SuppressWarnings("unchecked")
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// instantiateItem runs only when getCount() is above zero, so the modulo never divides
			// by zero.
			final int realPosition = position % getRealCount();
			// Each page gets a fresh holder, since a holder keeps the view it created.
			Holder<T> holder = (Holder<T>) holderCreator.createHolder();
			View view = holder.createView(getContext());
			holder.UpdateUI(getContext(), realPosition, datas.get(realPosition));
			if (onItemClickListener != null) {
				// realPosition is captured per page, so every adapter copy of an item reports the
				// same data index.
				view.setOnClickListener(v -> onItemClickListener.onItemClick(realPosition));
			}
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
