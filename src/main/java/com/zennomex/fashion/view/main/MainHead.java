/*
 * Builds the home header shared by the tab fragments: a banner pager with a dot indicator above
 * three tab labels. The constructor inflates the layout, binds the annotated views, marks one tab
 * selected, sizes the banner to the screen width and attaches an AdAdapter that receives the click
 * listener. Owners forward lifecycle calls through onResume and onPause, push banner ads with
 * updateData and tab badges with updateMessageNum, and add getRoot to a list as its header.
 */
package com.zennomex.fashion.view.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.inject.Injector;
import com.zennomex.fashion.net.data.AD;
import com.zennomex.fashion.view.custom.AdAdapter;
import com.zennomex.fashion.view.custom.DotView;

import java.util.ArrayList;

public class MainHead {

	@InjectView(R.id.hf_banner)
	private ViewPager hf_banner;

	@InjectView(R.id.hf_dot)
	private DotView hf_dot;
	
	@InjectView(R.id.hf_shou)
	private TextView hf_shou;
	
	@InjectView(R.id.hf_sheshou)
	private TextView hf_sheshou;
	
	@InjectView(R.id.hf_youyishou)
	private TextView hf_youyishou;

	private AdAdapter pager;

	private View mRoot;

	@SuppressLint("InflateParams")
	public MainHead(Activity context, int type,
			View.OnClickListener click) {
		// Inflated without a parent, so the root has no layout params until the owning list adds
		// it as a header.
		mRoot = context.getLayoutInflater().inflate(R.layout.hf_home_head,
				null);

		// Binds the @InjectView fields from mRoot; it must run before the switch and the banner
		// sizing below, which use those fields.
		Injector.injectObject(this, mRoot);

		// type picks the initially selected tab: 0, 1 or 2; any other value leaves all three
		// unselected.
		switch (type) {
		case 0:
			hf_shou.setSelected(true);
			break;
		case 1:
			hf_sheshou.setSelected(true);
			break;
		case 2:
			hf_youyishou.setSelected(true);
			break;
		}

		// Banner spans the screen width with a 1080x363 aspect ratio
		ViewGroup.LayoutParams lp = hf_banner.getLayoutParams();
		lp.width = SharedDataBase.getInstance().getScreenWidth();
		// Integer math truncates: a 720 px wide screen gives 720 * 363 / 1080 = 242 px.
		lp.height = lp.width * 363 / 1080;
		hf_banner.setLayoutParams(lp);

		pager = new AdAdapter(context, hf_banner, hf_dot, click);
		hf_banner.setAdapter(pager);
	}

	public void onResume() {
		if (pager != null) {
			pager.onResume();
		}
	}

	public void onPause() {
		if (pager != null) {
			pager.onPause();
		}
	}

	public void updateData(ArrayList<AD> list) {
		pager.setData(list, true);
		pager.notifyDataSetChanged();
	}
	
	public void updateMessageNum(int tab_num1, int tab_num2, int tab_num3){
		// A positive count switches a tab to the "new" background selector, and zero or negative
		// restores the plain one, so each call resets all three tabs.
		if(tab_num1 > 0){
			hf_shou.setBackgroundResource(R.drawable.hf_home_page_new_selector);
		}else{
			hf_shou.setBackgroundResource(R.drawable.hf_home_page_selector);
		}
		if(tab_num2 > 0){
			hf_sheshou.setBackgroundResource(R.drawable.hf_home_page_new_selector);
		}else{
			hf_sheshou.setBackgroundResource(R.drawable.hf_home_page_selector);
		}
		if(tab_num3 > 0){
			hf_youyishou.setBackgroundResource(R.drawable.hf_home_page_new_selector);
		}else{
			hf_youyishou.setBackgroundResource(R.drawable.hf_home_page_selector);
		}
	}

	public View getRoot() {
		return mRoot;
	}

	public int getBottom() {
		// Bottom edge of the header in its parent's coordinates; owners pass it to their scroll
		// callbacks to follow how far the header has scrolled.
		return mRoot.getBottom();
	}
}
