/*
 * Bitmap drawable that keeps a weak link to the BitmapWorkerTask loading an image for a view, so
 * holders of the drawable can reach that task; getBitmapWorkerTask returns null once the task has
 * been collected.
 */
package com.zennomex.fashion.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import java.lang.ref.WeakReference;

public class AsyncDrawable<T extends View> extends BitmapDrawable {
    private final WeakReference<BitmapWorkerTask<T>> bitmapWorkerTaskReference;

    public AsyncDrawable(Resources res, Bitmap bitmap,
            BitmapWorkerTask<T> bitmapWorkerTask) {
        super(res, bitmap);
        bitmapWorkerTaskReference = new WeakReference<BitmapWorkerTask<T>>(
                bitmapWorkerTask);
    }

    public BitmapWorkerTask<T> getBitmapWorkerTask() {
        return bitmapWorkerTaskReference.get();
    }
}
