/*
 * Shows a swipeable guide of three image pages followed by one blank page, and closes the host
 * activity once the user swipes onto that blank page. The pager adapter builds every page view up
 * front from startViewID. The page-change listener checks the selected index against the same
 * array. So the array's length sets both the page count and the exit position. The fragment has no
 * model of its own and ignores network updates.
 */
package com.zennomex.fashion.view.mine;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.view.BaseFragment;

import java.util.ArrayList;
import java.util.Observable;

public class SetTipsFragment extends BaseFragment<JsonModel<NetHandler>> {

    @InjectView(R.id.hf_view_pager)
    private ViewPager hf_view_pager;
    /**
     * Image resources in page order; the trailing 0 marks the blank exit page, which
     * createItemView leaves without an image.
     */
    private final int[] startViewID = {R.drawable.jq01, R.drawable.jq02, R.drawable.jq03,0};
    private TipsPagerAdapter adapter;

    @Override
    public int getLayoutID() {
        return R.layout.hf_tips;
    }

    @Override
    public void initDataBundle(Bundle data) {

    }

    @Override
    public void viewCreated() {
        setHomeAction(false);
        setTitle(R.string.hf_set_tips);
        adapter = new TipsPagerAdapter();
        hf_view_pager.setAdapter(adapter);
        hf_view_pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {

            }

            @Override
            public void onPageSelected(int i) {
                // With four entries, selecting index 3 gives 3 + 1 == 4, so the activity finishes
                // as soon as the blank page appears; earlier pages do nothing.
                if (i + 1 == startViewID.length)
                    getActivity().finish();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onResumeView() {

    }

    @Override
    public void onActionBarItem(int id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefreshComplete() {

    }

    @Override
    protected JsonModel<NetHandler> initJsonModel() {
        return null;
    }

    @Override
    public void update(int cmd, Observable o, Object data) {

    }

    class TipsPagerAdapter extends PagerAdapter {

        private ArrayList<View> mViewList = new ArrayList<View>();

        /**
         * Every page view is made once here and kept, so instantiateItem only attaches the stored
         * view for a position and destroyItem only detaches it.
         */
        public TipsPagerAdapter() {
            int len = startViewID.length;
            for (int i = 0; i < len; i++) {
                mViewList.add(createItemView(i, i == len - 1));
            }
        }

        @Override
        public int getCount() {
            return startViewID.length;
        }

        @Override
        public boolean isViewFromObject(View v, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity comparison
            // is enough.
            return v == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = mViewList.get(position);
            container.addView(view);
            return view;
        }

        private View createItemView(int id, boolean isLast) {
            ImageView view = new ImageView(getContext());
            view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            if (startViewID[id] != 0) {
                view.setImageResource(startViewID[id]);
            }

            return view;
        }
    }
}
