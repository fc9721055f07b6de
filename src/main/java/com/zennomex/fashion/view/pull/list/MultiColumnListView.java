/*
 * Lays out a waterfall list inside the PLA_AbsListView scroll container: mBody holds the headers,
 * a row of two weighted columns, then the footers. fill asks the adapter for every item, measures
 * it at column width and appends it to the shorter column, passing the previous view at the same
 * index as convertView. Position queries use the flat header, item, footer order and compute
 * visibility from each view's offset and the scroll. setAdapter, adapter changes and
 * invalidateViews all rebuild every item.
 */
package com.zennomex.fashion.view.pull.list;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * 瀑布流列表：滚动视图内依次放头部、两列条目（每项放进当前最矮的一列）和底部。
 * 位置编号与 ListView 相同：先头部，再适配器条目，最后底部。数据变化时整体重填（复用旧条目视图）。
 */
public class MultiColumnListView extends PLA_AbsListView {

	private static final int COLUMN_NUMBER = 2;

	private LinearLayout mBody;
	private LinearLayout mColumnRow;
	/**
	 * Each column gets equal weight with zero width, so both split the row width.
	 */
	private LinearLayout[] mColumns = new LinearLayout[COLUMN_NUMBER];
	private final ArrayList<View> mHeaders = new ArrayList<View>();
	private final ArrayList<View> mFooters = new ArrayList<View>();
	/**
	 * Item views in adapter order, where index i holds what the adapter returned for position i;
	 * fill reuses them as convertView.
	 */
	private final ArrayList<View> mItems = new ArrayList<View>();
	private ListAdapter mAdapter;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	private final View.OnClickListener mItemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The position is offset by the headers to match ListView numbering: with one header,
			// adapter item 0 reports position 1 while its id uses adapter index 0.
			int index = mItems.indexOf(v);
			if (index >= 0) {
				performItemClick(v, mHeaders.size() + index, mAdapter.getItemId(index));
			}
		}
	};

	public MultiColumnListView(Context context) {
		super(context);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MultiColumnListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		// 与 ListView 一样：高度大于 0 的子项按该高度，否则按内容（下拉头靠负的 padding 隐藏）
		mBody = new LinearLayout(context) {
			@Override
			protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
				ViewGroup.LayoutParams lp = child.getLayoutParams();
				child.measure(getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight() + widthUsed, lp.width),
						lp.height > 0 ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
								: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
		};
		mBody.setOrientation(LinearLayout.VERTICAL);
		mColumnRow = new LinearLayout(context);
		for (int i = 0; i < COLUMN_NUMBER; i++) {
			mColumns[i] = new LinearLayout(context);
			mColumns[i].setOrientation(LinearLayout.VERTICAL);
			mColumnRow.addView(mColumns[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		mBody.addView(mColumnRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		addView(mBody, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mObserver);
		}
		// Old item views are dropped so a new adapter never receives views from the previous one.
		mItems.clear();
		fill();
	}

	/** 从适配器重填各列，每项加入当前最矮的一列 */
	private void fill() {
		for (LinearLayout column : mColumns) {
			column.removeAllViews();
		}
		int count = mAdapter == null ? 0 : mAdapter.getCount();
		// Before the first layout the column has no width, so it is estimated from the screen
		// width minus this view's horizontal padding. For example, 1080 px with 16 px on each side
		// gives 524.
		int width = mColumns[0].getWidth();
		if (width <= 0) {
			width = (getResources().getDisplayMetrics().widthPixels - getPaddingLeft() - getPaddingRight()) / COLUMN_NUMBER;
		}
		int[] heights = new int[COLUMN_NUMBER];
		for (int i = 0; i < count; i++) {
			// Ties go to the lower index, so equal columns fill from the left and item 0 always
			// lands in column 0.
			int c = 0;
			for (int k = 1; k < COLUMN_NUMBER; k++) {
				if (heights[k] < heights[c]) {
					c = k;
				}
			}
			View v = mAdapter.getView(i, i < mItems.size() ? mItems.get(i) : null, mColumns[c]);
			if (i < mItems.size()) {
				mItems.set(i, v);
			} else {
				mItems.add(v);
			}
			ViewGroup.LayoutParams lp = v.getLayoutParams();
			// Measured before attaching because the column heights must be known before the next
			// item is placed. Views without layout params count as match width and wrap height.
			v.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0,
					lp == null ? ViewGroup.LayoutParams.MATCH_PARENT : lp.width),
					getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0,
							lp == null ? ViewGroup.LayoutParams.WRAP_CONTENT : lp.height));
			// heights sums measured heights, so margins and column padding don't affect the
			// balancing.
			heights[c] += v.getMeasuredHeight();
			// Set again on every fill because the adapter may have returned a new view.
			v.setOnClickListener(mItemClick);
			mColumns[c].addView(v);
		}
		// Trims stored views when the count shrinks; going from 10 items to 6 drops indices 6 to
		// 9.
		while (mItems.size() > count) {
			mItems.remove(mItems.size() - 1);
		}
		requestLayout();
	}

	@Override
	public void invalidateViews() {
		fill();
	}

	public void addHeaderView(View v) {
		// Headers go before the column row in the order added; footers go after everything.
		mBody.addView(v, mHeaders.size());
		mHeaders.add(v);
	}

	public void addFooterView(View v) {
		mBody.addView(v);
		mFooters.add(v);
	}

	public boolean removeFooterView(View v) {
		if (mFooters.remove(v)) {
			mBody.removeView(v);
			return true;
		}
		return false;
	}

	public int getHeaderViewsCount() {
		return mHeaders.size();
	}

	public int getFooterViewsCount() {
		return mFooters.size();
	}

	@Override
	public int getCount() {
		// Includes headers and footers, unlike the adapter count.
		return mHeaders.size() + mItems.size() + mFooters.size();
	}

	private View viewAt(int position) {
		if (position < mHeaders.size()) {
			return mHeaders.get(position);
		}
		position -= mHeaders.size();
		// Positions past the headers and items index the footers; an out-of-range position throws
		// from the list.
		return position < mItems.size() ? mItems.get(position) : mFooters.get(position - mItems.size());
	}

	/** 视图在滚动内容中的顶部坐标 */
	private int topOf(View v) {
		int top = 0;
		// Sums offsets up the parent chain, so v must be a descendant of this view.
		for (View p = v; p != this; p = (View) p.getParent()) {
			top += p.getTop();
		}
		return top;
	}

	// 与视口相交即可见；高度为 0 的（隐藏的下拉头、空的底部）落在视口上下边之间（含边）也算可见
	private boolean isVisible(int position) {
		View v = viewAt(position);
		int top = topOf(v), bottom = top + v.getHeight(), y = getScrollY(), end = y + getHeight();
		// With scrollY 100 and height 800, a view spanning 850 to 950 is visible (850 < 900 and
		// 950 > 100); one spanning 900 to 1000 is not.
		return top == bottom ? top >= y && top <= end && getHeight() > 0 : top < end && bottom > y;
	}

	@Override
	public int getFirstVisiblePosition() {
		for (int i = 0, n = getCount(); i < n; i++) {
			if (isVisible(i)) {
				return i;
			}
		}
		// Returns 0 when nothing is visible, for example before the first layout when the height
		// is 0.
		return 0;
	}

	@Override
	public int getLastVisiblePosition() {
		for (int i = getCount() - 1; i >= 0; i--) {
			if (isVisible(i)) {
				return i;
			}
		}
		// Returns -1 when nothing is visible.
		return getFirstVisiblePosition() - 1;
	}

	public void setSelection(int position) {
		if (position >= 0 && position < getCount()) {
			// Scrolls so the view's top edge meets the top of the viewport; out-of-range positions
			// are ignored.
			scrollTo(0, topOf(viewAt(position)));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Notifies the scroll listener after every layout so it sees the refreshed first and last
		// positions.
		invokeOnItemScrollListener();
	}
}
