/*
 * Shows one product's detail screen: a header with a banner pager, view, want and done counters,
 * name and description, above a pull-to-refresh multi-column list of related products. Model
 * requests (detail, related, addRecommend, addDone) report back through update, which posts the
 * request id as a message. handleMessage then switches on that id to refresh the list or the
 * header. The product id read in initDataBundle keys every detail and related request. Header
 * buttons toggle want and done, open the camera with the product's mark images, or share a
 * watermarked copy of the first banner image.
 */
package com.zennomex.fashion.view.product;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageUtils;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.ProductDetailModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.net.data.ProductDetail;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseSharedFragment;
import com.zennomex.fashion.view.camera.CameraActivity;
import com.zennomex.fashion.view.custom.DotView;
import com.zennomex.fashion.view.custom.ProductDetailAdapter;
import com.zennomex.fashion.view.main.SheshouAdapter;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.PLA_AdapterView;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Observable;

public class ProductDetailFragment extends BaseSharedFragment<ProductDetailModel> {


	@InjectView(R.id.list)
	private RTPullMultiColumnListView list;

	private SheshouAdapter adapter;

	@InjectData
	private String id;

	private TextView watch, onedayhand_want, onedayhand_done, name, content;

	private ViewPager hf_banner;

	private ProductDetailAdapter pager;
	/**
	 * Private message code that handleMessage checks alongside the Command request ids; it
	 * triggers the one-time guide image.
	 */
	private final int JC_DETAIL = 10000;
	
	@Override
	public int getLayoutID() {
		return R.layout.hf_product_detail;
	}

	@Override
	public void initDataBundle(Bundle bd) {
		if (bd != null) {
			this.id = bd.getString("id");
		}
	}

	@SuppressLint("InflateParams")
	@Override
	public void viewCreated() {
		this.setHomeAction(false);
		addAction(R.drawable.nav_icon_share, R.drawable.nav_icon_share);

		View head = getActivity().getLayoutInflater().inflate(
				R.layout.hf_product_detail_head, null);
		this.adapter = new SheshouAdapter(getActivity(), list);
		list.addHeaderView(head);
		list.setAdapter(adapter);
		watch = (TextView) head.findViewById(R.id.watch);
		onedayhand_want = (TextView) head.findViewById(R.id.onedayhand_want);
		onedayhand_done = (TextView) head.findViewById(R.id.onedayhand_done);
		name = (TextView) head.findViewById(R.id.name);
		content = (TextView) head.findViewById(R.id.content);
		hf_banner = (ViewPager) head.findViewById(R.id.hf_banner);

		// The banner fills the screen width and keeps a 1080:810 ratio, so a 720 px wide screen
		// gives 720 * 810 / 1080 = 540 px. Multiplying before dividing keeps the integer result
		// exact for widths that are multiples of 4.
		ViewGroup.LayoutParams lp = hf_banner.getLayoutParams();
		lp.width = SharedDataBase.getInstance().getScreenWidth();
		lp.height = lp.width * 810 / 1080;
		hf_banner.setLayoutParams(lp);

		DotView hf_dot = (DotView) head.findViewById(R.id.hf_dot);
		hf_dot.setVisibility(View.INVISIBLE);

		// The dot view is handed to the pager adapter but stays invisible.
		this.pager = new ProductDetailAdapter(getActivity(), hf_banner, hf_dot,
				null);
		hf_banner.setAdapter(pager);

		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long itemId) {
				// itemId, not position, is the adapter index here, and the range check drops
				// clicks whose id is negative or past the adapter's items.
				if (ProductDetailFragment.this.adapter != null && itemId >= 0
						&& itemId < ProductDetailFragment.this.adapter.getCount()) {
					Product product = ProductDetailFragment.this.adapter
							.getItem((int) itemId);
					Intent intent = new Intent();
					intent.putExtra("id", product.getProductId());
					// A related product opens in a new screen of this same type, keyed by the
					// clicked product's id.
					BaseActivity.newInstance(ProductDetailFragment.this.getActivity(), intent,
							BaseActivity.ActivityType.hf_product_detail, 0);
				}
			}
		});

		list.setOnRefreshListener(new HeaderView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				Log.e(TAG, "onRefresh");
				showRefreshProgressBar();
				// A pull refresh reloads both the related list and the header, while onLoadMore
				// only asks for more related items, passing false instead of true.
				getJsonModel().related(true, id);
				getJsonModel().detail(id);
			}

			@Override
			public void onLoadMore() {
				Log.e(TAG, "onLoadMore");
				getJsonModel().related(false, id);
			}
		});

		getJsonModel().detail(this.id);

		// The guide shows only while SharedDataBase reports a first detail view. The one-second
		// delay lets layout run, because the JC_DETAIL branch reads hf_banner's measured height,
		// which is zero before measuring.
		if(SharedDataBase.getInstance().isFirstDetail()){
			this.sendEmptyMessageDelayed(JC_DETAIL, 1000);
		}
	}

	
	@Override
	public void onResumeView() {
		// On resume, an empty related list is fetched again. A list already held by the model is
		// rebound by posting cmd_product_related, the same path a network reply takes.
		if (getJsonModel().getList().isEmpty()) {
			showRefreshProgressBar();
			getJsonModel().related(true, this.id);
		} else {
			this.sendEmptyMessage(Command.cmd_product_related);
		}
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		Log.e(TAG, "handleMessage what is " + msg.what);
		if (Command.cmd_product_related == msg.what) {
			// Ends any load-more state before the adapter is rebound to the model's current list.
			this.list.setLoadMore(false);
			this.adapter.setArrayList(getJsonModel().getList());
			this.adapter.notifyDataSetChanged();
		} else if (Command.cmd_product_detail == msg.what) {
			this.initHead();
		} else if (Command.cmd_add_recommend == msg.what) {
			// If the detail has not loaded yet, it is fetched again instead. Otherwise the count
			// comes from the model and the flag is flipped locally, so a product with is_todo
			// false shows as wanted after the reply.
			ProductDetail pd = getJsonModel().getProductDetail();
			if (pd == null) {
				getJsonModel().detail(this.id);
			} else {
				pd.setTodoCount(getJsonModel().getRecommendCount());
				pd.setTodo(!pd.is_todo());
				onedayhand_want.setText(Program.instance().getString(
						R.string.hf_onedayhand_want, pd.getTodo_count()));
				onedayhand_want.setSelected(pd.is_todo());
			}
		} else if (Command.cmd_add_done == msg.what) {
			// Same pattern as the recommend branch: take the done count from the model, invert
			// is_done, then refresh the text and the selected state.
			ProductDetail pd = getJsonModel().getProductDetail();
			if (pd == null) {
				getJsonModel().detail(this.id);
			} else {
				pd.setDoneCount(getJsonModel().getDoneCount());
				pd.setDone(!pd.is_done());
				onedayhand_done.setText(Program.instance().getString(
						R.string.hf_onedayhand_done, pd.getDone_count()));
				onedayhand_done.setSelected(pd.is_done());
			}
		}else if(JC_DETAIL == msg.what){
			// The guide image sits pulled left by jc_detail and just below the banner and action
			// bar. With a 540 px banner, a 96 px action bar and jc_detail of 20, topMargin is 540
			// + 96 - 20 = 616 and leftMargin is -20.
			ImageView image = new ImageView(getActivity());
			image.setImageResource(R.drawable.hf_jc_product_detail);
			RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			int of = getResources().getDimensionPixelSize(R.dimen.jc_detail);
			rp.leftMargin = -of;
			rp.topMargin = hf_banner.getMeasuredHeight() + getResources().getDimensionPixelSize(R.dimen.actionbar_height) - of;
			addJiaochengView(image, rp);
		}
	}

	@Override
	public void onRefreshComplete() {
		list.onRefreshComplete();
	}

	@Override
	protected ProductDetailModel initJsonModel() {
		return new ProductDetailModel();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.camera:
			ProductDetail pd = getJsonModel().getProductDetail();
			if (pd != null) {
				// The camera receives ten mark image URLs in a fixed order, left 1 to 5 then right
				// 1 to 5, under "marks", along with the product title and id.
				ArrayList<String> list = new ArrayList<String>();
				list.add(pd.getLeft_img1());
				list.add(pd.getLeft_img2());
				list.add(pd.getLeft_img3());
				list.add(pd.getLeft_img4());
				list.add(pd.getLeft_img5());
				list.add(pd.getRight_img1());
				list.add(pd.getRight_img2());
				list.add(pd.getRight_img3());
				list.add(pd.getRight_img4());
				list.add(pd.getRight_img5());
				Intent intent = new Intent(getActivity(), CameraActivity.class);
				intent.putStringArrayListExtra("marks", list);
				intent.putExtra("title", pd.getProduct_name());
				intent.putExtra("product_id", pd.getProduct_id());
				IntentUtil.startActivityForResult(intent, getActivity(), Consts.REQUEST_CAMERA);
			}

			break;
		case R.id.onedayhand_done:
			if (SharedDataBase.getInstance().hasNeedLogin()) {
				showToast(R.string.hf_login_info);
				break;
			}

			showRefreshProgressBar();
			pd = getJsonModel().getProductDetail();
			if (pd != null) {
				getJsonModel().addDone(pd.getProduct_id());
			}
			break;
		case R.id.onedayhand_want:
			if (SharedDataBase.getInstance().hasNeedLogin()) {
				showToast(R.string.hf_login_info);
				break;
			}
			pd = getJsonModel().getProductDetail();
			if (pd != null) {
				showRefreshProgressBar();
				getJsonModel().addRecommend(pd.getProduct_id());
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void update(int reqid, Observable observable, Object data) {
		sendEmptyMessage(reqid);
	}

	private void initHead() {
		// Does nothing until the model holds a ProductDetail. When it does, it fills every header
		// field and reloads the banner pager with the product's b_img list.
		ProductDetail pd = getJsonModel().getProductDetail();
		if (pd != null) {
			this.setTitle(pd.getProduct_name());
			watch.setText(pd.getClick_count());
			onedayhand_want.setText(Program.instance().getString(
					R.string.hf_onedayhand_want, pd.getTodo_count()));
			onedayhand_done.setText(Program.instance().getString(
					R.string.hf_onedayhand_done, pd.getDone_count()));
			onedayhand_done.setSelected(pd.is_done());
			onedayhand_want.setSelected(pd.is_todo());

			name.setText(pd.getProduct_name());
			name.setVisibility(View.VISIBLE);
			content.setText(pd.getContent());

			pager.setData(pd.getB_img(), false);
			pager.notifyDataSetChanged();
		}
	}

	@Override
	public void onActionBarItem(int resid) {
		// Only the share icon registered in viewCreated is handled.
		if (R.drawable.nav_icon_share == resid) {
			new SharePhoto().execute();
		}
	}

	/**
	 * Builds the share image off the UI thread: it takes the first b_img URL, gets a cached file
	 * path for it and redraws the decoded bitmap into an RGB_565 copy, which uses 2 bytes per
	 * pixel instead of 4 and drops alpha. It then draws the watermark and saves the result through
	 * FileManager. It yields null when there is no detail, no images, an empty URL, no cache path
	 * or an undecodable file.
	 */
	class SharePhoto extends AsyncTask<Void, Void, File> {
		@Override
		protected File doInBackground(Void... params) {
			File image = null;
			ProductDetail pd = getJsonModel().getProductDetail();
			if (pd != null && pd.getB_img() != null
					&& !pd.getB_img().isEmpty()) {
				String url = pd.getB_img().get(0);
				if (TextUtils.isEmpty(url)) {
					return null;
				}
				String cache = ImageUtils.copyCacheFile(url);
				if (TextUtils.isEmpty(cache)) {
					return null;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(cache);
				if(bitmap != null && !bitmap.isRecycled()){
					Bitmap bit = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
					Canvas cv = new Canvas(bit);
					cv.setDrawFilter(new PaintFlagsDrawFilter(0,Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG)); 
					cv.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
					// The source is recycled once copied, because only bit is used after this
					// point.
					bitmap.recycle();
					
					// watermark drawn near the bottom-left of the image
					BitmapDrawable dr = (BitmapDrawable) getResources().getDrawable(R.drawable.hf_shuiyin);
					dr.setBounds(0, 0, dr.getIntrinsicWidth(), dr.getIntrinsicHeight());
					// The watermark's bottom edge sits 20 px above the image's bottom edge; a 1080
					// px tall image with a 60 px tall watermark gives top = 1080 - 60 - 20 = 1000.
					int top = bit.getHeight() - dr.getIntrinsicHeight() - 20;
					cv.drawBitmap(dr.getBitmap(), 0, top, new Paint(Paint.FILTER_BITMAP_FLAG));
					cv.save(Canvas.ALL_SAVE_FLAG);
					 cv.restore();  
					image = FileManager.saveBitmap(getActivity(), bit, cache, 100);
					bit.recycle();
				}
			}
			return image;
		}

		@Override
		protected void onPostExecute(final File image) {
			super.onPostExecute(image);
			if (image != null) {
				openShare(new ShareData() {

					@Override
					public String getUrl() {
						return "";
					}

					@Override
					public String getName() {
						ProductDetail pd = getJsonModel()
								.getProductDetail();
						return pd == null ? "" : pd.getProduct_name();
					}

					@Override
					public String getShareImageurl() {
						return image.getPath();
					}
				});
				hideDialogProgress();
			}
		}
	}

}
