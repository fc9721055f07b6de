/*
 * Shows the user's photos under a profile header with the first tab selected, using the shared
 * model reached through the MainClick given to setHomeClick, which must be set before the view
 * resumes or refreshes. Tapping a photo opens its product's detail screen. Deleting asks for
 * confirmation and then calls the model, and the cmd_del_photo reply triggers a list reload.
 * Sharing runs SharePhoto in the background: it copies the cached image, redraws it, stamps a
 * watermark near the bottom-left corner, saves it and opens the share sheet. Model replies arrive
 * through update as posted messages, which handleMessage routes to the list, the header or a
 * reload.
 */
package com.zennomex.fashion.view.mine;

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
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.image.ImageUtils;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.net.data.Photo;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseSharedFragment;
import com.zennomex.fashion.view.main.MainClick;
import com.zennomex.fashion.view.pull.list.HeaderView;
import com.zennomex.fashion.view.pull.list.RTPullListView;

import java.io.File;
import java.util.Observable;

public class MineFragment extends BaseSharedFragment<JsonModel<NetHandler>>
{
	@InjectView(R.id.list)      private RTPullListView  list;
	
	private MineAdapter   adapter;
	
	private MineHead       head;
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
	
	/**
	 * The tag is the Photo set by MineAdapter; the detail screen gets the product id, not the
	 * photo id.
	 */
	private View.OnClickListener itemClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Photo photo = (Photo)v.getTag();
			Intent it = new Intent();
			it.putExtra("id", photo.getProduct_id());
			BaseActivity.newInstance(getActivity(), it,BaseActivity.ActivityType.hf_product_detail, 0);
		}
	};
	
	/**
	 * The option panel is closed before the dialog appears by clearing the show flag and rebinding
	 * the rows.
	 */
	private View.OnClickListener delClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Photo photo = (Photo)v.getTag();
			photo.setShow(false);
			adapter.notifyDataSetChanged();
			popDelPhotoDialog(photo);
		}
	};
	
	private View.OnClickListener sharedClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Photo photo = (Photo)v.getTag();
			photo.setShow(false);
			adapter.notifyDataSetChanged();
			
			new SharePhoto().execute(photo);
		}
	};
	
	private void popDelPhotoDialog(final Photo photo)
	{
		DialogUtil.showDialog(getActivity(), 
							  getString(R.string.hf_tip), 
							  getString(R.string.hf_dialog_delete_photo), 
							  getString(R.string.hf_ok), 
							  getString(R.string.hf_cancel), 
							  new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Only the confirm button deletes; cancel leaves the photo. The model's reply
				// arrives as cmd_del_photo.
				click.getModel().deletePhoto(photo.getId());
			}
		});
	}

	@Override
	public void viewCreated()
	{
		setHomeAction(true);
		setTitle(R.string.hf_title_mine);
		
		// Status 0 makes MineHead mark the photo tab as selected.
		head    = new MineHead(getActivity(), 0);
		adapter = new MineAdapter(getActivity(), list,itemClick,sharedClick,delClick);
		
		list.addHeaderView(head.getRoot());
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The row id indexes the adapter; ids outside the item list, such as a negative
				// one, are ignored.
				if(adapter != null && id >= 0 && id < adapter.getCount())
				{
					Photo photo = adapter.getItem((int)id);
					Intent it = new Intent();
					it.putExtra("id", photo.getProduct_id());
					BaseActivity.newInstance(getActivity(), it, BaseActivity.ActivityType.hf_product_detail, 0);
				}
			}
		});
		list.setOnRefreshListener(new HeaderView.OnRefreshListener() 
		{
			@Override
			public void onRefresh()
			{
				Log.e(TAG, "onRefresh");
				showRefreshProgressBar();
				click.getUserInfo(true);
				click.getModel().cmdPhoto(true);
			}
			
			@Override
			public void onLoadMore()
			{
				// Paging is not implemented; handleMessage also keeps load-more switched off.
				Log.e(TAG, "onLoadMore");
			}
		});
	}

	@Override
	public void onResumeView()
	{
		click.getUserInfo(false);
		
		// An empty cached list starts a fetch; otherwise the list-ready message is replayed so the
		// adapter is filled from the cached list without a request.
		if(click.getModel().getPhotoList().isEmpty())
		{
			showRefreshProgressBar();
			click.getModel().cmdPhoto(true);
		}
		else
		{
			sendEmptyMessage(Command.cmd_user_photo);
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
		if(Command.cmd_user_photo == message.what)
		{
			list.setLoadMore(false);
			// The adapter takes the model's current list, so a reload after a delete drops the
			// removed photo.
			adapter.setArrayList(click.getModel().getPhotoList());// 数据填充给适配器
			adapter.notifyDataSetChanged();
		}
		else if(Command.cmd_user_info == message.what)
		{
			head.updateHeadData(click.getModel().getUserInfo());
		}
		else if(Command.cmd_del_photo == message.what)
		{
			// A finished delete reloads the whole list so the rows match the server.
			click.getModel().cmdPhoto(true);
		}
	}

	@Override
	public void onActionBarItem(int itemid)
	{
		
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
	protected JsonModel<NetHandler> initJsonModel()
	{
		return null;
	}

	@Override
	public void update(int reqid, Observable o, Object obj)
	{
		sendEmptyMessage(reqid);
	}

	/**
	 * Builds the watermarked copy off the main thread; onPostExecute then opens the share sheet on
	 * the main thread.
	 */
	class SharePhoto extends AsyncTask<Photo, Void, File>
	{
		/**
		 * Kept from doInBackground so onPostExecute can name the share after the photo's title.
		 */
		private Photo photo;
		
		@SuppressWarnings("deprecation")
		@Override
		protected File doInBackground(Photo... params)
		{
			photo = params[0];
			String url  = photo.getImage();
			// The returned path is both decoded here and passed to saveBitmap as the output
			// location.
			String file = ImageUtils.copyCacheFile(url);
			
			Bitmap bitmap = BitmapFactory.decodeFile(file);
			// the cached image could not be decoded, nothing to share
			if(bitmap == null)
			{
				return null;
			}
			// The image is drawn into a new mutable bitmap so the watermark can be painted on top.
			// RGB_565 keeps no alpha and uses two bytes per pixel.
			Bitmap newb   = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.RGB_565);
			Canvas cv     = new Canvas(newb);
			cv.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
			cv.drawBitmap(bitmap, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
			// The decoded source is freed as soon as it has been copied, so only the new bitmap
			// stays in memory.
			bitmap.recycle();
			
			BitmapDrawable share = (BitmapDrawable)getResources().getDrawable(R.drawable.hf_shuiyin);
			share.setBounds(0, 0, share.getIntrinsicWidth(), share.getIntrinsicHeight());
			// The watermark sits at the left edge, with its bottom 20 pixels above the image's
			// bottom: an 800-pixel-high image with a 60-pixel mark gives top 720.
			int top = newb.getHeight() - share.getIntrinsicHeight() - 20;
			cv.drawBitmap(share.getBitmap(), 0, top, new Paint(Paint.FILTER_BITMAP_FLAG));
			cv.save(Canvas.ALL_SAVE_FLAG);
			cv.restore();
			File image = FileManager.saveBitmap(getActivity(), newb, file, 100);
			newb.recycle();
			// A null result from saveBitmap passes through, and onPostExecute then skips sharing.
			return image;
		}
		
		@Override
		protected void onPostExecute(final File image)
		{
			super.onPostExecute(image);
			// The share sheet opens only when a file was produced.
			if(image != null)
			{
				openShare(new BaseSharedFragment.ShareData()
				{
					@Override
					public String getUrl()
					{
						// No link is shared, only the photo's title and the local path of the
						// watermarked image.
						return "";
					}
					
					@Override
					public String getName()
					{
						return photo.getTitle();
					}
					
					@Override
					public String getShareImageurl()
					{
						return image.getPath();
					}
				});
				
				hideDialogProgress();
			}
		}
	}
	
}
