/*
 * Displays bitmaps cropped to an ellipse that fills the bitmap's bounds. setImageBitmap draws the
 * incoming bitmap through an oval mask into an ARGB_8888 bitmap kept in mOval, and shows that
 * bitmap instead. Drawables set directly are shown without the mask.
 */
package com.zennomex.fashion.view.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class OvalImageView extends ImageView {
    private Bitmap mOval = null;
    /**
     * Canvas drawing into mOval; it is replaced together with mOval.
     */
    private Canvas c = null;

    public OvalImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public OvalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OvalImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        // A null or recycled bitmap leaves mOval unchanged, so the previous result, or null, is
        // shown.
        createBitmap(bm);
        super.setImageBitmap(mOval);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
    }

    private void createBitmap(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled())
            return;

        // Reallocated only when missing, recycled or a different size, so images of the same size
        // reuse one bitmap, which the view keeps showing.
        if (mOval == null || mOval.isRecycled() || mOval.getWidth() != bitmap.getWidth() ||
                mOval.getHeight() != bitmap.getHeight()) {
            mOval = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            c = new Canvas(mOval);
        }

        /* create Bitmap Mask */
        // init Paint
        Paint p = new Paint();
        p.setAntiAlias(true);

        // draw mask
        RectF oval = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
        // The oval spans the whole bitmap, so a 200 by 100 image becomes an ellipse, not a circle.
        c.drawOval(oval, p);

        /* draw Bitmap */
        p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // SRC_IN keeps source pixels only where the mask is opaque, which cuts the corners away.
        c.drawBitmap(bitmap, 0, 0, p);
    }
}
