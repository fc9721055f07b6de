/*
 * A drawable whose bitmap is recycled once it leaves the memory cache and no view holds it.
 */
package com.zennomex.fashion.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Honeycomb以前位图不在Java堆中, 内存缓存丢弃且未挂在视图上时回收位图.
 */
public class RecyclingBitmapDrawable extends BitmapDrawable {

    public RecyclingBitmapDrawable(Resources res, Bitmap bitmap) {
        super(res, bitmap);
    }

    public void setIsCached(boolean isCached) {
        Bitmap bitmap = getBitmap();
        // Recycling is final; a later setIsCached(true) does not bring the bitmap back.
        if (!isCached && getCallback() == null && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
