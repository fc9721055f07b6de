/*
 * Shows a list of products fetched by the shared model's cmdGood request, under a profile header
 * whose second tab is selected. The model is reached through the MainClick passed to setHomeClick,
 * which must happen before the view resumes or refreshes, since click is used there without a null
 * check. Pull-to-refresh and the first resume start requests for user info and the product list.
 * Replies reach update, which posts the request id as an empty message; handleMessage then either
 * fills the adapter from the model's list or refreshes the header.
 */
package com.zennomex.fashion.view.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.main.MainClick;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.RTPullListView;

import java.util.Observable;

public class GoodFragment extends BaseFragment<JsonModel<NetHandler>>
{
	/**
	 * Pull list holding the profile header and the product rows; injected from the hf_mine layout.
	 */
	@InjectView(R.id.list)      private RTPullListView  list;
	
	private VisitAdapter   adapter;
	
	private MineHead       head;
	/**
	 * Source of the shared model and the user-info loader; stays null until setHomeClick is
	 * called.
	 */
	private MainClick      click;
	
	public void setHomeClick(MainClick click)
	{
		this.click = click;
	}

	@Override
	public int getLayoutID()
	{
		return R.layout.hf_mine;
	}

	@Override
	public void initDataBundle(Bundle bundle)
	{
		
	}

	@Override
	public void viewCreated()
	{
		setHomeAction(true);
		// Status 1 makes MineHead mark the hf_tab_good tab as selected.
		head    = new MineHead(getActivity(),1);
		adapter = new VisitAdapter(getActivity(), list,onclick);
		
		list.addHeaderView(head.getRoot());
		list.setAdapter(adapter);
		list.setOnRefreshListener(new HeaderView.OnRefreshListener() 
		{
			@Override
			public void onRefresh()
			{
				Log.e(TAG, "onRefresh");
				showRefreshProgressBar();
				// Both requests answer through update, so the header and the list are filled later
				// in handleMessage.
				click.getUserInfo(true);
				click.getModel().cmdGood(true);
			}
			
			@Override
			public void onLoadMore()
			{
				// Paging is not implemented here; handleMessage also switches load-more off.
				Log.e(TAG, "onLoadMore");
			}
		});
	}

	@Override
	public void onResumeView()
	{
		click.getUserInfo(false);
		// An empty cached list starts a fetch; otherwise the list-ready message is replayed so the
		// adapter is rebuilt from the cached list without a request.
		if(click.getModel().getGoodList().isEmpty())
		{
			showRefreshProgressBar();
			click.getModel().cmdGood(true);
		}
		else
		{
			sendEmptyMessage(Command.cmd_user_recommend);
		}
	}

	@Override
	public void onClick(View view)
	{
		
	}

	@SuppressWarnings("deprecation")
	@Override
	public void handleMessage(Message message)
	{
		super.handleMessage(message);
		if(Command.cmd_user_recommend == message.what)
		{
			list.setLoadMore(false);
			// The adapter shows the model's current list, so a refresh replaces the rows with
			// whatever the model now holds.
			adapter.setArrayList(click.getModel().getGoodList());// 数据填充给适配器
			adapter.notifyDataSetChanged();
		}
		else if(Command.cmd_user_info == message.what)
		{
			head.updateHeadData(click.getModel().getUserInfo());
		}
	}

	@Override
	public void onActionBarItem(int itemid)
	{
		
	}

	@Override
	public void onRefreshComplete()
	{
		// onRefreshComplete can run when the injected list is not set, for example before the view
		// exists.
		if(list!=null)
		{
			list.onRefreshComplete();
		}
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel()
	{
		// No model of its own; all data lives in the model reached through click.
		return null;
	}

	@Override
	public void update(int reqid, Observable o, Object obj)
	{
		sendEmptyMessage(reqid);
	}
	
	/**
	 * The clicked view's tag must be a Product or the cast fails; the product id goes to the
	 * detail screen as the "id" extra.
	 */
	private View.OnClickListener onclick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Product data = (Product)v.getTag();
			Intent it = new Intent();
			it.putExtra("id", data.getProductId());
			BaseActivity.newInstance(getActivity(), it,BaseActivity.ActivityType.hf_product_detail, 0);
		}
	};
}
