/*
 * Binds ranking products to two-column list cells: name, a formatted click count, and an image
 * loaded at a width computed once in the constructor. SheHolder looks up the three child views
 * once per cell so bindData only sets values.
 */
package com.zennomex.fashion.view.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;
import com.zennomex.fashion.view.pull.list.IPullList;

public class SheshouAdapter extends BaseListViewAdapter<Product,
	SheshouAdapter.SheHolder> {
	
	private int item_width = 0;
	
	/**
	 * Subtracts four paddings from the screen width and halves the rest; a 1080 px screen with 20
	 * px padding gives (1080 - 80) / 2 = 500 px per item.
	 */
	public SheshouAdapter(Context context, IPullList pull) {
		super(LayoutInflater.from(context), pull);
		// Width of one item in the two-column layout
		item_width = (SharedDataBase.getInstance().getScreenWidth() -
				Program.instance().getResources().getDimensionPixelSize(R.dimen.hf_padding) * 4 ) / 2;
	}

	@Override
	public int getItemLayoutID() {
		return R.layout.hf_item_sheshou;
	}

	@Override
	public SheHolder createViewHolder(View item) {
		return new SheHolder(item);
	}

	@Override
	public void bindData(SheHolder holder, int position) {
		Product she = getItem(position);
		holder.name.setText(she.getProductName());
		holder.num.setText(Program.instance().getString(R.string.hf_watch_count,
				she.getClickCount()));
		// Every image is requested at the same item_width along with the product's image info, so
		// cells in both columns load at one target width.
		ImageWorker.instance().loadImage(she.getImage(), holder.image, item_width, 
				she.getImage_info());
	}
	
	static class SheHolder extends BaseListViewAdapter.ViewHolder {
		private ImageView image;
		private TextView name;
		private TextView num;

		public SheHolder(View item) {
			super(item);
			image = (ImageView) item.findViewById(R.id.image);
			name = (TextView) item.findViewById(R.id.name);
			num = (TextView) item.findViewById(R.id.num);
		}
	}

}
