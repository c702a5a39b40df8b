/*
 * A ListView that reveals a header when pulled down at its top and stretches the footer when
 * pushed up at its end, with onTouchEvent measuring each MOVE step and deciding on release. The
 * header's shown height lives in the layout params of mHeaderContainer and the footer's pull in
 * mFooterContent's bottom padding, so both are read back from the views instead of being kept in
 * fields. mPullRefreshing and mPullLoading hold off a second callback until the caller clears them
 * through stopRefresh or stopLoadMore. The footer is attached only by setAdapter, so it is absent
 * until an adapter is set.
 */
package com.fenvatix.patiread.view.xlist;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的 ListView。
 * 头部（下拉刷新）和底部（加载更多）在代码里创建：下拉超过头部高度松手调用 onRefresh()，
 * 上拉超过 50dp 松手或点击底部调用 onLoadMore()。数据回来后由调用方 stopRefresh()/stopLoadMore()。
 * 头部算在 getHeaderViewsCount() 里，所以点击位置要减去它。
 */
public class XListView extends ListView {

	/**
	 * Finger movement is divided by this before it is applied: a 90 px drag grows the header or
	 * footer by 50 px.
	 */
	private static final float OFFSET_RADIO = 1.8f;	// 拖动阻尼
	private static final int STATE_NORMAL = 0, STATE_READY = 1, STATE_LOADING = 2;

	/**
	 * -1 means there is no reference position yet; every release resets it, and the next event of
	 * any kind sets it again.
	 */
	private float mLastY = -1;
	private IXListViewListener mListViewListener;

	// 头部：外层高度随内容，内层容器高度即露出的高度
	private FrameLayout mHeaderContainer;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private ProgressBar mHeaderProgress;
	/**
	 * Also the threshold: a header pulled taller than this is ready to refresh on release.
	 */
	private int mHeaderHeight;	// 刷新时头部的高度
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mCan = false;	// 关闭下拉刷新后，头部仍可下拉回弹

	// 底部
	private LinearLayout mFooterView;
	private LinearLayout mFooterContent;
	private TextView mFooterHint;
	private ProgressBar mFooterProgress;
	/**
	 * Footer bottom padding beyond this on release starts a load.
	 */
	private int mPullLoadDelta;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	/**
	 * Keeps the footer from being added again when setAdapter is called more than once.
	 */
	private boolean mIsFooterReady = false;

	public XListView(Context context) {
		super(context);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		mHeaderHeight = dp(60);
		mPullLoadDelta = dp(50);

		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mHeaderHint = new TextView(context);
		mHeaderHint.setPadding(dp(10), 0, 0, 0);
		mHeaderContent = row(context, mHeaderProgress, mHeaderHint);
		mHeaderContainer = new FrameLayout(context);
		// The content keeps the full refresh height and is pinned to the container's bottom, so
		// growing the container from 0 slides the content down into view.
		mHeaderContainer.addView(mHeaderContent, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderHeight, Gravity.BOTTOM));
		LinearLayout header = new LinearLayout(context);
		// The container starts at height 0, so the header takes no room until it is pulled.
		header.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// No data and not selectable, so tapping the header fires no item click.
		addHeaderView(header, null, false);
		setHeaderState(STATE_NORMAL);

		mFooterProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		mFooterHint = new TextView(context);
		mFooterHint.setPadding(dp(10), 0, 0, 0);
		mFooterContent = row(context, mFooterProgress, mFooterHint);
		mFooterView = new LinearLayout(context);
		mFooterView.addView(mFooterContent, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(50)));
		// startLoadMore ignores the click itself when loading is disabled or already running.
		mFooterView.setOnClickListener(v -> startLoadMore());
		// The footer starts hidden and not clickable until the caller enables pulling to load.
		setPullLoadEnable(false);
	}

	private LinearLayout row(Context context, ProgressBar progress, TextView hint) {
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.addView(progress);
		row.addView(hint);
		return row;
	}

	private int dp(int value) {
		// Rounds to the nearest pixel, e.g. 10 dp at density 1.75 is 17.5 + 0.5, giving 18 px.
		return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 底部只加一次，放在调用方自己加的 footer 之后
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/** 是否可以下拉刷新（默认可以） */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE: with setCan the header can still be pulled, and it then
		// shows only the container's background.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/** 是否可以上拉加载更多（默认不可以，底部隐藏） */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (enable) {
			// Enabling clears any load in flight, so a new load can start before stopLoadMore is
			// called.
			mPullLoading = false;
			mFooterContent.setVisibility(View.VISIBLE);
			mFooterView.setClickable(true);
			setFooterState(STATE_NORMAL);
		} else {
			mFooterContent.setVisibility(View.GONE);
			mFooterView.setClickable(false);
		}
	}

	/** 关闭下拉刷新时，头部是否仍可下拉回弹（不触发刷新） */
	public void setCan(boolean can) {
		mCan = can;
	}

	public void setPullRefreshHeaderBackgroundColor(int color) {
		mHeaderContainer.setBackgroundColor(color);
	}

	/** 刷新结束，收起头部 */
	public void stopRefresh() {
		// Does nothing when no refresh is running, so calling it twice is harmless.
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			resetHeaderHeight();
		}
	}

	/** 加载更多结束 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			setFooterState(STATE_NORMAL);
		}
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	private int getHeaderVisibleHeight() {
		// Reads the requested height, not the measured one, so a value just set is seen before the
		// next layout pass.
		return mHeaderContainer.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderContainer.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderContainer.setLayoutParams(lp);
	}

	private void updateHeaderHeight(float delta) {
		// delta is negative when the finger pushes back up, and the result is clamped at 0 by
		// setHeaderVisibleHeight.
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		// While refreshing, the hint stays on the loading text however far the header is dragged.
		if (mEnablePullRefresh && !mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
		}
		// Keeps the list scrolled to its first row so the growing header stays on screen.
		setSelection(0);
	}

	/** 松手后头部回到刷新高度（刷新中）或收起 */
	private void resetHeaderHeight() {
		int from = getHeaderVisibleHeight();
		// While refreshing, a header pulled to 90 dp with a 60 dp refresh height animates back to
		// 60, and one at 40 stays at 40; otherwise it always collapses to 0.
		int to = mPullRefreshing ? Math.min(from, mHeaderHeight) : 0;
		if (from == to) {
			return;
		}
		ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(300);
		animator.addUpdateListener(a -> setHeaderVisibleHeight((Integer) a.getAnimatedValue()));
		animator.start();
	}

	private void setHeaderState(int state) {
		mHeaderProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mHeaderHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
	}

	private int getFooterPullHeight() {
		// The footer's pull is kept as its content's bottom padding, which stretches the footer
		// row downward.
		return mFooterContent.getPaddingBottom();
	}

	private void setFooterPullHeight(int height) {
		mFooterContent.setPadding(0, 0, 0, Math.max(0, height));
	}

	private void setFooterState(int state) {
		mFooterProgress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
		mFooterHint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开载入更多" : "查看更多");
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		setFooterState(STATE_LOADING);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// The first event after a release, of any kind, becomes the reference point.
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLastY = ev.getRawY();
				break;
			case MotionEvent.ACTION_MOVE:
				// Positive when the finger moves down the screen.
				float deltaY = ev.getRawY() - mLastY;
				mLastY = ev.getRawY();
				// The header takes the move when the header row is first visible and it is either
				// already open or being pulled down, so pushing up first closes an open header
				// before the list scrolls.
				if ((mEnablePullRefresh || mCan) && getFirstVisiblePosition() == 0
						&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
					updateHeaderHeight(deltaY / OFFSET_RADIO);
				} else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == getCount() - 1
						&& (getFooterPullHeight() > 0 || deltaY < 0)) {
					// deltaY is negative when pushing up, so subtracting grows the padding: a 90
					// px push adds 50 px.
					setFooterPullHeight(getFooterPullHeight() - (int) (deltaY / OFFSET_RADIO));
					setFooterState(getFooterPullHeight() > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
				}
				break;
			// Any other action, such as UP, CANCEL or a second pointer, counts as a release.
			default:
				mLastY = -1;
				if (getFirstVisiblePosition() == 0) {
					// Only a header pulled past the refresh height starts a refresh; with refresh
					// disabled and setCan on, it just collapses.
					if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderHeight) {
						mPullRefreshing = true;
						setHeaderState(STATE_LOADING);
						if (mListViewListener != null) {
							mListViewListener.onRefresh();
						}
					}
					resetHeaderHeight();
				}
				// The footer's padding snaps back to 0 with no animation, whether or not a load
				// started.
				if (getFooterPullHeight() > 0) {
					if (getFooterPullHeight() > mPullLoadDelta) {
						startLoadMore();
					}
					setFooterPullHeight(0);
				}
				break;
		}
		// Every event still reaches the list, so normal scrolling and item clicks continue
		// alongside the pulling.
		return super.onTouchEvent(ev);
	}

	/**
	 * 下拉刷新、加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
