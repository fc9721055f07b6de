/*
 * Reports scroll position and scroll state to one OnScrollListener on top of the ScrollView base.
 * setOnScrollListener and onScrollChanged push the visible range through
 * invokeOnItemScrollListener, while onTouchEvent drives the state. A move means touch scrolling.
 * Lifting the finger arms mSettle, which polls getScrollY every 50 ms: it reports fling while the
 * position keeps changing and idle once two polls agree. reportScrollStateChange keeps
 * mScrollState so that listeners hear a state only when it changes.
 */
package com.zennomex.fashion.view.pull.list;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListAdapter;

/**
 * 列表基类：滚动监听与滚动状态（拖动、惯性、停止），状态由手势与滚动位置得出。
 */
public abstract class PLA_AbsListView extends PLA_AdapterView<ListAdapter> {

	public interface OnScrollListener {
		int SCROLL_STATE_IDLE = 0;
		int SCROLL_STATE_TOUCH_SCROLL = 1;
		int SCROLL_STATE_FLING = 2;

		void onScrollStateChanged(PLA_AbsListView view, int scrollState);

		void onScroll(PLA_AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private OnScrollListener mOnScrollListener;
	private int mScrollState = OnScrollListener.SCROLL_STATE_IDLE;
	/**
	 * Scroll offset seen at the last settle check; mSettle compares the current offset against it.
	 */
	private int mSettleY;

	// 松手后每 50ms 查看一次位置，不再变化即为停止
	private final Runnable mSettle = new Runnable() {
		@Override
		public void run() {
			// Example: the finger lifts at y=100 and the next poll reads 140, so fling is reported
			// and the check is posted again; a poll that still reads 140 reports idle and posts
			// nothing more.
			if (getScrollY() != mSettleY) {
				mSettleY = getScrollY();
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_FLING);
				postDelayed(this, 50);
			} else {
				reportScrollStateChange(OnScrollListener.SCROLL_STATE_IDLE);
			}
		}
	};

	public PLA_AbsListView(Context context) {
		super(context);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PLA_AbsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public abstract int getFirstVisiblePosition();

	public abstract int getLastVisiblePosition();

	/** 头部、条目、底部的总数 */
	public abstract int getCount();

	public abstract void invalidateViews();

	public void setOnScrollListener(OnScrollListener l) {
		mOnScrollListener = l;
		// The new listener is called right away, so it starts out with the current range.
		invokeOnItemScrollListener();
	}

	protected void invokeOnItemScrollListener() {
		if (mOnScrollListener != null) {
			int first = getFirstVisiblePosition();
			// The visible count is inclusive: first 3 and last 7 give 5 items.
			mOnScrollListener.onScroll(this, first, getLastVisiblePosition() - first + 1, getCount());
		}
	}

	private void reportScrollStateChange(int state) {
		if (state != mScrollState) {
			mScrollState = state;
			if (mOnScrollListener != null) {
				mOnScrollListener.onScrollStateChanged(this, state);
			}
		}
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		invokeOnItemScrollListener();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// Drops a pending settle check so that a finger back on the view is not reported as
			// fling or idle while it drags.
			removeCallbacks(mSettle);
			reportScrollStateChange(OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mSettleY = getScrollY();
			// Removing first keeps a single settle chain running, even when both up and cancel
			// arrive.
			removeCallbacks(mSettle);
			postDelayed(mSettle, 50);
			break;
		}
		return super.onTouchEvent(ev);
	}
}
