/*
 * Shows the recommendation tab: the shared MainHead banner above a pull list holding a single
 * Recommend item, plus a visible camera button. It keeps no model of its own; every request and
 * cached value goes through the MainClick given to setHomeClick, which must be set before
 * viewCreated and onResumeView because it is used without a null check. Model notifications arrive
 * in update and are re-posted as messages keyed by request id, and handleMessage then refreshes
 * the banner, the item or the tab badges.
 */
package com.zennomex.fashion.view.main;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.data.Recommend;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.RTPullListView;

import java.util.ArrayList;
import java.util.Observable;

public class RecommendFragment extends BaseFragment<JsonModel<NetHandler>> {
	@InjectView(R.id.list)
	private RTPullListView list;

	@InjectView(R.id.camera)
	private ImageView camera;

	private YouyishouAdapter adapter;

	private MainHead head;

	private MainClick click;

	public void setHomeClick(MainClick click) {
		this.click = click;
	}

	@Override
	public int getLayoutID() {
		return R.layout.hf_home;
	}

	@Override
	public void initDataBundle(Bundle bundle) {

	}

	@Override
	public void viewCreated() {
		setHomeAction(true);

		// 2 marks the third tab as selected in the header.
		head = new MainHead(getActivity(), 2, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				click.bannerView(v);
			}
		});
		// The two listeners serve the item's two action buttons; each shows a toast when login is
		// needed, otherwise reads the Recommend from the clicked view's tag and calls addRecommend
		// or addDone with its product id.
		adapter = new YouyishouAdapter(getActivity(), list, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (SharedDataBase.getInstance().hasNeedLogin()) {
							showToast(R.string.hf_login_info);
						} else {
							Recommend data = (Recommend) v.getTag();
							click.getModel().addRecommend(data.getProduct_id());
						}
					}
				}, new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (SharedDataBase.getInstance().hasNeedLogin()) {
							showToast(R.string.hf_login_info);
						} else {
							Recommend data = (Recommend) v.getTag();
							click.getModel().addDone(data.getProduct_id());
						}
					}
				});

		list.addHeaderView(head.getRoot());
		list.setAdapter(adapter);

		camera.setVisibility(View.VISIBLE);
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Both scroll callbacks report the same pair, header bottom and first visible
				// position, so the owner hears of every movement and every state change.
				click.onScroll(head.getBottom(), list.getFirstVisiblePosition());
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				click.onScroll(head.getBottom(), list.getFirstVisiblePosition());
			}
		});
		
		list.setOnRefreshListener(new HeaderView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// A pull refresh reloads the shared header data and the recommendation; onLoadMore
				// does nothing because the list shows one item.
				showRefreshProgressBar();
				click.getCommonData(true);
				click.getModel().productRecommend();
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void onResumeView() {
		if (head != null) {
			head.onResume();
		}

		click.getCommonData(false);
		// With no cached recommendation a request is made; otherwise the cached one is rebound by
		// posting the same message a finished request sends, so resuming does not always hit the
		// network.
		if (click.getModel().getRecommend() == null) {
			showRefreshProgressBar();
			click.getModel().productRecommend();
		} else {
			sendEmptyMessage(Command.cmd_product_recommend);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		if (head != null) {
			head.onPause();
		}
	}

	/**
	 * Returns null: all data is read through click.getModel() instead.
	 */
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

		} else if (Command.cmd_product_recommend == msg.what) {
			updateData(click.getModel().getRecommend());
			
		} else if (Command.cmd_index_update_msg == msg.what) {
			head.updateMessageNum(click.getModel().getNew_product(), 
					click.getModel().getNew_rank(), 
					click.getModel().getNew_one());
		}else if(Command.cmd_add_recommend == msg.what){
			// Item 0 is the one recommendation set by updateData; its count comes from the model
			// while its flag is flipped locally before rebinding.
			Recommend data = adapter.getItem(0);
			data.setTodoCount(click.getModel().getRecommendCount());
			data.setTodo(!data.is_todo());
			updateData(data);
		}else if(Command.cmd_add_done == msg.what){
			Recommend data = adapter.getItem(0);
			data.setDoneCount(click.getModel().getDoneCount());
			data.setDone(!data.is_done());
			updateData(data);
		}
	}
	
	/**
	 * Wraps the single item in a fresh list, replacing whatever the adapter held.
	 */
	private void updateData(Recommend data){
		ArrayList<Recommend> list =  new ArrayList<Recommend>();
		list.add(data);
		adapter.setArrayList(list);
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRefreshComplete() {
		list.onRefreshComplete();
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// Forwards the request id as the message what, so handleMessage dispatches on the same
		// Command constants.
		sendEmptyMessage(reqid);
	}

}
