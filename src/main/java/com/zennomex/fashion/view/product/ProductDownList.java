/*
 * Runs a drop-down tag picker: a title and arrow header toggles a ListView of tags with open and
 * close animations. Picking a row sets the title to the tag's name, reports the tag through
 * IProductDownList and closes the list. The owner supplies tags through updateData and must route
 * title and arrow clicks into onClick. isVisible is the single state flag, and updateView mirrors
 * it in the arrow icon and the list's visibility.
 */
package com.zennomex.fashion.view.product;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.inject.Injector;
import com.zennomex.fashion.net.data.Tag;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public class ProductDownList {
	@InjectView(R.id.hf_product_title)
	private TextView hf_product_title;
	@InjectView(R.id.hf_product_arrow)
	private ImageView hf_product_arrow;
	private ListView hf_product_list;
	private View root;
	private boolean isVisible = false;
	private IProductDownList ilist;
	private ProductDownListAdapter adapter;

	public ProductDownList(Context context, View root, ListView list,
			IProductDownList ilist) {
		this.root = root;
		this.ilist = ilist;
		this.hf_product_list = list;
		// Only the title and arrow are injected from root, so root must contain those ids; the
		// list itself is passed in separately.
		Injector.injectObject(this, this.root);
		adapter = new ProductDownListAdapter(LayoutInflater.from(context));
		hf_product_list.setAdapter(adapter);
		hf_product_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row id is used as the adapter index; the range check ignores ids outside the
				// adapter's items.
				int index = (int) id;
				if (ProductDownList.this.ilist != null
						&& ProductDownList.this.adapter != null && index >= 0
						&& index < ProductDownList.this.adapter.getCount()) {
					Tag tag = ProductDownList.this.adapter.getItem(index);
					hf_product_title.setText(tag.getName());
					ProductDownList.this.ilist.onItem(tag);
					closeView();
				}
			}
		});
	}

	/**
	 * Measures every row with unspecified size specs (measure(0, 0)), sums their heights and adds
	 * one divider between each pair of rows, then caps the total at hf_product_height. For
	 * example, three 40 px rows with a 1 px divider give 120 + 2 = 122. The returned value is the
	 * row sum alone, without dividers or the cap.
	 */
	public int fixListView(ListView lv, Adapter adapter) {
		int totalHeight = 0;
		for (int i = 0, len = adapter.getCount(); i < len; ++i) {
			View listViewItem = adapter.getView(i, null, lv);
			listViewItem.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			listViewItem.measure(0, 0);
			totalHeight += listViewItem.getMeasuredHeight();
		}
		ViewGroup.LayoutParams rvlp = lv.getLayoutParams();
		rvlp.height = totalHeight + (lv.getDividerHeight() * (adapter.getCount() - 1));
		int maxHeight = Program.instance().getResources().getDimensionPixelSize(R.dimen.hf_product_height);
		if(rvlp.height > maxHeight){
			rvlp.height = maxHeight;
		}
		lv.setLayoutParams(rvlp);
		return totalHeight;
	}

	public void closeView() {
		isVisible = false;
		updateView();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.hf_product_title:
		case R.id.hf_product_arrow:
			// The title and the arrow both toggle the same flag.
			isVisible = !isVisible;
			updateView();
			break;
		default:
			break;
		}
	}

	private void updateView() {
		// On close, the list stays visible until the close animation ends so the animation can be
		// seen, and only then becomes INVISIBLE.
		if (!isVisible) {
			hf_product_arrow.setImageResource(R.drawable.hf_arrow_down);
			Animation anim = AnimationUtils.loadAnimation(Program.instance(),
					R.anim.close_shared);
			hf_product_list.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					hf_product_list.setVisibility(View.INVISIBLE);
				}
			});
		} else {
			hf_product_arrow.setImageResource(R.drawable.hf_arrow_up);
			// Opening with no tags flips the arrow to up but leaves the list hidden.
			if (adapter.getCount() > 0) {
				Animation anim = AnimationUtils.loadAnimation(
						Program.instance(), R.anim.open_shared);
				hf_product_list.startAnimation(anim);
				hf_product_list.setVisibility(View.VISIBLE);
				adapter.notifyDataSetChanged();
			}
		}
	}

	public void updateData(ArrayList<Tag> array) {
		// The data is always stored, but the adapter is only refreshed and shown while open. The
		// height is recomputed on every call, so the list has its size ready for the next open.
		this.adapter.setArrayList(array);
		if (isVisible) {
			this.adapter.notifyDataSetChanged();
			if (adapter.getCount() > 0
					&& hf_product_list.getVisibility() != View.VISIBLE) {
				hf_product_list.setVisibility(View.VISIBLE);
			}
		}
		fixListView(hf_product_list, adapter);
	}
}
