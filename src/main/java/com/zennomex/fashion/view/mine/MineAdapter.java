/*
 * Binds the user's photos to rows that show the image, a caption and a hidden option panel with
 * share and delete buttons. The "more" button toggles the panel and writes that state into the
 * Photo's show flag, so a reused row view is opened or closed to match its item when it is bound
 * again. The click listeners supplied by the fragment are attached to the image, delete and share
 * views, each tagged with the row's Photo.
 */
package com.zennomex.fashion.view.mine;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.Photo;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;
import com.zennomex.fashion.view.pull.list.IPullList;

public class MineAdapter extends BaseListViewAdapter<Photo, MineAdapter.MineHolder>
{
	/**
	 * Screen width in pixels, passed to the image loader as the target size for every row.
	 */
	private int  size = 0;

	/**
	 * One animation instance loaded once and shared by all rows; it plays when a panel opens.
	 */
	private Animation       translate;
	
	private View.OnClickListener itemClick;
	private View.OnClickListener sharedClick;
	private View.OnClickListener deleteClick;
	
	public MineAdapter(Context context, IPullList pull,
			           View.OnClickListener itemClick, 
			           View.OnClickListener sharedClick, 
			           View.OnClickListener deleteClick) 
	{
		super(LayoutInflater.from(context), pull);
		
		size = SharedDataBase.getInstance().getScreenWidth();
		
		this.itemClick   = itemClick;
		this.sharedClick = sharedClick;
		this.deleteClick = deleteClick;
		
		translate        = AnimationUtils.loadAnimation(context, R.anim.enter_anim);
	}

	@Override
	public int getItemLayoutID() 
	{
		return R.layout.hf_item_mine;
	}

	@Override
	public MineHolder createViewHolder(View item) 
	{
		return new MineHolder(item);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void bindData(MineHolder holder, int position)
	{
		Photo data = getItem(position);
		ImageWorker.instance().loadImage(data.getImage(), holder.image,size, data.getImage_info());
		// The fragment's listeners read the Photo back from the tag, so the tag must be set along
		// with each listener.
		holder.image.setTag(data);
		holder.image.setOnClickListener(itemClick);
		// The more button carries the holder, so animClick can reach both the panel and the Photo
		// tagged on the delete view.
		holder.more.setTag(holder);
		holder.more.setOnClickListener(animClick);
		// Row views are reused, so the panel's visibility is always reset from the item's show
		// flag rather than left from an earlier item.
		holder.hf_mine_option.setVisibility(data.isShow()?View.VISIBLE:View.GONE);
		holder.hf_mine_delete.setTag(data);
		holder.hf_mine_delete.setOnClickListener(deleteClick);
		holder.hf_mine_share.setTag(data);
		holder.hf_mine_share.setOnClickListener(sharedClick);
		
		// The date is the text before the first space of ctime: "X Y" gives "X", a ctime without a
		// space is used whole, and a null ctime leaves the date empty.
		String date = "";
		if(data.getCtime() != null)
		{
			String[] d = data.getCtime().split(" ");
			if(d.length>0)
			{
				date = d[0];
			}
		}
		
		// With a title the caption is "title date"; without one it is just the date, which may be
		// empty.
		if(TextUtils.isEmpty(data.getTitle()))
		{
			holder.name.setText(date);
		}
		else
		{
			holder.name.setText(data.getTitle() + " " + date);
		}
	}
	
	private View.OnClickListener animClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// The Photo is reached through the delete view's tag, which bindData sets for the same
			// row.
			MineHolder holder = (MineHolder)v.getTag();
			if(holder.hf_mine_option.getVisibility() == View.VISIBLE)
			{
				holder.hf_mine_option.setVisibility(View.GONE);
				((Photo) holder.hf_mine_delete.getTag()).setShow(false);
			}
			else
			{
				holder.hf_mine_option.setVisibility(View.VISIBLE);
				((Photo) holder.hf_mine_delete.getTag()).setShow(true);
				// The animation plays only when the panel opens; closing hides it at once.
				holder.hf_mine_option.startAnimation(translate);
			}
		}
	};
	

	/**
	 * Caches a row's views; the view-count text is always hidden and the more button always shown.
	 */
	public static class MineHolder extends BaseListViewAdapter.ViewHolder
	{
		ImageView image;
		ImageView more;
		TextView  name;
		TextView  watch;
		
		View hf_mine_option;
		View hf_mine_delete;
		View hf_mine_share;
		
		public MineHolder(View item) 
		{
			super(item);
			
			image   = (ImageView)item.findViewById(R.id.image);
			more    = (ImageView)item.findViewById(R.id.more);
			name    = (TextView)item.findViewById(R.id.name);
			watch   = (TextView)item.findViewById(R.id.watch);
			
			hf_mine_option = item.findViewById(R.id.hf_mine_option);
			hf_mine_delete = item.findViewById(R.id.hf_mine_delete);
			hf_mine_share  = item.findViewById(R.id.hf_mine_share);
			
			watch.setVisibility(View.GONE);
			more.setVisibility(View.VISIBLE);
		}
	}
}
