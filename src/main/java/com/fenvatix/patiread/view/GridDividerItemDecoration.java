/*
 * Item decoration for grid-style RecyclerViews that keeps equal gaps between columns and a gap
 * under each row, then fills those gaps with a solid colour. getItemOffsets gets the column count
 * from getSpanCount and the row from isLastRow, then sets the item's insets. onDraw hands off to
 * draw, which paints one bar under and one bar to the right of every attached child. Managers that
 * are neither grid type give a span count of -1.
 */
package com.fenvatix.patiread.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * Draws dividers for <br />{@link android.support.v7.widget.GridLayoutManager} and
 * <br />{@link android.support.v7.widget.StaggeredGridLayoutManager}
 */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Thickness in pixels, used both for the reserved offsets and for the painted bars.
	 */
	private int mDividerSize;
	/**
	 * Fill paint set up once in the constructor and shared by every drawRect call.
	 */
	private Paint mPaint;

	/**
	 * @param dividerSize the size(thickness) of the divider
	 * @param color       the color of the divider
	 */
	public GridDividerItemDecoration(int dividerSize, @ColorInt int color) {
		mDividerSize = dividerSize;
		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(color);
		mPaint.setStyle(Paint.Style.FILL);
	}

	@Override
	public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
		super.getItemOffsets(outRect, view, parent, state);
		// Uses the layout position, so the column and row match where the item is currently laid
		// out.
		final int viewAdapterPosition =
				((RecyclerView.LayoutParams) view.getLayoutParams())
						.getViewLayoutPosition();
		final int spanCount = getSpanCount(parent);
		final boolean isLastRow = isLastRow(parent, viewAdapterPosition, spanCount, parent.getAdapter().getItemCount());

		// Splits each column's share so every gap between columns equals mDividerSize. With size 9
		// and 3 spans, right = 6 and left = 3, so column 0 gets (0, 6), column 1 gets (3, 3) and
		// column 2 gets (6, 0). Every item loses 6 px, and each gap is 6+3 or 3+6 = 9.
		int right = (spanCount - 1) * mDividerSize / spanCount;
		int left = mDividerSize - right;
		// The column is taken as position % spanCount, which assumes each item fills one span.
		int leftOffSet = (viewAdapterPosition % spanCount * left);
		int bottom = mDividerSize;
		// Items in the final row get no bottom inset, so no space is left below the grid.
		outRect.set(leftOffSet, 0, right - leftOffSet, isLastRow ? 0 : bottom);
	}

	@Override
	public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
		super.onDraw(c, parent, state);
		draw(c, parent);
	}

	/**
	 * Runs from onDraw, so the bars sit beneath the item views and show through the offset gaps.
	 */
	private void draw(Canvas c, RecyclerView parent) {
		int childSize = parent.getChildCount();
		for (int i = 0; i < childSize; i++) {
			final View child = parent.getChildAt(i);
			RecyclerView.LayoutParams layoutParams = (RecyclerView.LayoutParams) child.getLayoutParams();
			final int left = child.getLeft();

			final int right = child.getRight();
			// The horizontal bar starts below the child's bottom margin and spans the child's
			// width.
			final int top = child.getBottom() + layoutParams.bottomMargin;
			final int bottom = top + mDividerSize;
			if (mPaint != null) {
				c.drawRect(left, top, right, bottom, mPaint);
			}
			final int top1 = child.getTop();
			// The vertical bar extends mDividerSize past the child's bottom so it also fills the
			// corner where it meets the horizontal bar.
			final int bottom1 = child.getBottom() + mDividerSize;
			final int left1 = child.getRight() + layoutParams.rightMargin;
			final int right1 = left1 + mDividerSize;
			if (mPaint != null) {
				c.drawRect(left1, top1, right1, bottom1, mPaint);
			}
		}
	}

	/**
	 * For grid and vertical staggered managers, every position whose 1-based index is a multiple
	 * of spanCount counts as last, e.g. 2, 5 and 8 for 3 spans. Horizontal staggered managers use
	 * the rounding-down rule instead.
	 */
	private boolean isLastColumn(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			if ((pos + 1) % spanCount == 0) {
				return true;
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				if ((pos + 1) % spanCount == 0) {
					return true;
				}
			} else {
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount) return true;
			}
		}
		return false;
	}

	/**
	 * Grid: the row count is the ceiling of childCount / spanCount. For 7 items and 3 spans that
	 * is 3 rows, so positions 6 and up (6/3+1 = 3) are in the last row. Vertical staggered:
	 * positions at or past childCount rounded down to a multiple of spanCount count as last, so
	 * with 6 items and 3 spans none do. Horizontal staggered: every spanCount-th position counts.
	 */
	private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			childCount = childCount % spanCount == 0 ? childCount / spanCount : childCount / spanCount + 1;
			if (childCount == pos / spanCount + 1) {
				return true;
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount) return true;
			} else {
				if ((pos + 1) % spanCount == 0) {
					return true;
				}
			}
		}
		return false;
	}


	/**
	 * Grid: the first row is positions 0 to spanCount-1. The staggered branches repeat the tests
	 * in isLastRow.
	 */
	private boolean isFirstRow(RecyclerView parent, int pos, int spanCount, int childCount) {
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {
			if (pos / spanCount + 1 == 1) {
				return true;
			}
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();
			if (orientation == StaggeredGridLayoutManager.VERTICAL) {
				childCount = childCount - childCount % spanCount;
				if (pos >= childCount) return true;
			} else {
				if ((pos + 1) % spanCount == 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns -1 when the manager is neither a GridLayoutManager nor a StaggeredGridLayoutManager.
	 */
	private int getSpanCount(RecyclerView parent) {
		// 列数
		int spanCount = -1;
		RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
		if (layoutManager instanceof GridLayoutManager) {

			spanCount = ((GridLayoutManager) layoutManager).getSpanCount();
		} else if (layoutManager instanceof StaggeredGridLayoutManager) {
			spanCount = ((StaggeredGridLayoutManager) layoutManager).getSpanCount();
		}
		return spanCount;
	}
}
