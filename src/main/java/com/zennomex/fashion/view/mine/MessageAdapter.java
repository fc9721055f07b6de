/*
 * Binds message items to hf_msg_item rows, putting each message's title, creation time and content
 * into three text views. The holder looks those views up once per row view, so bindData only sets
 * text.
 */
package com.zennomex.fashion.view.mine;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.net.data.Msg;
import com.zennomex.fashion.view.pull.list.BaseListViewAdapter;
import com.zennomex.fashion.view.pull.list.IPullList;

public class MessageAdapter extends BaseListViewAdapter<Msg, MessageAdapter.MessageHolder>
{

	public MessageAdapter(LayoutInflater inflater, IPullList pull)
	{
		super(inflater, pull);
	}

	@Override
	public int getItemLayoutID()
	{
		return R.layout.hf_msg_item;
	}

	@Override
	public MessageHolder createViewHolder(View item)
	{
		return new MessageHolder(item);
	}

	@Override
	public void bindData(MessageHolder holder, int position)
	{
		// The creation time is shown exactly as the message holds it, with no formatting.
		Msg msg = getItem(position);
		holder.hf_content.setText(msg.getContent());
		holder.hf_date.setText(msg.getCtime());
		holder.hf_title.setText(msg.getTitle());
	}
	
	/**
	 * Caches the three text views of a row so bindData does not repeat findViewById calls.
	 */
	public static class MessageHolder extends BaseListViewAdapter.ViewHolder
	{
		TextView hf_title;
		TextView hf_date;
		TextView hf_content;
		
		public MessageHolder(View item)
		{
			super(item);
			hf_title   = (TextView)item.findViewById(R.id.hf_title);
			hf_date    = (TextView)item.findViewById(R.id.hf_date);
			hf_content = (TextView)item.findViewById(R.id.hf_content);
		}
	}

}
