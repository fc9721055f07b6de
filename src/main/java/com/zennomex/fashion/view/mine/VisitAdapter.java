/*
 * Binds each visit row: the visit's time goes into a text view and its products into a horizontal
 * scroll view. One click listener, supplied by the caller, is attached to every row's scroll view.
 * The holder finds its views and prepares the scroll container once, when the row view is created,
 * so bindData only fills in data.
 */
package com.zennomex.fashion.view.mine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.net.data.Visit;
import com.zennomex.fashion.view.custom.CustomHorizontalScrollView;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;
import com.zennomex.fashion.view.pull.list.IPullList;

public class VisitAdapter extends BaseListViewAdapter<Visit, VisitAdapter.VisitHolder> {
private View.OnClickListener click;
	public VisitAdapter(Context context, IPullList pullList, View.OnClickListener click) {
		super(LayoutInflater.from(context), pullList);
        this.click=click;
	}

	@Override
	public int getItemLayoutID() {
		return R.layout.hf_item_visit;
	}

	@Override
	public VisitHolder createViewHolder(View view) {
		return new VisitHolder(view);
	}

	@Override
	public void bindData(VisitHolder vh, int position) {
		Visit data = getItem(position);
		vh.time.setText(data.getTime());
        vh.scrollView.setOnClickListener(click);
		vh.scrollView.updateData(data.getProducts());
	}

	public static class VisitHolder extends BaseListViewAdapter.ViewHolder {
		TextView time;
		CustomHorizontalScrollView scrollView;

		public VisitHolder(View view) {
			super(view);
			time = (TextView) view.findViewById(R.id.time);
			scrollView = (CustomHorizontalScrollView) view.findViewById(R.id.scroll);
			// Prepared once per holder, before any updateData call made in bindData.
			scrollView.initContainer();

		}
	}
}
