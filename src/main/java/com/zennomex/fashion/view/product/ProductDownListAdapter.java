/*
 * Adapts Tag items into rows inflated from hf_item_product_down_list, one ProductHolder per row
 * view, for the tag drop-down.
 */
package com.zennomex.fashion.view.product;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.net.data.Tag;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;

/**
 * Each row is a single TextView showing a tag's name and count, activated when the tag is selected.
 */
public class ProductDownListAdapter  extends BaseListViewAdapter<Tag, ProductDownListAdapter.ProductHolder>{

	public ProductDownListAdapter(LayoutInflater inflater) {
		super(inflater, null);
	}

	@Override
	public int getItemLayoutID() {
		return R.layout.hf_item_product_down_list;
	}

	@Override
	public ProductHolder createViewHolder(View contentView) {
		return new ProductHolder(contentView);
	}

	@Override
	public void bindData(ProductHolder holder, int position) {
		Tag tag = this.getItem(position);
		// Activated state lets the row's state-list drawables mark the selected tag.
		holder.content.setActivated(tag.isSelected());
		// The row text comes from a string resource formatted with the tag's name and then its
		// count.
		holder.content.setText(Program.instance().getString(R.string.hf_product_down_item, tag.getName(), tag.getCount()));
	}
	
	
	public static class ProductHolder extends BaseListViewAdapter.ViewHolder{
		private TextView content;
		
		public ProductHolder(View contentView) {
			super(contentView);
			// The row layout's root view must itself be a TextView, or this cast throws
			// ClassCastException.
			content = (TextView) contentView;
		}
	}

}
