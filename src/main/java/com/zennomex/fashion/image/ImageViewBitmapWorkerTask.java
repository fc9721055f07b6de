/*
 * Binds the generic BitmapWorkerTask to ImageView targets: every hook forwards to ImageWorker,
 * passing the task's requested size and pixel format wherever decoding happens. Finding a view's
 * task and drawing use ImageWorker's static methods, cache access its shared instance.
 */
package com.zennomex.fashion.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Worker task that shows its image in an ImageView, stores the downloaded bytes on disk.
 */
public class ImageViewBitmapWorkerTask extends BitmapWorkerTask<ImageView> {

	public ImageViewBitmapWorkerTask(String data, ImageView imageView,
			ProgressBar progressBar, int animationid, int width, int height,
			boolean isARGB8888) {
		super(data, imageView, progressBar, animationid, width, height,
				isARGB8888);
	}

	@Override
	protected void setImageDrawable(ImageView imageview, Drawable drawable) {
		// reqWidth, reqHeight and animationId are inherited fields set by the constructor.
		ImageWorker.setImageDrawable(imageview, drawable, reqWidth, reqHeight,
				animationId);
	}

	@Override
	protected BitmapWorkerTask<ImageView> getBitmapWorkerTask(ImageView img) {
		return ImageWorker.getBitmapWorkerTask(img);
	}

	@Override
	protected Bitmap getBitmapFromDiskCache(String data) {
		return ImageWorker.instance().getBitmapFromDiskCache(data, reqWidth,
				reqHeight, isARGB8888);
	}

	@Override
	protected BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		return ImageWorker.instance().getBitmapDrawable(bitmap);
	}

	@Override
	protected void addBitmapToCache(String data, BitmapDrawable bmpdrawable) {
		ImageWorker.instance().addBitmapToCache(data, bmpdrawable);
	}

	@Override
	protected Bitmap decodeSampleBitmapFromByteArray(byte[] data) {
		return ImageWorker.instance().decodeSampleBitmapFromByteArray(data,
				reqWidth, reqHeight, isARGB8888);
	}

	@Override
	protected void writeBitmapToDiskCache(String data, byte[] bytes,
			Bitmap bitmap) {
		// Stores the raw downloaded bytes and ignores the decoded bitmap, so the disk file keeps
		// the full-size source and later reads are sampled again.
		ImageWorker.instance().writeBitmapToDiskCache(data, bytes);
	}
}
