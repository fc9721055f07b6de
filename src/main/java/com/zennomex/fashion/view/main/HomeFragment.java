/*
 * Home list screen: a pull-to-refresh list of themes under a banner header. It keeps no model of
 * its own. All data comes from the HomeModel reached through the MainClick set by setHomeClick,
 * and that call must come before viewCreated because click is used unchecked. Model updates arrive
 * through update, are reposted as messages, and handleMessage then rebinds the header or the list
 * from the model.
 */
package com.zennomex.fashion.view.main;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.data.Theme;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.RTPullListView;

import java.util.Observable;

public class HomeFragment extends BaseFragment<JsonModel<NetHandler>> {

	private MainClick click;
	
	private MainHead head;
	@InjectView(R.id.list)
	private RTPullListView list;
	
	private HomeAdapter adapter;
	
	public void setHomeClick(MainClick value){
		this.click = value;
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
		head = new MainHead(getActivity(), 0, new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				click.bannerView(v);
			}
			
		});
		adapter = new HomeAdapter(getActivity(), list);
		list.addHeaderView(head.getRoot());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds test keeps the header row and any id outside the item range from
				// reaching getItem. The id, not the position, serves as the index, because the
				// position also counts the header row.
				if (adapter != null && id >= 0 && id < adapter.getCount()) {
					Theme theme = adapter.getItem((int) id);
					Intent intent = new Intent();
					intent.putExtra("theme_id", theme.getTheme_id());
					BaseActivity.newInstance(getActivity(), intent, BaseActivity.ActivityType.hf_product, 0);
				}
			}

		});
		list.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Both scroll callbacks report the header's bottom edge and the first visible row,
                // so MainActivity can hide or show its tab strip.
                click.onScroll(head.getBottom(),list.getFirstVisiblePosition());
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                click.onScroll(head.getBottom(),list.getFirstVisiblePosition());
            }
            
        });
		list.setOnRefreshListener(new HeaderView.OnRefreshListener() {

            @Override
            public void onRefresh() {
            	Log.e(TAG, "onRefresh");
            	showRefreshProgressBar();
            	click.getCommonData(true);
            	click.getModel().theme(true);
            }

            @Override
            public void onLoadMore() {
            	Log.e(TAG, "onLoadMore");
            	click.getModel().theme(false);
            }
        });
	}

	@Override
	public void onResumeView() {
		if(head != null){
			head.onResume();
		}
		// Ads come from cache when present. Cached themes are only rebound by posting cmd_theme,
		// with no request; an empty list shows the progress bar and fetches the first page.
		click.getCommonData(false);
		if(click.getModel().getList().isEmpty()){
			showRefreshProgressBar();
			click.getModel().theme(true);
		}else{
			this.sendEmptyMessage(Command.cmd_theme);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if(head != null){
			head.onPause();
		}
	}

	@Override
	protected JsonModel<NetHandler> initJsonModel() {
		return null;
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// Reposts the request id as a message; handleMessage does the view work.
		sendEmptyMessage(reqid);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(Command.cmd_ad == msg.what){
			head.updateData(click.getModel().getAdList());
		}else if(Command.cmd_theme == msg.what){
			list.setLoadMore(click.getModel().isLoadMore());
			adapter.setArrayList(click.getModel().getList());
			adapter.notifyDataSetChanged();
		}else if(Command.cmd_index_update_msg == msg.what){
			head.updateMessageNum(click.getModel().getNew_product(), click.getModel().getNew_rank(), click.getModel().getNew_one());
		}
	}
	
	@Override
	public void onRefreshComplete() {
		// Called through MainActivity.onRefreshComplete on whichever fragment is current.
		if(list != null){
			list.onRefreshComplete();
		}
	}

	@Override
	public void onActionBarItem(int itemid) {
		
	}

	@Override
	public void onClick(View v) {

	}

}
