/*
 * Keeps two pieces of state: currentItem, the row shown in the middle, and scrollOffset, how far
 * the finger has dragged the rows from rest. Each time a drag pushes the offset past half a row,
 * the current item steps and one row height is taken back off, so the offset stays within half a
 * row. onDraw places rows around the current item, shifted by that offset, and a release resets
 * the offset to zero. Listeners hear every change made through setCurrentItem, including those
 * during drags.
 */
package com.fenvatix.patiread.view.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：竖直滑动选择一项，当前项居中并加深显示。
 * 松手后停在最近的一项；当前项变化时通知 OnWheelChangedListener。
 */
public class WheelView extends View {

	/**
	 * May be null; the wheel then counts zero items, draws only its lines and ignores touches.
	 */
	private WheelAdapter adapter;
	private int currentItem = 0;
	private int visibleItems = 5;
	private boolean isCyclic = false;
	/**
	 * Called in the order added; a listener added twice is called twice.
	 */
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint linePaint = new Paint();
	/**
	 * Fixed at 36 dp for the life of the view; measuring, drawing and touch handling all use it.
	 */
	private final int itemHeight;
	private float scrollOffset;	// 手指拖动的偏移（像素），向下为正
	/**
	 * lastY tracks each move step, while downY tells a tap from a drag on release.
	 */
	private float lastY, downY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		itemHeight = (int) (36 * density);
		textPaint.setTextSize(16 * density);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(0xffcccccc);
		linePaint.setStrokeWidth(density);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollOffset = 0;
		requestLayout();
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		// The measured height depends on the row count.
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no items the call does nothing, and currentItem keeps its value.
		if (count == 0) {
			return;
		}
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Only cyclic wheels wrap: with 12 items, -1 becomes 11 and 13 becomes 1. Non-cyclic
			// wheels ignore an out-of-range index.
			index = (index % count + count) % count;
		}
		// Listeners hear only real changes, with the old and the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height asks for visibleItems rows plus padding, e.g. 5 rows of 36 dp give 180 dp;
		// resolveSize still honours an exact or at-most limit from the parent.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(itemHeight * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float centerY = getHeight() / 2f;
		// Two lines frame the middle row; they are drawn even when there are no items.
		canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, linePaint);
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// Draws one extra row on each side so a row can slide in during a drag; e.g. 5 visible
		// rows draw offsets -3..3.
		int half = visibleItems / 2 + 1;
		Paint.FontMetrics fm = textPaint.getFontMetrics();
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (isCyclic) {
				index = (index % count + count) % count;
			} else if (index < 0 || index >= count) {
				// A non-cyclic wheel leaves rows past either end empty.
				continue;
			}
			String text = adapter.getItem(index);
			if (text == null) {
				// A null item leaves its row blank.
				continue;
			}
			// Row i sits i row heights from the centre, moved by the drag offset.
			float y = centerY + i * itemHeight + scrollOffset;
			// The distance from the centre as a fraction of the drawn half height, capped at 1.
			float distance = Math.min(1f, Math.abs(y - centerY) / (itemHeight * half));
			// Only the middle row is black, and only while the drag is under half a row.
			textPaint.setColor(i == 0 && Math.abs(scrollOffset) < itemHeight / 2f ? Color.BLACK : Color.GRAY);
			// Alpha falls from 255 at the centre to 76 at the edge.
			textPaint.setAlpha((int) (255 * (1 - distance * 0.7f)));
			// Subtracting half of ascent plus descent centres the glyphs vertically on y.
			canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getItemsCount() == 0) {
			// With no items the gesture is not consumed, so it stays with other views.
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				lastY = downY = event.getY();
				// Keeps a parent, such as a scroll view, from taking the drag away.
				getParent().requestDisallowInterceptTouchEvent(true);
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging down makes the offset positive.
				scrollOffset += event.getY() - lastY;
				lastY = event.getY();
				// 拖过半项就换当前项，偏移随之减去一项的高度
				while (Math.abs(scrollOffset) > itemHeight / 2f) {
					// A downward drag brings earlier items in, so it steps back. E.g. with 100 px
					// rows, dragging down 130 px moves one item up and leaves 30 px.
					int step = scrollOffset > 0 ? -1 : 1;
					int next = currentItem + step;
					if (!isCyclic && (next < 0 || next >= getItemsCount())) {
						// At the first or last item of a non-cyclic wheel, the offset is held at
						// half a row and no step is taken.
						scrollOffset = Math.max(-itemHeight / 2f, Math.min(itemHeight / 2f, scrollOffset));
						break;
					}
					scrollOffset += step * itemHeight;
					// This fires the listeners in the middle of the drag.
					setCurrentItem(next);
				}
				invalidate();
				break;
			case MotionEvent.ACTION_UP:
				// 点在上下的某一项上就滚到那一项
				if (Math.abs(event.getY() - downY) < itemHeight / 4f) {
					// A movement under a quarter row counts as a tap, and its distance from the
					// centre is rounded to whole rows. E.g. in a 500 px view with 100 px rows, a
					// tap at y 420 steps 2 items down.
					int steps = Math.round((event.getY() - getHeight() / 2f) / itemHeight);
					setCurrentItem(currentItem + steps);
				}
			// UP falls through, so both end cases drop the offset and the wheel settles on the
			// current row.
			case MotionEvent.ACTION_CANCEL:
				scrollOffset = 0;
				invalidate();
				break;
		}
		return true;
	}
}
