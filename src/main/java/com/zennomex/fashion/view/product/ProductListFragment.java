/*
 * Shows a two-column product list and loads its pages through a ProductModel, optionally filtered
 * by theme, tag or search text taken from the fragment arguments. Model callbacks arrive in
 * update, which posts the request id as a message. handleMessage then rebinds the adapter
 * (cmd_product), fills the tag drop-down (cmd_tag) or shows a tutorial overlay (JC_OTHER). In try
 * mode, tapping a product returns its image strings, name and id to the calling activity and
 * finishes it. Otherwise the tap opens the product detail screen. The filter fields are shared by
 * refresh, load-more and tag selection, so a selected tag replaces any earlier theme or search.
 */
package com.zennomex.fashion.view.product;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.ProductModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.net.data.Tag;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragment;
import com.zennomex.fashion.view.main.SheshouAdapter;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.PLA_AdapterView;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;

import java.util.ArrayList;
import java.util.Observable;

public class ProductListFragment extends BaseFragment<ProductModel> {
	// 支持选货和试过接口
	@InjectView(R.id.list)
	private RTPullMultiColumnListView list;
	@InjectView(R.id.hf_product_list)
	private ListView hf_product_list;
	@InjectData
	private String search;
	@InjectData
	private String tag_id;
	@InjectData
	private String theme_id;
	private SheshouAdapter adapter;
	private ProductDownList downlist;
	private ImageView hf_product_arrow;
	/**
	 * Private message code for the secondary tutorial overlay, handled in handleMessage beside the
	 * Command request ids.
	 */
	private final int JC_OTHER = 10000;

	// tag 是否存在
	@InjectData
	private boolean hasTag = false;
	@InjectData
	private boolean isTry = false;
	// 是否存在第一次教程
	@InjectData
	private boolean isAgain = false;

	@Override
	public int getLayoutID() {
		return R.layout.hf_home_sheshou;
	}

	@Override
	public void initDataBundle(Bundle mBundle) {
		// With no bundle every injected field keeps its default, so hasTag, isTry and isAgain stay
		// false.
		if (mBundle != null) {
			theme_id = mBundle.getString("theme_id");
			tag_id = mBundle.getString("tag_id");
			search = mBundle.getString("search");
			isTry = mBundle.getBoolean("try", false);
			// An explicit "tag" flag wins; without it a non-empty search turns tag mode on, e.g.
			// search "dress" with no "tag" key gives hasTag true.
			if (mBundle.containsKey("tag")) {
				hasTag = mBundle.getBoolean("tag", false);
			} else {
				hasTag = !TextUtils.isEmpty(search);
			}
		}
	}

	@Override
	public void viewCreated() {
		setHomeAction(false);
		addRefreshAction(R.drawable.nav_icon_search, R.drawable.nav_icon_search);
		if (isTry && !hasTag) {
			setTitle(R.string.hf_title_try_other);
		}
		if (hasTag) {
			View downview = setMyView(R.layout.hf_product_down_list);
			hf_product_arrow = (ImageView) downview.findViewById(R.id.hf_product_arrow);
			// Picking a tag clears theme and search so the tag alone filters, then reloads from
			// the first page.
			downlist = new ProductDownList(getActivity(), downview, hf_product_list, new IProductDownList() {

				@Override
				public void onItem(Tag item) {
					theme_id = "";
					search = "";
					tag_id = item.getTag_id();
					getJsonModel().setSelected(item);
					showRefreshProgressBar();
					getJsonModel().cmdProduct(true, theme_id, tag_id, search);
				}
			});
		}

		// The first-list tutorial takes priority; the tag-page tutorial is only scheduled when the
		// first one is not shown.
		if (SharedDataBase.getInstance().isFirstList()) {
			// list 的第一次
			ImageView imgfirst = new ImageView(getActivity());
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.topMargin = getResources().getDimensionPixelSize(R.dimen.actionbar_height);
			imgfirst.setImageResource(R.drawable.hf_jc_product_list);
			addJiaochengView(imgfirst, lp);
			isAgain = true;
		} else if (hasTag && SharedDataBase.getInstance().isFirstListOther())// tag之后的页面
		{
			// The overlay is placed from hf_product_arrow's left and top, which are read only when
			// the message runs, a second later.
			sendEmptyMessageDelayed(JC_OTHER, 1000);
		}

		adapter = new SheshouAdapter(getActivity(), list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				// The click id is used as the adapter index, so out-of-range ids such as headers
				// or the footer are ignored.
				if (adapter != null && id >= 0 && id < adapter.getCount()) {
					Product info = adapter.getItem((int) id);
					Intent data = new Intent();
					if (isTry) {
						// Ten strings in fixed order, five left images then five right, form the
						// "marks" extra.
						ArrayList<String> marks = new ArrayList<String>();
						marks.add(info.getLeft_img1());
						marks.add(info.getLeft_img2());
						marks.add(info.getLeft_img3());
						marks.add(info.getLeft_img4());
						marks.add(info.getLeft_img5());
						marks.add(info.getRight_img1());
						marks.add(info.getRight_img2());
						marks.add(info.getRight_img3());
						marks.add(info.getRight_img4());
						marks.add(info.getRight_img5());
						data.putStringArrayListExtra("marks", marks);
						data.putExtra("title", info.getProductName());
						data.putExtra("product_id", info.getProductId());
						getActivity().setResult(Activity.RESULT_OK, data);
						getActivity().finish();
					} else {
						data.putExtra("id", info.getProductId());
						BaseActivity.newInstance(getActivity(), data, BaseActivity.ActivityType.hf_product_detail, 0);
					}
				}
			}
		});
		list.setOnRefreshListener(new HeaderView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				showRefreshProgressBar();
				// A pull refresh asks for the first page with true; load-more below passes false
				// with the same filters.
				getJsonModel().cmdProduct(true, theme_id, tag_id, search);
			}

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				getJsonModel().cmdProduct(false, theme_id, tag_id, search);
			}
		});
		if (hasTag) {
			// The tag list comes back through update as cmd_tag and fills the drop-down.
			getJsonModel().tag();
		}
	}

	@Override
	public void onResumeView() {
		// An empty model triggers a fresh first-page load; otherwise the existing list is rebound
		// by replaying cmd_product without a request.
		if (getJsonModel().getList().isEmpty()) {
			showRefreshProgressBar();
			getJsonModel().cmdProduct(true, this.theme_id, this.tag_id, this.search);
		} else {
			sendEmptyMessage(Command.cmd_product);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		if (Command.cmd_product == msg.what) {
			// 数据
			list.setLoadMore(getJsonModel().hasMore());
			// The model's title is used only outside tag mode and only when it is non-empty.
			if (!hasTag && !TextUtils.isEmpty(getJsonModel().getProductTitle())) {
				setTitle(getJsonModel().getProductTitle());
			}
			adapter.setArrayList(getJsonModel().getList());
			adapter.notifyDataSetChanged();
		} else if (Command.cmd_tag == msg.what) {
			if (downlist != null) {
				downlist.updateData(getJsonModel().getTagList());
			}
		} else if (JC_OTHER == msg.what) {
			ImageView imgfirst = new ImageView(getActivity());
			imgfirst.setImageResource(R.drawable.hf_jc_product_list_other);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Positions the tag-page tutorial at the arrow's current left and top.
			lp.leftMargin = hf_product_arrow.getLeft();
			lp.topMargin = hf_product_arrow.getTop();
			addJiaochengView(imgfirst, lp);
		}
	}

	@Override
	public void onRefreshComplete() {
		list.onRefreshComplete();
	}

	@Override
	protected ProductModel initJsonModel() {
		return new ProductModel();
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		// Every model notification is turned into a message whose what is the request id.
		sendEmptyMessage(reqid);
	}

	@Override
	public void onClick(View v) {
		// Dismissing a tutorial in tag mode queues the tag-page tutorial if it is still pending.
		if (R.id.jiaochengbg == v.getId() && hasTag) {
			if (SharedDataBase.getInstance().isFirstListOther()) {
				sendEmptyMessageDelayed(JC_OTHER, 10);
			}
		}
		// Every click is also passed to the drop-down list, if one was built.
		if (downlist != null) {
			downlist.onClick(v);
		}
	}

	@Override
	public void onActionBarItem(int itemid) {
		if (R.drawable.nav_icon_search == itemid) {
			BaseActivity.newInstance(getActivity(), BaseActivity.ActivityType.hf_search, 0);
		}
	}
}
