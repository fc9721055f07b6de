/*
 * List adapter for the home themes: each row shows a Theme's click count and name in text views
 * and loads its image into the row's ImageView. MainHolder holds the three views so binding does
 * no lookups.
 */
package com.zennomex.fashion.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.Theme;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;
import com.zennomex.fashion.view.pull.list.IPullList;

public class HomeAdapter extends BaseListViewAdapter<Theme, HomeAdapter.MainHolder> {
	
	/**
	 * Screen width read once from SharedDataBase at construction, where the splash stored it; it
	 * is the size handed to every image load in bindData.
	 */
	private int size = 0;

	public HomeAdapter(Context context, IPullList list) {
		super(LayoutInflater.from(context), list);
		this.size = SharedDataBase.getInstance().getScreenWidth();
	}

	@Override
	public int getItemLayoutID() {
		return R.layout.hf_item_main;
	}

	@Override
	public MainHolder createViewHolder(View item) {
		return new MainHolder(item);
	}

	@Override
	public void bindData(MainHolder holder, int position) {
		Theme item = this.getItem(position);
		holder.watch.setText(item.getClick_count());
		holder.name.setText(item.getName());
		ImageWorker.instance().loadImage(item.getImage(), holder.image,size,item.getImage_info());
	}
	
	/**
	 * Looks up the row's views once, from the inflated item given to createViewHolder.
	 */
	public static class MainHolder extends ViewHolder{

		ImageView image;
		TextView name,watch;
		
		public MainHolder(View item) {
			super(item);
			image = (ImageView) item.findViewById(R.id.image);
			name = (TextView) item.findViewById(R.id.name);
			watch = (TextView) item.findViewById(R.id.watch);
		}
		
	};
	

}
