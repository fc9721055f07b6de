/*
 * A banner pager adapter whose items are strings; it fills each page's ImageView by passing the
 * string at that position to the shared ImageWorker's loadImage.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.fashion.image.ImageWorker;

public class ProductDetailAdapter extends
        BannerPagerAdapter<String> {

    public ProductDetailAdapter(Context context,
                                ViewPager viewpager,
                                DotView tp_dot,
                                View.OnClickListener click) {
        super(context, viewpager, tp_dot, click);
    }

    @Override
    public void loadImage(ImageView image, int position) {
        ImageWorker
                .instance()
                .loadImage(getItem(position), image);
    }
}
