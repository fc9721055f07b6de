/*
 * PagerAdapter base where each page object is the View itself: subclasses add the view to the
 * container in instantiateItem and return it, and destroyItem removes it again.
 */
package com.zennomex.fashion.view.custom;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面即 instantiateItem 返回的 View，销毁时从容器移除。
 */
public abstract class BasePagerAdapter extends PagerAdapter {

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
