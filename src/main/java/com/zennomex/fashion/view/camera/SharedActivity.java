/*
 * Shows the photo just taken, lets the user save it by uploading it to the server or share a
 * watermarked copy, and walks first-time users through a two-step overlay tutorial. viewCreated
 * sizes the preview from the intent's image URI and may queue the first tutorial step. onClick
 * starts an UploadPhoto task for save or share. The task picks or builds the file off the main
 * thread and then either calls the model's photoUpload or opens the share panel. Model replies
 * come back through update as messages, and handleMessage turns them into the save dialog or the
 * tutorial images.
 */
package com.zennomex.fashion.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.SharedModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseShareActivity;
import com.zennomex.fashion.view.main.MainActivity;

import java.io.File;
import java.util.Observable;

/**
 * <dl>
 * <dt><b>Description:</b></dt>
 * <dd>
 * <p>
 * 拍摄后分享页面 <br/>
 * </p>
 * </dd>
 * </dl>
 * 
 */
public class SharedActivity extends BaseShareActivity<SharedModel> {

	/**
	 * Filesystem path of the photo, resolved in viewCreated from the intent's data URI.
	 * UploadPhoto reads it in doInBackground, so it must be set before either button is tapped.
	 */
	@InjectData
	private String file;
	@InjectView(R.id.hf_preview)
	private ImageView hf_preview;
	@InjectView(R.id.hf_share)
	private TextView hf_share;
	@InjectView(R.id.jiaochengbg)
	private RelativeLayout jiaochengbg;
	/**
	 * Message codes for the two tutorial steps. handleMessage tells them apart from model request
	 * ids by comparing msg.what.
	 */
	private final int JC_SHARED_1 = 10000;
	private final int JC_SHARED_2 = 10001;
	@InjectData
	private String product_id;
	@InjectData
	private String title;
	/**
	 * True while tutorial step one is showing, so a tap on the overlay moves on to step two.
	 * handleMessage sets it false once step two is shown, so the next tap hides the overlay.
	 */
	@InjectData
	private boolean isAgain = false;
	
	/**
	 * Only its parity is used, to choose the preview shape. The default of -1 counts as odd.
	 */
	@InjectData
	private int state = -1;
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLayoutID() {
		return R.layout.hf_share;
	}

	@Override
	public void initDataBundle(Bundle bundle) {
		if (bundle != null) {
			// Bundle.getInt returns 0 when the key is absent, so a bundle without "state" gives
			// the even, 3:4 case.
			state = bundle.getInt("state");
			product_id = bundle.getString("product_id");
			title = bundle.getString("title");
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void viewCreated() {
		setHomeAction(false);
		setTitle(R.string.hf_title_shared);

		ViewGroup.LayoutParams lp = hf_preview.getLayoutParams();
		// The height is the screen width. When state is even the width is three quarters of it (a
		// 1080 px screen gives 810x1080). When state is odd, including -1 because -1 % 2 is -1,
		// the preview is square at 1080x1080.
		lp.height = SharedDataBase.getInstance().getScreenWidth();
		if(state%2==0)
			lp.width = lp.height * 3 / 4;
		else	
			lp.width = lp.height;
		hf_preview.setLayoutParams(lp);
		Uri imgUri = getIntent().getData();
		file = Utils.getPathFromUri(this, imgUri);
		hf_preview.setImageURI(imgUri);

		SpannableString spanText = new SpannableString(hf_share.getText());
		// Colours every character except the first and last transparent, so only the label's two
		// outer characters stay visible. The range 1..length-1 expects a label of at least two
		// characters.
		spanText.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), 1, spanText.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		hf_share.setText(spanText);

		if (SharedDataBase.getInstance().isFirstShared()) {
			// Only on a first share does the first tutorial image appear, 1000 ms after the view
			// is built.
			sendEmptyMessageDelayed(JC_SHARED_1, 1000);
			isAgain = true;
		}
		
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onResumeView() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionbar_home_btn:
				// Returns result code 999 to the caller and exits before super.onClick runs.
				setResult(999);
				finish();
				return;
			case R.id.hf_save:
				// When a login is required, opens the login screen with REQUEST_LOGIN and returns
				// without starting any upload or calling super.onClick.
				if (SharedDataBase.getInstance().hasNeedLogin()) {
					Intent intent = new Intent();
					intent.putExtra("isFromThirdPage", true);
					BaseActivity.newInstance(this, intent, ActivityType.hf_login, Consts.REQUEST_LOGIN);
					return;
				} else {
					showRefreshProgressBar();
					showDialogProgress();
					SharedActivity.UploadPhoto uploadPhoto = new SharedActivity.UploadPhoto();
					// IMAGE_UPLOAD sends the original file unchanged. The server reply reaches
					// handleMessage through update and shows the save dialog.
					uploadPhoto.execute(SharedActivity.UploadPhoto.IMAGE_UPLOAD);
				}
				break;
			case R.id.hf_share:

				showRefreshProgressBar();
				showDialogProgress();
				SharedActivity.UploadPhoto uploadPhoto = new SharedActivity.UploadPhoto();
				// IMAGE_SHARED first builds a watermarked copy, then opens the share panel with
				// it.
				uploadPhoto.execute(SharedActivity.UploadPhoto.IMAGE_SHARED);
				break;
			case R.id.hf_home:
				Intent intent = new Intent(SharedActivity.this, MainActivity.class);
				// 清空所有页面，到达主页面
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
				SharedActivity.this.startActivity(intent);
				break;
			case R.id.jiaochengbg:
				// A tap on the overlay during step one schedules step two after 10 ms. During step
				// two it hides the overlay.
				if(isAgain){
					sendEmptyMessageDelayed(JC_SHARED_2, 10);
				}else{
					jiaochengbg.setVisibility(View.GONE);
				}
				break;
			default:
				break;
		}
		// Reached for every id except the home button and the login branch, which return early.
		super.onClick(v);
	}

	/**
	 * <p>
	 * 保存对话框
	 * </p>
	 */
	private void popSaveDialog() {

		// An information dialog whose only action is the OK button. The second label is empty and
		// the listener does nothing.
		DialogUtil.showDialog(this, getString(R.string.hf_tip), "\u4fdd\u5b58\u6210\u529f", getString(R.string.hf_ok), "",
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {

					}
				});
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onActionBarItem(int id) {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onRefreshComplete() {

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		// update forwards model replies here with their request id as msg.what. A photo-upload
		// reply shows the save dialog.
		if (Command.cmd_photo_upload == msg.what) {
			popSaveDialog();
		}else if(JC_SHARED_1 == msg.what){
			jiaochengbg.setVisibility(View.VISIBLE);
			// Clearing the container first ensures each step shows only its own image.
			jiaochengbg.removeAllViews();
			View layOut = findViewById(R.id.hf_options);
			int bottomMargin = getResources().getDimensionPixelSize(R.dimen.jc_shared);
			ImageView cw_add=new ImageView(this);
			cw_add.setImageResource(R.drawable.hf_jc_shared1);
			RelativeLayout.LayoutParams setting = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			setting.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			setting.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
			// Puts the image's bottom edge jc_shared pixels below the share button's bottom. For
			// example, with hf_options measuring 300 px, hf_share bottom at 250 and jc_shared 20,
			// the margin is 300-250-20 = 30.
			setting.bottomMargin =layOut.getMeasuredHeight()-hf_share.getBottom()-bottomMargin ;
			jiaochengbg.addView(cw_add,setting);
			isAgain = true;
		}else if(JC_SHARED_2 == msg.what){
			jiaochengbg.setVisibility(View.VISIBLE);
			jiaochengbg.removeAllViews();
			View layOut = findViewById(R.id.hf_options);
			int bottomMargin = getResources().getDimensionPixelSize(R.dimen.jc_shared);
			View hf_home = findViewById(R.id.hf_home);
			ImageView cw_add=new ImageView(this);
			cw_add.setImageResource(R.drawable.hf_jc_shared2);
			RelativeLayout.LayoutParams setting = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			setting.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
			setting.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			// Same calculation as step one, but measured from the home button and pinned to the
			// right with the jc_shared1 margin.
			setting.bottomMargin =layOut.getMeasuredHeight()-hf_home.getBottom()-bottomMargin ;
			setting.rightMargin = getResources().getDimensionPixelSize(R.dimen.jc_shared1);
			jiaochengbg.addView(cw_add,setting);
			isAgain = false;
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected SharedModel initJsonModel() {
		return new SharedModel();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void update(int reqid, Observable model, Object data) {
		// Turns every model notification into an empty message whose what is the request id, so
		// handleMessage can react by id.
		sendEmptyMessage(reqid);
	}

	/**
	 * Background task that prepares the image file for the mode passed to execute, then hands the
	 * file to the upload model or the share panel in onPostExecute.
	 */
	class UploadPhoto extends AsyncTask<Integer, Void, File> {
		static final int IMAGE_UPLOAD = 0;
		static final int IMAGE_SHARED = 1;
		/**
		 * Holds the mode taken from execute's argument so onPostExecute knows which branch to
		 * take. It shadows the activity's own state field.
		 */
		private int state = -1;

		// 在doInBackground方法中进行异步任务的处理.
		@Override
		protected File doInBackground(Integer... params) {
			state = params[0];
			File file = null;
			if (state == IMAGE_UPLOAD) {
				file = new File(SharedActivity.this.file);
			} else {
				// Decodes the full-size photo. It is then drawn onto a same-size RGB_565 bitmap,
				// which has no alpha channel.
				Bitmap mBitmap = BitmapFactory.decodeFile(SharedActivity.this.file);
				// 画笔
				Paint photoPaint = null;

				// 创建和原始照片等大的位图和画布
				Bitmap mWaterBitmap = Bitmap.createBitmap(mBitmap.getWidth(), mBitmap.getHeight(), Bitmap.Config.RGB_565);
				Canvas mCanvas = new Canvas(mWaterBitmap);

				// 去掉位图锯齿
				mCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
				photoPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
				// 绘制照片
				mCanvas.drawBitmap(mBitmap, 0, 0, photoPaint);
				// 释放资源
				mBitmap.recycle();
				// The original is recycled once drawn, because its pixels now live in
				// mWaterBitmap.
				mBitmap = null;
				// 获得图片水印
				BitmapDrawable mWatermarkDrawable = (BitmapDrawable) SharedActivity.this.getResources().getDrawable(R.drawable.hf_shuiyin);
				mWatermarkDrawable.setBounds(0, 0, mWatermarkDrawable.getIntrinsicWidth(), mWatermarkDrawable.getIntrinsicHeight());
				int left = 0;
				// 水印距图片底部20像素
				int top = mWaterBitmap.getHeight() - mWatermarkDrawable.getIntrinsicHeight() - 20;
				mCanvas.drawBitmap(mWatermarkDrawable.getBitmap(), left, top, new Paint(Paint.FILTER_BITMAP_FLAG));
				// 保存所有元素
				mCanvas.save(Canvas.ALL_SAVE_FLAG);
				// 恢复画布
				mCanvas.restore();

				// Uses a fixed name, so each share overwrites the previous temp.jpg. It is saved
				// at quality 100.
				String path = FileManager.getFileDirectory() + "temp.jpg";
				file = FileManager.saveBitmap(SharedActivity.this, mWaterBitmap, path, 100);
				mWaterBitmap.recycle();
			}
			return file;
		}

		@Override
		protected void onPostExecute(final File image) {
			super.onPostExecute(image);

			if (state == IMAGE_UPLOAD) {
				// Sends the user id, product_id, the chosen file and title. The reply later
				// arrives through update.
				getJsonModel().photoUpload(SharedDataBase.getInstance().getUserId(), product_id, image, title);
			} else if (state == IMAGE_SHARED) {
				// The share payload has an empty URL, the title as its name, and the watermarked
				// file's path as its image.
				openShare(new ShareData() {

					@Override
					public String getUrl() {
						return "";
					}

					@Override
					public String getName() {
						return title;
					}

					@Override
					public String getShareImageurl() {
						return image.getPath();
					}
				});
				removeRefreshProgressBar();
			}
			// The progress dialog is hidden in both modes.
			hideDialogProgress();

		}
	}

}
