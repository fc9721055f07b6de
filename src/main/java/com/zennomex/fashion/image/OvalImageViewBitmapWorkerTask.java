/*
 * Binds a loaded image to an ImageView as a circular drawable. Each hook the base task calls is
 * handed to the shared ImageWorker singleton, along with the requested width, height and
 * pixel-format flag that the base class holds. The disk cache is written from the decoded bitmap,
 * not from the raw bytes.
 */
package com.zennomex.fashion.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.ProgressBar;

public class OvalImageViewBitmapWorkerTask extends BitmapWorkerTask<ImageView> {

	public OvalImageViewBitmapWorkerTask(String data, ImageView imageView,
			ProgressBar progressBar, int animationid, int width, int height,
			boolean isARGB8888) {
		super(data, imageView, progressBar, animationid, width, height,
				isARGB8888);
	}

	@Override
	protected Bitmap decodeSampleBitmapFromByteArray(byte[] data) {
		return ImageWorker.instance().decodeSampleBitmapFromByteArray(data,
				reqWidth, reqHeight, isARGB8888);
	}

	@Override
	protected Bitmap getBitmapFromDiskCache(String data) {
		return ImageWorker.instance().getBitmapFromDiskCache(data, reqWidth,
				reqHeight, isARGB8888);
	}

	@Override
	protected void writeBitmapToDiskCache(String data, byte[] bytes,
			Bitmap bitmap) {
		// The raw bytes argument goes unused here. The cache entry is built from the decoded
		// bitmap.
		ImageWorker.instance().writeBitmapToDiskCache(data, bitmap);
	}

	@Override
	protected BitmapDrawable getBitmapDrawable(Bitmap bitmap) {
		// The in-memory cache and the view get the circle-cropped drawable, not the plain bitmap
		// drawable.
		return ImageWorker.instance().getCircleBitmapDrawable(bitmap);
	}

	@Override
	protected void setImageDrawable(ImageView imageview, Drawable drawable) {
		// Passes this task's animation id, so the image swap uses the animation the caller asked
		// for at the requested size.
		ImageWorker.setImageDrawable(imageview, drawable, reqWidth, reqHeight,
				animationId);
	}

	@Override
	protected BitmapWorkerTask<ImageView> getBitmapWorkerTask(ImageView img) {
		return ImageWorker.getBitmapWorkerTask(img);
	}

	@Override
	protected void addBitmapToCache(String key,
			BitmapDrawable bmpdrawable) {
		ImageWorker.instance().addBitmapToCache(key, bmpdrawable);
	}
}
