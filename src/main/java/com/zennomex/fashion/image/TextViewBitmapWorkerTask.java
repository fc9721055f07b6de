/*
 * Shows a loaded image as one of a TextView's compound drawables instead of in an ImageView. The
 * state value picks which compound-drawable slot is set. The same value is passed when finding the
 * task already attached to the view, so each view and slot pair is tracked on its own. Decoding
 * and both caches go through the shared ImageWorker singleton. The disk cache is fed the raw bytes
 * rather than the bitmap.
 */
package com.zennomex.fashion.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TextViewBitmapWorkerTask extends BitmapWorkerTask<TextView> {

	private int state = 0;

	public TextViewBitmapWorkerTask(String data, TextView textview,
			ProgressBar progressBar, int state, int width, int height,
			boolean isARGB8888) {
		// The base class gets 0 as its animation id. The int in that argument position is kept as
		// state instead.
		super(data, textview, progressBar, 0, width, height, isARGB8888);
		this.state = state;
	}

	@Override
	protected void setImageDrawable(TextView text, Drawable value) {
		ImageWorker.setTextCompoundDrawable(text, value, state);
	}

	@Override
	protected BitmapWorkerTask<TextView> getBitmapWorkerTask(TextView img) {
		// The lookup is keyed by view plus state, matching the slot that setImageDrawable writes.
		return ImageWorker.getBitmapWorkerTask(img, state);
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
	protected void addBitmapToCache(String data,
			BitmapDrawable bmpdrawable) {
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
		// Stores the original bytes, so later disk hits decode from the source data at the
		// requested size.
		ImageWorker.instance().writeBitmapToDiskCache(data, bytes);
	}
}
