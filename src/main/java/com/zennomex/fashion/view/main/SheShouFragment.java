/*
 * Shows the ranking tab: the shared MainHead header above a multi-column pull list of products,
 * loaded through the MainClick model. It holds no model of its own, so setHomeClick must be called
 * before viewCreated and onResumeView. A pull refresh calls productRank(true) and load-more calls
 * productRank(false); every result returns through update as a message, and handleMessage then
 * rebinds the whole rank list, switches load-more from hasRankMore, or updates the banner or tab
 * badges.
 */
package com.zennomex.fashion.view.main;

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
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.PLA_AbsListView;
import com.zennomex.fashion.view.pull.list.PLA_AdapterView;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;

import java.util.Observable;

public class SheShouFragment extends BaseFragment<JsonModel<NetHandler>> {

	@InjectView(R.id.list)
	private RTPullMultiColumnListView list;

	private SheshouAdapter adapter;

	private MainHead head;
	
	private MainClick click;

	public void setHomeClick(MainClick click) {
		this.click = click;
	}

	@Override
	public int getLayoutID() {
		return R.layout.hf_home_sheshou;
	}

	@Override
	public void initDataBundle(Bundle bundle) {

	}

	@Override
	public void viewCreated() {
		setHomeAction(true);

		// 1 marks the second tab as selected.
		head = new MainHead(getActivity(), 1, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.bannerView(v);
			}
		});
		adapter = new SheshouAdapter(getActivity(), list);
		list.addHeaderView(head.getRoot());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view,
					int position, long id) {
				// The item id, not the position, indexes the adapter; ids outside 0 to count - 1
				// are ignored, so a click that maps to no product opens nothing.
				if (adapter != null && id >= 0 && id < adapter.getCount()) {
					Product product = adapter.getItem((int) id);

					Intent intent = new Intent();
					// The detail screen receives the product id under the "id" extra.
					intent.putExtra("id", product.getProductId());
					BaseActivity.newInstance(getActivity(), intent,
							BaseActivity.ActivityType.hf_product_detail, 0);
				}
			}
		});

		list.setOnRefreshListener(new HeaderView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				showRefreshProgressBar();
				// Refresh also reloads the shared header data and re-requests the ranking with
				// true; load-more passes false and leaves header data alone.
				click.getCommonData(true);
				click.getModel().productRank(true);
			}

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				click.getModel().productRank(false);
			}
		});

		list.setOnScrollListener(new PLA_AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(PLA_AbsListView view, int scrollState) {
				// Both callbacks send header bottom and first visible position, so the owner is
				// told on every scroll and every state change.
				click.onScroll(head.getBottom(), list.getFirstVisiblePosition());
			}

			@Override
			public void onScroll(PLA_AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				click.onScroll(head.getBottom(), list.getFirstVisiblePosition());
			}
		});
	}

	@Override
	public void onResumeView() {
		if (head != null) {
			head.onResume();
		}

		click.getCommonData(false);
		// getRankList must not return null here. An empty list triggers a request; otherwise the
		// cached list is rebound by posting the message a finished request would send.
		if (click.getModel().getRankList().isEmpty()) {
			showRefreshProgressBar();
			click.getModel().productRank(true);
		} else {
			sendEmptyMessage(Command.cmd_product_rank);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (head != null) {
			head.onPause();
		}
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel() {
		return null;
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onActionBarItem(int itemid) {

	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (Command.cmd_ad == msg.what) {
			head.updateData(click.getModel().getAdList());

		} else if (Command.cmd_product_rank == msg.what) {
			// Load-more stays enabled only while the model reports more, then the full cached list
			// replaces the adapter's contents.
			list.setLoadMore(click.getModel().hasRankMore());
			adapter.setArrayList(click.getModel().getRankList());
			adapter.notifyDataSetChanged();
			
		} else if (Command.cmd_index_update_msg == msg.what) {
			head.updateMessageNum(click.getModel().getNew_product(), 
					click.getModel().getNew_rank(), 
					click.getModel().getNew_one());
		}
	}

	@Override
	public void onRefreshComplete() {
		list.onRefreshComplete();
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		sendEmptyMessage(reqid);
	}

}
