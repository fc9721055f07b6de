/*
 * Shows the user's visit history as a pull-to-refresh list under a MineHead header. It keeps no
 * model of its own: reads and requests go through the MainClick passed to setHomeClick. That
 * model's notifications reach update, which turns them into messages for handleMessage to rebind
 * the list or the header. Tapping a product in a row opens its detail screen with the product id.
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

public class VisitFragment extends BaseFragment<JsonModel<NetHandler>> {

    @InjectView(R.id.list)
    private RTPullListView list;

    private MainClick click;
    private MineHead head;

    /**
     * Must be called before the view is created or resumed, because the refresh listener set in
     * viewCreated, onResumeView and handleMessage all dereference click.
     */
    public void setHomeClick(MainClick click) {
        this.click = click;
    }

    private VisitAdapter adapter;



    @Override
    public int getLayoutID() {
        return R.layout.hf_mine;
    }

    @Override
    public void initDataBundle(Bundle data) {

    }

    @Override
    public void viewCreated() {
        setHomeAction(true);
        setTitle(R.string.hf_title_mine);
        head = new MineHead(getActivity(), 2);
        // onclick is set by a field initializer, so it already holds its listener when this runs
        // even though it is declared further down.
        adapter = new VisitAdapter(getActivity(), list,onclick);
        list.addHeaderView(head.getRoot());
        list.setAdapter(adapter);

        list.setOnRefreshListener(new HeaderView.OnRefreshListener() {

            @Override
            public void onRefresh() {
                Log.e(TAG, "onRefresh");
                showRefreshProgressBar();
                click.getUserInfo(true);
                // A pull refresh forces both the user info and the visit list to reload, with the
                // same true argument as the first load.
                click.getModel().cmdVisit(true);

            }

            @Override
            public void onLoadMore() {
                Log.e(TAG, "onLoadMore");

            }
        });

    }

    @Override
    public void onResumeView() {
        click.getUserInfo(false);
        // An empty cached list triggers a request with the progress bar; otherwise the cached list
        // is rebound by posting cmd_user_visit to this fragment, with no network call.
        if (click.getModel().getVisitList().isEmpty()) {
            showRefreshProgressBar();
            click.getModel().cmdVisit(true);
        } else {
            sendEmptyMessage(Command.cmd_user_visit);
        }
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (Command.cmd_user_visit == msg.what) {
            // Paging is switched off each time visits arrive, and onLoadMore only logs.
            list.setLoadMore(false);
            adapter.setArrayList(click.getModel().getVisitList());
            adapter.notifyDataSetChanged();

        } else if (Command.cmd_user_info == msg.what) {
            head.updateHeadData(click.getModel().getUserInfo());
        }
    }

    @Override
    public void onActionBarItem(int id) {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onRefreshComplete() {
        if (list != null) {
            list.onRefreshComplete();
        }
    }

    @Override
    protected JsonModel<NetHandler> initJsonModel() {
        return null;
    }

    @Override
    public void update(int cmd, Observable observable, Object data) {
        sendEmptyMessage(cmd);
    }

    private View.OnClickListener onclick=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Expects the clicked view's tag to hold the Product it shows; its id is passed under
            // the "id" extra.
            Product data = (Product) v.getTag();
            Intent intent = new Intent();
            intent.putExtra("id", data.getProductId());
            BaseActivity.newInstance(getActivity(), intent, BaseActivity.ActivityType.hf_product_detail, 0);

        }
    };
}
