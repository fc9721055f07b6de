/*
 * Lists pasters in a grid and returns the list, with each paster's selection flag, to the calling
 * activity as its result. A list passed in the "list" extra seeds the model; otherwise
 * onResumeView asks the model to fetch one. Model updates arrive through update, are posted as
 * messages, and handleMessage pushes the model's list into the adapter. Tapping a paster flips its
 * selection and finishes right away, while the OK action button returns the list without changing
 * it.
 */
package com.zennomex.fashion.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.PasterModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.Paster;
import com.zennomex.fashion.view.BaseFragment;

import java.util.ArrayList;
import java.util.Observable;

public class PasterFragment extends BaseFragment<PasterModel>{

	private PasterAdapter adapter;
	
	@InjectView(R.id.gridview)
	private GridView gridview;

	@Override
	public int getLayoutID() {
		return R.layout.hf_paster;
	}

	@Override
	public void initDataBundle(Bundle bundle) {
		if(bundle!=null){
			// Once the model is seeded here, onResumeView finds a non-empty list and skips the
			// fetch.
			ArrayList<Paster> list=bundle.getParcelableArrayList("list");
			if(list!=null)
				getJsonModel().setPasterList(list);
		}
	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(R.string.hf_title_paster);
		addButtonAction(R.string.hf_ok, R.string.hf_ok);
		
		adapter=new PasterAdapter(getActivity().getLayoutInflater());
		gridview.setAdapter(adapter);
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Ignores clicks that arrive before the adapter exists or that fall outside its
				// item count.
				if(adapter!=null && id>=0 && id<adapter.getCount()){
					Paster paster=adapter.getItem(position);
					// Only one tap can take effect per visit, because the activity finishes right
					// after it returns the list.
					paster.setSelected(!paster.isSelected());
					
					Intent data=new Intent();
					data.putParcelableArrayListExtra("list", getJsonModel().getPasterList());
					getActivity().setResult(Activity.RESULT_OK, data);
					getActivity().finish();
				}
			}
			
		});
	}

	@Override
	public void onResumeView() {
		// Posting cmd_paster directly reuses the refresh path in handleMessage for a list that is
		// already loaded.
		if(getJsonModel().getPasterList().isEmpty())
			getJsonModel().paster();
		else
			sendEmptyMessage(Command.cmd_paster);
	}

	@Override
	protected PasterModel initJsonModel() {
		return new PasterModel();
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void onRefreshComplete() {
		
	}
	
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if(Command.cmd_paster==msg.what){
			adapter.setArrayList(getJsonModel().getPasterList());
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void update(int reqid, Observable observable, Object data) {

		// Sends the model callback through handleMessage, which is where the adapter refresh is
		// done.
		sendEmptyMessage(reqid);
	}

	@Override
	public void onActionBarItem(int itemid) {
		if(R.string.hf_ok==itemid){
			Intent data=new Intent();
			data.putParcelableArrayListExtra("list", getJsonModel().getPasterList());
			getActivity().setResult(Activity.RESULT_OK, data);
			getActivity().finish();
		}
	}

	
}
