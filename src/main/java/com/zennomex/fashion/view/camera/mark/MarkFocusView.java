/*
 * Draws the selection overlay for the Mark selected in an ImgMarkView and hit-tests touches
 * against it. draw rotates the canvas about the mark's center by its angle, then paints a white
 * outline and icons centred on the corners. Each icon's rect is stored in unrotated mark
 * coordinates. getHit rotates the touch point back by the inverse angle and tests it against those
 * stored rects, so its answer depends on what the last draw wrote. The hit results are ImgMarkView
 * mode constants.
 */
package com.zennomex.fashion.view.camera.mark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.zennomex.fashion.R;

public class MarkFocusView {
	private static final String TAG = "MarkFocusView";

	/**
	 * When true, draw paints nothing, but getHit still tests the rects from the last draw.
	 */
	boolean mHidden;

	/**
	 * Only read and written through hasFocus/setFocus; draw and getHit do not consult it.
	 */
	boolean mIsFocused;

	private ImgMarkView mMarkView;
	private Drawable mZoomRotateDrawable;
	private Drawable mZoomRotateDrawable1;
	private Drawable mDeleteDrawable;

	/**
	 * These rects are in the mark's unrotated frame and are set only by the draw helpers; each
	 * keeps its value until a later draw overwrites it.
	 */
	private RectF mRightTopRectF = new RectF(); // right top
	private RectF mLeftTopRectF = new RectF(); // left top
	private RectF mRightBottomRectF = new RectF(); // right bottom
	private RectF mLeftBottomRectF = new RectF(); // left bottom
	private RectF mDeleteRectF = new RectF(); // delete

	/**
	 * Reused across frames; draw sets colour, style, width and anti-aliasing on it each time it
	 * paints the outline.
	 */
	private final Paint mOutlinePaint = new Paint();
	/**
	 * Must be non-null before getHit is called; draw skips everything while it is null.
	 */
	private Mark mSelectedObj;

	public void setSelectedObj(Mark obj) {
		mSelectedObj = obj;
	}
	
	public Mark getSelectedObj() {
		return mSelectedObj;
	}
	
	/**
	 * markView supplies the resources for the icons and the current mode that draw checks.
	 */
	public MarkFocusView(ImgMarkView markView) {
		this.mMarkView = markView;
		init();
	}
	
	private void init() {
		Resources resource = mMarkView.getResources();
		mZoomRotateDrawable = resource.getDrawable(R.drawable.mark_rotate);
		mZoomRotateDrawable1 = resource.getDrawable(R.drawable.mark_rotate0);
		mDeleteDrawable = resource.getDrawable(R.drawable.mark_close);
	}

	public boolean hasFocus() {
		return mIsFocused;
	}

	public void setFocus(boolean f) {
		this.mIsFocused = f;
	}

	public void setHidden(boolean hidden) {
		mHidden = hidden;
	}
	
	/**
	 * Centres the icon on the top-right corner (maxX, minY); a 40x40 icon at (200, 100) gives the
	 * rect (180, 80, 220, 120). The float rect is kept for hit testing, while the drawable bounds
	 * are truncated to int.
	 */
	private void drawRightTopDrawable(Canvas canvas, Drawable drawable,
			float lDeltaX, float lDeltaY) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float x = mSelectedObj.getMaxX() + lDeltaX;
		float y = mSelectedObj.getMinY() + lDeltaY;
		x = x - (w / 2);
		y = y - (h / 2);
		mRightTopRectF.set(x, y, w + x, h + y);
		drawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
		drawable.draw(canvas);
	}
	
	/**
	 * Same centring as drawRightTopDrawable, but on the (minX, minY) corner.
	 */
	private void drawLeftTopDrawable(Canvas canvas, Drawable drawable,
			float lDeltaX, float lDeltaY) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float x = mSelectedObj.getMinX() + lDeltaX;
		float y = mSelectedObj.getMinY() + lDeltaY;
		x = x - (w / 2);
		y = y - (h / 2);
		mLeftTopRectF.set(x, y, w + x, h + y);
		drawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
		drawable.draw(canvas);
	}
	
	/**
	 * Same centring on the (maxX, maxY) corner.
	 */
	private void drawRightBottomDrawable(Canvas canvas, Drawable drawable,
			float lDeltaX, float lDeltaY) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float x = mSelectedObj.getMaxX() + lDeltaX;
		float y = mSelectedObj.getMaxY() + lDeltaY;
		x = x - (w / 2);
		y = y - (h / 2);
		mRightBottomRectF.set(x, y, w + x, h + y);
		drawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
		drawable.draw(canvas);
	}
	
	/**
	 * Same centring on the (minX, maxY) corner.
	 */
	private void drawLeftBottomDrawable(Canvas canvas, Drawable drawable,
			float lDeltaX, float lDeltaY) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float x = mSelectedObj.getMinX() + lDeltaX;
		float y = mSelectedObj.getMaxY() + lDeltaY;
		x = x - (w / 2);
		y = y - (h / 2);
		mLeftBottomRectF.set(x, y, w + x, h + y);
		drawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
		drawable.draw(canvas);
	}
	
	/**
	 * Uses the same top-left corner as the left-top handle but records into mDeleteRectF.
	 */
	private void drawDeleteDrawable(Canvas canvas, Drawable drawable,
			float lDeltaX, float lDeltaY) {
		int w = drawable.getIntrinsicWidth();
		int h = drawable.getIntrinsicHeight();
		float x = mSelectedObj.getMinX() + lDeltaX;
		float y = mSelectedObj.getMinY() + lDeltaY;
		x = x - (w / 2);
		y = y - (h / 2);
		mDeleteRectF.set(x, y, w + x, h + y);
		drawable.setBounds((int) x, (int) y, (int) (w + x), (int) (h + y));
		drawable.draw(canvas);
	}
  
	protected void draw(Canvas canvas) {
		if (!mHidden && mSelectedObj != null && mSelectedObj.isSelected()) {
			// save/restore keeps the rotation local to the overlay so later drawing on this canvas
			// is unaffected.
			canvas.save();
			// Rotation pivots on the centre of the mark's bounds, matching the inverse transform
			// in getHit.
			float cx = (mSelectedObj.getMaxX() + mSelectedObj.getMinX()) / 2;
			float cy = (mSelectedObj.getMaxY() + mSelectedObj.getMinY()) / 2;
			canvas.translate(cx, cy);
			canvas.rotate(mSelectedObj.getAngle());
			canvas.translate(-cx, -cy);
			if (mSelectedObj.isDrawFocusEnable()) {
				Path path = new Path();
				mOutlinePaint.setColor(Color.WHITE);
			    mOutlinePaint.setStyle(Paint.Style.STROKE);
			    mOutlinePaint.setStrokeWidth(2);
			    mOutlinePaint.setAntiAlias(true);
			    
			    RectF rectf = new RectF(mSelectedObj.getMinX(), mSelectedObj.getMinY(), mSelectedObj.getMaxX(), mSelectedObj.getMaxY());
			    path.addRect(rectf, Path.Direction.CW);
				canvas.drawPath(path, mOutlinePaint);
			}
			
			// Handles are painted only while the view is in MODE_NOTHING, i.e. no gesture is in
			// progress.
			if (mMarkView.getMode() == ImgMarkView.MODE_NOTHING) {
				// Types below 10 get four zoom handles only if zoom is enabled; other types always
				// get the right-top and both bottom handles, and the delete icon takes the
				// left-top slot when enabled.
				if (mSelectedObj.type < 10) {
				
					if (mSelectedObj.isDrawZoomRotateEnable()) {
						// draw [|]
						drawLeftTopDrawable(canvas, mZoomRotateDrawable1, 0, 0);
						drawRightTopDrawable(canvas, mZoomRotateDrawable1, 0, 0);
						
						// draw [|]
						drawLeftBottomDrawable(canvas, mZoomRotateDrawable1, 0, 0);
						drawRightBottomDrawable(canvas, mZoomRotateDrawable1, 0, 0);
					}
				} else {
					
					if (mSelectedObj.isDrawDeleteEnable()) {
						// draw × in the left-top handle's place, whose rect then holds no point
						drawDeleteDrawable(canvas, mDeleteDrawable, 0, 0);
						mLeftTopRectF.setEmpty();
					} else {
						drawLeftTopDrawable(canvas, mZoomRotateDrawable1, 0, 0);
					}
					
					// draw [|]
					drawRightTopDrawable(canvas, mZoomRotateDrawable1, 0, 0);
					
					// draw [|]
					drawLeftBottomDrawable(canvas, mZoomRotateDrawable1, 0, 0);
					drawRightBottomDrawable(canvas, mZoomRotateDrawable1, 0, 0);
				}
			}
			canvas.restore();
		}
	}

	/**
	 * Returns 4 for a zoom handle, 8 for delete, 16 for the mark body and 1 for a miss.
	 * mSelectedObj must be non-null. Zoom handles are tested first; when delete takes the left-top
	 * corner, that corner's zoom rect is empty, so a touch there gives 8.
	 */
	public int getHit(float x, float y) {
		// Stays MODE_NOTHING when the point misses the handles and the body.
		int retval = ImgMarkView.MODE_NOTHING;
		
		// Undoes the mark's rotation. With angle 90 and centre (100,100), a touch at (100,150)
		// maps to (150,100), just right of centre in the mark's own frame.
		Matrix mat = new Matrix();
		float cx = (mSelectedObj.getMaxX() + mSelectedObj.getMinX()) / 2;
		float cy = (mSelectedObj.getMaxY() + mSelectedObj.getMinY()) / 2;
		mat.postTranslate(-cx, -cy);
		mat.postRotate(-mSelectedObj.getAngle());
		mat.postTranslate(cx, cy);
		
		float[] pt = new float[] { x, y };
		mat.mapPoints(pt);
		// Order sets priority: zoom corners, then delete, then the mark body from getRange.
		if (mSelectedObj.isDrawZoomRotateEnable() && mRightTopRectF.contains(pt[0], pt[1]))
			retval = ImgMarkView.MODE_ZOOMROTATE;
		else if (mSelectedObj.isDrawZoomRotateEnable() && mLeftTopRectF.contains(pt[0], pt[1]))
			retval = ImgMarkView.MODE_ZOOMROTATE;
		else if (mSelectedObj.isDrawZoomRotateEnable() && mRightBottomRectF.contains(pt[0], pt[1]))
			retval = ImgMarkView.MODE_ZOOMROTATE;
		else if (mSelectedObj.isDrawZoomRotateEnable() && mLeftBottomRectF.contains(pt[0], pt[1]))
			retval = ImgMarkView.MODE_ZOOMROTATE;
		else if (mSelectedObj.isDrawDeleteEnable() && mDeleteRectF.contains(pt[0], pt[1]))
			retval = ImgMarkView.MODE_DELETE;
		else if (mSelectedObj.getRange().contains(pt[0], pt[1]))
			retval = ImgMarkView.MODE_DRAG;
		return retval;
	}
}
