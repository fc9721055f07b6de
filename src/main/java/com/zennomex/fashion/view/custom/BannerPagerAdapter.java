/*
 * Pager adapter that shows a list of items as FIT_XY ImageViews tagged with their item and keeps a
 * DotView in step with paging. It can also auto-advance. setData swaps the list, resets to page 0
 * and arms a delayed advance on a Handler. Each onPageSelected re-arms that advance, so the timer
 * restarts after every page change. onPause cancels pending advances and onResume re-arms them.
 * Subclasses supply only loadImage.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

public abstract class BannerPagerAdapter<T> extends BasePagerAdapter  implements ViewPager.OnPageChangeListener{

	private final String TAG = "BannerPagerAdapter";
	private Context context;
	private ArrayList<T> list = new ArrayList<T>();
	private View.OnClickListener click;

	private ViewPager viewpager;
	private DotView tp_dot;
	//当前图片id
	private int currentId = 0;
	//动画最大间隔的时间
	private int MAX_TIME = 3000;
	/**
	 * Bound to the Looper of the thread that constructs the adapter; advances run on that thread.
	 */
	private Handler hand = new Handler();
	private boolean isNeedAnimation;

	/**
	 * Moves one page forward and wraps, e.g. with 3 items it goes from index 2 to 0. It does not
	 * re-post itself; the next post comes from onPageSelected through startAnimation.
	 */
	private Runnable ANIMATION_START = new Runnable() {
		@Override
		public void run() {
			int count = getCount();
			if (count > 0) {
				setCurrentItem((currentId + 1) % count);
			}
		}
	};

	public BannerPagerAdapter(Context context, ViewPager viewpager,
			DotView tp_dot, View.OnClickListener click) {
		super();
		this.context = context;
		this.tp_dot = tp_dot;
		this.viewpager = viewpager;
		this.click = click;
		// Registers this adapter as the pager's page listener, so the dot and the timer follow
		// both user and automatic paging.
		if (this.viewpager != null) {
		    if (this.viewpager instanceof LoopViewPager) {
				((LoopViewPager) this.viewpager).setOnPageChangeListener(this);
			}else {
				this.viewpager.setOnPageChangeListener(this);
			}
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView v = null;
		// With an empty list nothing is added to the container and null is returned.
		if (!list.isEmpty()) {
			T item = list.get(position);
			v = new ImageView(context);
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setTag(item);
			v.setOnClickListener(click);
			loadImage(v, position);
			container.addView(v);
		}
		return v;
	}

	public T getItem(int position){
		return list.get(position);
	}
	
	/**
	 * 加载数据，isNeedAnimation：是否需要切换动画
	 * @param list
	 * @param isNeedAnimation 
	 */
	public void setData(ArrayList<T> list,boolean isNeedAnimation) {
		// Cancels any pending advance before the list changes, so the runnable never steps with
		// the old count.
		hand.removeCallbacks(ANIMATION_START);
		currentId = 0;
		synchronized (this.list) {
			this.list.clear();
			// A null or empty argument leaves the list empty; removeAllViews relies on this.
			if (list != null && list.size() > 0) {
				this.list.addAll(list);
			}
		}
		if (tp_dot != null) {
			tp_dot.setCount(this.list.size());
			tp_dot.postInvalidate();
		}
		
		//设置并启动动画
		this.isNeedAnimation=isNeedAnimation;
		startAnimation();
	}

	@Override
	public int getItemPosition(Object object) {
		// Marks every page as changed, so notifyDataSetChanged rebuilds all pages from the new
		// list.
		return POSITION_NONE;
	}

	/**
	 * 删除所有View
	 */
	public void removeAllViews() {
		// Passes false, so clearing never arms the auto-advance timer.
		setData(null,false);
		notifyDataSetChanged();
	}

	public abstract void loadImage(final ImageView v, int position);


	/**
	 * 启动动画
	 */
	private void startAnimation() {
		// Arms only when there is a dot view and animation was requested; removing first keeps at
		// most one advance pending.
		if (tp_dot!= null&&isNeedAnimation) {
			hand.removeCallbacks(ANIMATION_START);
			hand.postDelayed(ANIMATION_START, MAX_TIME);
		}
	}

	/**
	 * 恢复动画
	 */
	public void onResume() {
		startAnimation();
	}

	/**
	 * 停止动画
	 */
	public void onPause() {
		// A null token clears every callback and message on this handler, not just
		// ANIMATION_START.
		hand.removeCallbacksAndMessages(null);
	}

	/**
	 * 滚动到指定的图片
	 * 
	 * @param position
	 */
	private void setCurrentItem(int position) {
		try {
			currentId = position;
			if(viewpager instanceof LoopViewPager){
				((LoopViewPager)viewpager).setCurrentItem(currentId);
			}else {
				viewpager.setCurrentItem(currentId);
			}
			 tp_dot.setCurrentItem(position);
			tp_dot.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (tp_dot != null) {
			tp_dot.onPageScrollStateChanged(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (tp_dot != null) {
			tp_dot.onPageScrolled(position, positionOffset,
					positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		if (tp_dot != null) {
			tp_dot.onPageSelected(position);
		}
		// Follows the page the pager actually shows, so the next automatic step continues from a
		// page the user swiped to.
		currentId = position;
		startAnimation();
	}
}
