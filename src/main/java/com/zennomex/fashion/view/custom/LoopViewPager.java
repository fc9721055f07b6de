/*
 * Wraps the caller's adapter in LoopAdapter, which for n > 1 pages exposes n + 2 inner positions:
 * 0 mirrors the last page, 1..n are the real pages, and n + 1 mirrors the first. toReal maps inner
 * positions to real ones and toInner maps back. The inner listener translates callbacks and, once
 * scrolling is idle on a mirror, jumps to the real page. Data changes re-sync the wrapper and
 * reset the position if it lands on or past a mirror.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 循环的 ViewPager：多于一页时首尾各多放一页（最后一页、第一页的副本），停在副本上时无动画跳回真实页。
 * 对外的页码（setCurrentItem、页面变化回调）都是适配器中的真实页码。
 */
public class LoopViewPager extends ViewPager {

	private PagerAdapter mReal;
	private LoopAdapter mLoop;
	private OnPageChangeListener mOuter;
	/**
	 * Last real position reported to the outer listener; it drops the duplicate selection caused
	 * by a mirror jump.
	 */
	private int mLastReal = -1;

	private final DataSetObserver mObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mLoop.notifyDataSetChanged();
			// If a count change leaves the position on the leading mirror or past the last real
			// page, it returns to the first page without animation. For example, 5 pages shrinking
			// to 3 while at inner 5.
			int n = mReal.getCount(), cur = LoopViewPager.super.getCurrentItem();
			if (n > 1 && (cur == 0 || cur > n)) {
				mLastReal = 0;
				LoopViewPager.super.setCurrentItem(1, false);
			}
		}
	};

	private final OnPageChangeListener mInner = new OnPageChangeListener() {
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			if (mOuter != null) {
				mOuter.onPageScrolled(toReal(position), positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			int real = toReal(position);
			// A jump from a mirror to its real page selects the same real index again, so that
			// second callback is suppressed.
			if (real != mLastReal) {
				mLastReal = real;
				if (mOuter != null) {
					mOuter.onPageSelected(real);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			int n = realCount(), cur = LoopViewPager.super.getCurrentItem();
			// Example with n = 3: settling on inner 0 jumps to 3, the last page; settling on inner
			// 4 jumps to 1, the first page.
			if (state == SCROLL_STATE_IDLE && n > 1 && (cur == 0 || cur == n + 1)) {
				LoopViewPager.super.setCurrentItem(cur == 0 ? n : 1, false);
			}
			if (mOuter != null) {
				mOuter.onPageScrollStateChanged(state);
			}
		}
	};

	public LoopViewPager(Context context) {
		super(context);
		// Added on the superclass so a listener set through setOnPageChangeListener is stored as
		// mOuter instead of replacing this one.
		super.addOnPageChangeListener(mInner);
	}

	public LoopViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.addOnPageChangeListener(mInner);
	}

	private int realCount() {
		return mReal == null ? 0 : mReal.getCount();
	}

	private int toReal(int position) {
		int n = realCount();
		// With n = 3, inner 0 gives (-1+3)%3 = 2 and inner 4 gives 3%3 = 0. With 0 or 1 pages,
		// positions pass through unchanged.
		return n > 1 ? (position - 1 + n) % n : position;
	}

	@Override
	public void setAdapter(PagerAdapter adapter) {
		if (mReal != null) {
			mReal.unregisterDataSetObserver(mObserver);
		}
		mReal = adapter;
		mLoop = adapter == null ? null : new LoopAdapter();
		if (adapter != null) {
			adapter.registerDataSetObserver(mObserver);
		}
		super.setAdapter(mLoop);
		// Reset before the initial jump, so the selection of real page 0 it triggers is not
		// reported again.
		mLastReal = 0;
		if (realCount() > 1) {
			super.setCurrentItem(1, false);
		}
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mOuter = listener;
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(toInner(item));
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(toInner(item), smoothScroll);
	}

	// 从最后一页到第一页时向前翻到首页副本，保持循环方向
	private int toInner(int item) {
		int n = realCount();
		if (n <= 1) {
			return item;
		}
		// With n = 3 at inner 3 (the last page), item 0 targets inner 4, the mirror just ahead,
		// instead of inner 1 three pages back.
		return super.getCurrentItem() == n && item == 0 ? n + 1 : item + 1;
	}

	/** 把内部页码换算成真实页码后交给真实适配器 */
	private class LoopAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Reads mReal directly; setAdapter only creates a LoopAdapter when mReal is non-null.
			int n = mReal.getCount();
			return n > 1 ? n + 2 : n;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Mirror positions instantiate a real page again, so the real adapter may be asked for
			// the same page twice at once.
			return mReal.instantiateItem(container, toReal(position));
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			mReal.destroyItem(container, toReal(position), object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return mReal.isViewFromObject(view, object);
		}

		@Override
		public int getItemPosition(Object object) {
			return mReal.getItemPosition(object);
		}
	}
}
