/*
 * Binds Recommend items into list rows that show an image plus done and want counters. Each
 * counter view carries its item as a tag together with the caller's listener, so those handlers
 * read the tag to learn which item was tapped. Rows are recycled through MainHolder, so every bind
 * sets the text, selection, tag and image afresh.
 */
package com.zennomex.fashion.view.main;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.net.data.Recommend;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;
import com.zennomex.fashion.view.pull.list.IPullList;

public class YouyishouAdapter extends BaseListViewAdapter<Recommend, YouyishouAdapter.MainHolder> {

	private View.OnClickListener want;

	private View.OnClickListener done;

	/**
	 * Screen width, read once at construction and passed to the image loader as the target size.
	 */
	private int size = 0;

	public YouyishouAdapter(Context context, IPullList list, View.OnClickListener want, View.OnClickListener done) {
		super(LayoutInflater.from(context), list);
		size = SharedDataBase.getInstance().getScreenWidth();
		this.want = want;
		this.done = done;
	}

	@Override
	public int getItemLayoutID() {
		return R.layout.hf_item_youyishou;
	}

	@Override
	public MainHolder createViewHolder(View convertView) {
		return new MainHolder(convertView);
	}

	@Override
	public void bindData(MainHolder holder, int position) {

		Recommend data = getItem(position);
		holder.onedayhand_done.setText(Program.instance().getString(R.string.hf_onedayhand_done,
				data.getDone_count()));
		holder.onedayhand_want.setText(Program.instance().getString(R.string.hf_onedayhand_want,
				data.getTodo_count()));

		// Selection mirrors the item's is_done and is_todo flags, so the layout can style the
		// marked state.
		holder.onedayhand_done.setSelected(data.is_done());
		holder.onedayhand_want.setSelected(data.is_todo());

		Log.e("", "Data data done is " + data.is_done());
		Log.e("", "Data data want is " + data.is_todo());

		// Setting the tag on every bind keeps a recycled row from reporting the item it showed
		// before.
		holder.onedayhand_done.setTag(data);
		holder.onedayhand_done.setOnClickListener(done);

		holder.onedayhand_want.setTag(data);
		holder.onedayhand_want.setOnClickListener(want);

		if (!TextUtils.isEmpty(data.getImage())) {
			ImageWorker.instance().loadImage(data.getImage(), holder.image, size, data.getImage_info());
		} else {
			// Clearing the drawable keeps a recycled row from showing the previous item's image.
			holder.image.setImageDrawable(null);
		}
	}

	/**
	 * Looks up the three child views once per row view so that later binds skip findViewById.
	 */
	public static class MainHolder extends ViewHolder {

		ImageView image;

		TextView onedayhand_want;

		TextView onedayhand_done;

		public MainHolder(View convertView) {
			super(convertView);
			image = (ImageView) convertView.findViewById(R.id.image);
			onedayhand_want = (TextView) convertView.findViewById(R.id.onedayhand_want);
			onedayhand_done = (TextView) convertView.findViewById(R.id.onedayhand_done);
		}
	}
}
