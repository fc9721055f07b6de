/*
 * Receives a pager's scroll, selection and scroll-state callbacks, with the same signatures as
 * ViewPager's page change listener.
 */
package com.zennomex.fashion.view.custom;

public interface DotViewPageChangeListener {
    public void onPageScrolled(int position,
                               float positionOffset,
                               int positionOffsetPixels);

    public void onPageSelected(int position);

    public void onPageScrollStateChanged(int state);
}
