/*
 * Banner adapter whose pages are AD items. Each page's image is loaded by ImageWorker from the
 * ad's image reference into the ImageView that the base class created.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.AD;

/**
 * 广告Adapter
 * 
 */
public class AdAdapter extends BannerPagerAdapter<AD> {

	public AdAdapter(Context context, ViewPager viewpager, DotView tp_dot,
			View.OnClickListener click) {
		super(context, viewpager, tp_dot, click);
	}

	@Override
	public void loadImage(ImageView v, int position) {
		AD ad = getItem(position);
		ImageWorker.instance().loadImage(ad.getImage(), v);
	}

}
