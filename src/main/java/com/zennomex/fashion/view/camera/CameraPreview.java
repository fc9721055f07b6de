/*
 * A SurfaceView that, once given a preview size, measures itself to exactly that size in pixels
 * and ignores the parent's constraints. Until a non-zero ratio is set, it measures like a normal
 * SurfaceView.
 */
package com.zennomex.fashion.view.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class CameraPreview extends SurfaceView {

    final String TAG = "CameraPreview";

    public CameraPreview(Context context) {
        super(context);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private float mAspectRatio;

    private int mPreviewWidth = 0;

    private int mPreviewHeight = 0;

    public static final float DONT_CARE = 0f;

    /**
     * Stores the pixel size; the ratio is set only when both sides are non-zero, for example
     * 810x1080 gives 0.75, which triggers a new layout.
     */
    public void setAspectRatio(int width,int height){
        mPreviewWidth = width;
        mPreviewHeight = height;
        if(width != 0 && height != 0){
            setAspectRatio((float)width/height);
        }
    }
    
    public void setAspectRatio(float aspectRatio) {
        // An equal ratio returns early, so a repeated size causes no new layout.
        if (mAspectRatio != aspectRatio) {
            mAspectRatio = aspectRatio;
            requestLayout();
            invalidate();
        }
    }

    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With any ratio set, the stored width and height are used as they are.
        if (mAspectRatio != DONT_CARE) {
            setMeasuredDimension(mPreviewWidth, mPreviewHeight);
        } else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
