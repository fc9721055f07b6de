/*
 * Picks an image for upload. popHeadOption offers camera or album, each started from the host
 * activity with its own request code. onActivityResult passes the camera file or album URI into a
 * crop request, and the cropped result's file path goes to onPutImage. cameraImagePath carries the
 * camera target across that round trip, and createBitmap gives subclasses a downscaled preview of
 * the chosen file.
 */
package com.zennomex.fashion.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.zennomex.fashion.R;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.DialogUtil;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.view.camera.CameraUtils;
import com.zennomex.fashion.view.custom.MyListDialog;

import java.io.File;

/**
 * 选头像的 fragment：拍照或从相册选图，经 ImageWatchActivity 裁成方图后交给 onPutImage。
 * 请求都由所在 Activity 发出，结果经 BaseActivity 转回这里。
 */
public abstract class BaseUploadImageFragment<T extends JsonModel<NetHandler>> extends BaseFragment<T> {

	/**
	 * These codes tell the three results in onActivityResult apart, so they must not clash with
	 * other codes the host activity uses.
	 */
	private static final int REQUEST_CAMERA = 160;
	private static final int REQUEST_ALBUM = 161;
	private static final int REQUEST_CROP = 162;
	/** 预览图的最长边 */
	private static final int PREVIEW_SIZE = 320;

	/** 相机写入的文件；相机界面期间本界面可能被重建，所以要保存 */
	@InjectData
	private String cameraImagePath;

	/** 裁好的图片 */
	protected abstract void onPutImage(File image);

	/** 弹出“拍照 / 从相册选择” */
	protected void popHeadOption() {
		String[] options = getResources().getStringArray(R.array.hf_frame_head_options);
		DialogUtil.showDialog(getActivity(), null, options, new MyListDialog.IItemDialog<String>() {

			@Override
			public View updateView(String name, int position) {
				return DialogUtil.updateDialog(getActivity(), name, position);
			}

			@Override
			public void onClick(Dialog dialog, String name, int which) {
				// Position 0 is the first entry of hf_frame_head_options; any other position opens
				// the album.
				if (which == 0) {
					takePhoto();
				} else {
					CameraUtils.gotoAlbumView(getActivity(), REQUEST_ALBUM);
				}
			}
		});
	}

	private void takePhoto() {
		// The timestamped name gives each capture its own file. The path is stored before
		// launching so the result handler can find it.
		File file = new File(FileManager.getFileDirectory() + "head_" + System.currentTimeMillis() + ".jpg");
		cameraImagePath = file.getPath();
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		// Started on the activity, so the request code is not rewritten for the fragment and the
		// constants match as they are when results are forwarded back.
		getActivity().startActivityForResult(intent, REQUEST_CAMERA);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results end the flow at any step, whether camera, album or crop.
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		// With EXTRA_OUTPUT set, the photo is read from the stored path rather than from the
		// returned intent.
		if (REQUEST_CAMERA == requestCode && cameraImagePath != null) {
			CameraUtils.startCropImage(Uri.fromFile(new File(cameraImagePath)), getActivity(), REQUEST_CROP);
		} else if (REQUEST_ALBUM == requestCode && data != null) {
			CameraUtils.startCropImage(data.getData(), getActivity(), REQUEST_CROP);
		} else if (REQUEST_CROP == requestCode && data != null) {
			// A URI that cannot be resolved to a path drops the result without calling onPutImage.
			String path = Utils.getPathFromUri(getActivity(), data.getData());
			if (path != null) {
				onPutImage(new File(path));
			}
		}
	}

	/** 按 PREVIEW_SIZE 缩小读出的图片；读不了时为 null */
	protected Bitmap createBitmap(File file) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), opts);
		int sample = 1;
		// Picks the largest power of two that keeps the longer side at or above PREVIEW_SIZE. For
		// 3000x2000: 1500, 750 and 375 all pass, 187 fails, so sample is 8 and the decode is about
		// 375x250. If the bounds can't be read, outWidth and outHeight are -1, sample stays 1 and
		// the decode returns null.
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= PREVIEW_SIZE) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(file.getPath(), opts);
	}
}
