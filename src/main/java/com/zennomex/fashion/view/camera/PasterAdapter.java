/*
 * Binds Paster items into square grid cells, each a third of the screen width, showing the paster
 * image and marking the image view selected when its item is selected. The items come from the
 * base adapter's list, which the owning fragment fills.
 */
package com.zennomex.fashion.view.camera;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.Paster;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;

public class PasterAdapter extends BaseListViewAdapter<Paster, PasterAdapter.PasterHolder>{

	public PasterAdapter(LayoutInflater inflater) {
		super(inflater, null);
	}

	@Override
	public int getItemLayoutID() {
		return R.layout.hf_paster_item;
	}

	@Override
	public PasterHolder createViewHolder(View layout) {
		return new PasterHolder(layout);
	}

	@Override
	public void bindData(PasterHolder holder, int position) {
		Paster paster = getItem(position);
		// The item's flag sets the view's selected state, so after an item is toggled, rebinding
		// it updates how it looks.
		holder.hf_paster.setSelected(paster.isSelected());
		ImageWorker.instance().loadImage(paster.getImg(), holder.hf_paster, null, 0, 0, 0, 0, true);
	}

	static class PasterHolder extends BaseListViewAdapter.ViewHolder{

		RelativeLayout layout;
		ImageView hf_paster;
		
		public PasterHolder(View itemView) {
			super(itemView);
			layout=(RelativeLayout)itemView;
			hf_paster=(ImageView)itemView.findViewById(R.id.hf_paster);
			
			// With a 1080 px screen width each cell is 360 by 360, so three cells span the screen
			// width.
			int size=SharedDataBase.getInstance().getScreenWidth()/3;
			
			ViewGroup.LayoutParams lp=layout.getLayoutParams();
			lp.width=size;
			lp.height=size;
			layout.setLayoutParams(lp);
		}
		
	}
	
}
