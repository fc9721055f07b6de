/*
 * Lists the user's messages from a MessageModel that this fragment creates itself. The first page
 * is requested as soon as the view is created, refresh asks cmdMsg for a fresh load and load-more
 * asks for the next page. Replies come through update as posted messages, and handleMessage copies
 * the model's list into the adapter. Tapping a message opens its URL in a web view titled with the
 * message title.
 */
package com.zennomex.fashion.view.mine;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.MessageModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.Msg;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.main.WebViewActivity;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.RTPullListView;

import java.util.Observable;

public class MessageFragment extends BaseFragment<MessageModel>
{
	private MessageAdapter    adapter;
	@InjectView(R.id.list)    private RTPullListView list;

	@Override
	public int getLayoutID()
	{
		return R.layout.hf_message;
	}

	@Override
	public void initDataBundle(Bundle bundle)
	{
		
	}

	@Override
	public void viewCreated()
	{
		setHomeAction(false);
		setTitle(R.string.hf_title_user_message);
		adapter = new MessageAdapter(getActivity().getLayoutInflater(), list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row id, not the position, indexes the adapter; the range check drops clicks
				// whose id falls outside the item list, such as a negative id.
				if(adapter != null && id >= 0 && id < adapter.getCount())
				{
					Msg msg = adapter.getItem((int)id);
					WebViewActivity.newInstance(getActivity(), msg.getTitle(),msg.getUrl(), 0);
				}
			}
		});
		list.setOnRefreshListener(new HeaderView.OnRefreshListener()
		{
			@Override
			public void onRefresh()
			{
				showRefreshProgressBar();
				// Refresh passes true and paging passes false; both replies arrive as cmd_message.
				getJsonModel().cmdMsg(true);
			}

			@Override
			public void onLoadMore()
			{
				getJsonModel().cmdMsg(false);
			}
		});
		
		showRefreshProgressBar();
		// The first load runs here once per view creation, since onResumeView does nothing.
		getJsonModel().cmdMsg(true);
	}

	@Override
	public void onResumeView()
	{
		
	}

	@Override
	public void onClick(View v)
	{
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message message)
	{
		super.handleMessage(message);
		if(Command.cmd_message == message.what)
		{
			// Load-more is offered only while the model reports more pages.
			list.setLoadMore(getJsonModel().hasMore());
			adapter.setArrayList(getJsonModel().getMsgList());// 数据填充给适配器
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onRefreshComplete()
	{
		if(list!=null)
		{
			list.onRefreshComplete();
		}
	}

	@Override
	public void onActionBarItem(int itemid)
	{
		
	}

	@Override
	protected MessageModel initJsonModel()
	{
		// Unlike the profile-tab fragments, this screen owns its model instead of sharing one.
		return new MessageModel();
	}

	@Override
	public void update(int reqid, Observable o, Object obj)
	{
		sendEmptyMessage(reqid);
	}

}
