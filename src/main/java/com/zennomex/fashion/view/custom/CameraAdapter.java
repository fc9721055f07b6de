/*
 * Banner adapter whose items are drawable resource ids. It shows each id's image and also reports
 * each selected page to a PageSelect callback after the base adapter's dot and timer bookkeeping.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.fashion.view.camera.PageSelect;

public class CameraAdapter extends BannerPagerAdapter<Integer> {

    private PageSelect select;

	public CameraAdapter(PageSelect mPageSelect, Context context, ViewPager viewpager, DotView tp_dot, View.OnClickListener click) {
		super(context, viewpager, tp_dot, click);
		select = mPageSelect;
	}

	@Override
	public void loadImage(ImageView v, int position) {
		// Overrides the FIT_XY that the base sets before calling loadImage, so images scale down
		// to fit without stretching.
		v.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		int id = getItem(position);
		v.setImageResource(id);
	}

	@Override
    public void onPageSelected(int position) {
	    super.onPageSelected(position);
	    if (select != null) {
	        select.select(position);
        }
	}
}
