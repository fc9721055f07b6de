/*
 * Holds the geometry and edit state of a mark. The geometry is an axis-aligned box in view
 * coordinates, its center, its scale relative to the unscaled width and height, and an angle that
 * the draw methods apply about the center. ImgMarkView calls dragPos, adjustAspectRatio and
 * adjustZoomRotate from touch input, and containsPoint to find what was touched. mEditMode is a
 * bit set of ImgMarkView's mode constants and decides which of those edits the view applies.
 * setPos and dragPos reject a box that would lie wholly outside the display size found by
 * getMetrics.
 */
package com.zennomex.fashion.view.camera.mark;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.util.DisplayMetrics;

public abstract class Mark {

	protected static final float SCREEN_MARGIN = 0;
	protected int layerId;
	protected float centerX;
	protected float centerY;
	protected float scaleX;
	protected float scaleY;
	protected float angle;
	protected float minX;
	protected float maxX;
	protected float minY;
	protected float maxY;
	protected int width;
	protected int height;
	protected int type; // 素材类型，如：文字、图片
	protected int displayWidth;
	protected int displayHeight;
	protected boolean bSelected = false;
	/**
	 * Half-size used when a resize collapses an axis: that axis resets to 10 pixels centered on
	 * the center point.
	 */
	protected final float minxy = 5;
	protected abstract void draw(Canvas canvas);

	protected abstract void draw(Canvas canvas, float bmpW, float bmpH,
			float viewW, float viewH);

	protected void unload() {
		tag = null;
	}

	protected Object tag = null;
	/**
	 * 31 sets all five mode bits; disableEditMode, enableEditMode and marksEditMode switch it to
	 * 0, 31 or 23.
	 */
	protected int mEditMode = 31;
	protected boolean mEnableFocusDraw = true;

	public Mark() {
		scaleX = 1;
		scaleY = 1;
		angle = 0;
	}

	/**
	 * 获取当前mark的tag
	 * 
	 * @return 返回tag 对象
	 */
	public Object getTag() {
		return tag;
	}

	/**
	 * 设置tag对象
	 * 
	 * @param obj
	 */
	public void setTag(Object obj) {
		tag = obj;
	}

	/**
	 * 禁用各种模式
	 */
	public void disableEditMode() {
		mEditMode = 0;
	}

	/**
	 * 启用各种模式
	 */
	public void enableEditMode() {
		mEditMode = 31;
	}

	/**
	 * 开启缩放旋转、比例调节、拖动移动
	 */
	public void marksEditMode() {
		mEditMode = 23;
	}

	/**
	 * 开启选择聚焦绘制
	 */
	public void enableSelectFocus() {
		mEnableFocusDraw = true;
	}

	/**
	 * 关闭选择聚焦绘制
	 */
	public void disableSelectFocus() {
		mEnableFocusDraw = false;
	}

	/**
	 * 缩放旋转（两点调节）是否调节绘制
	 * 
	 * @return true:启用绘制， false：禁用绘制
	 */
	public boolean isDrawZoomRotateEnable() {
		return (mEditMode & ImgMarkView.MODE_ZOOMROTATE) == ImgMarkView.MODE_ZOOMROTATE;
	}

	/**
	 * 四点调节是否可以绘制
	 * 
	 * @return true:启用绘制， false：禁用绘制
	 */
	public boolean isDrawAspectRatioEnable() {
		return (mEditMode & ImgMarkView.MODE_ASPECTRATIO) == ImgMarkView.MODE_ASPECTRATIO;
	}

	/**
	 * 删除按钮是否绘制
	 * 
	 * @return true:启用绘制， false：禁用绘制
	 */
	public boolean isDrawDeleteEnable() {
		return (mEditMode & ImgMarkView.MODE_DELETE) == ImgMarkView.MODE_DELETE;
	}

	/**
	 * 是否可以拖动
	 * 
	 * @return true:启用拖动， false：禁用拖动
	 */
	public boolean isDragEnable() {
		return (mEditMode & ImgMarkView.MODE_DRAG) == ImgMarkView.MODE_DRAG;
	}

	/**
	 * 是否可以绘制聚焦状态
	 * 
	 * @return true:启用绘制， false：禁用绘制
	 */
	public boolean isDrawFocusEnable() {
		return mEnableFocusDraw;
	}

	public RectF getRange() {
		return new RectF(minX, minY, maxX, maxY);
	}

	protected void getMetrics(Resources res) {
		// Orients the display size to the current configuration; for example, a 1080x1920 display
		// in landscape gives displayWidth 1920 and displayHeight 1080.
		DisplayMetrics dm = res.getDisplayMetrics();
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			displayWidth = Math.max(dm.widthPixels, dm.heightPixels);
		} else {
			// 竖屏
			displayWidth = Math.min(dm.widthPixels, dm.heightPixels);
		}
		if (res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// 横屏
			displayHeight = Math.min(dm.widthPixels, dm.heightPixels);
		} else {
			// 竖屏
			displayHeight = Math.max(dm.widthPixels, dm.heightPixels);
		}

	}

	protected boolean setPos(float cx, float cy, float sx, float sy, float angle) {
		// width / 2 is integer division before scaling, so width 101 with sx 2 gives a half-width
		// of 100. The method returns false and changes nothing when either half-size is 10 or
		// less, or when the box lies wholly past an edge of the display.
		float ww2 = width / 2 * sx;
		float hh2 = height / 2 * sy;

		if (ww2 <= 10 || hh2 <= 10)
			return false;

		float lfx = cx - ww2;
		float topy = cy - hh2;
		float rilx = cx + ww2;
		float botty = cy + hh2;
		if (lfx > (displayWidth - SCREEN_MARGIN)
				|| rilx < SCREEN_MARGIN
				|| topy > (displayHeight - SCREEN_MARGIN)
				|| botty < SCREEN_MARGIN) {
			return false;
		}

		centerX = cx;
		centerY = cy;
		scaleX = sx;
		scaleY = sy;
		this.angle = angle;
		minX = lfx;
		minY = topy;
		maxX = rilx;
		maxY = botty;

		return true;
	}

	public void dragPos(float dx, float dy) {
		float min_RX = minX + dx;
		float min_RY = minY + dy;
		float max_RX = maxX + dx;
		float max_RY = maxY + dy;
		// The bounds and centre move only if the shifted box still overlaps the display.
		if (min_RX > (displayWidth - SCREEN_MARGIN)
				|| max_RX < SCREEN_MARGIN
				|| min_RY > (displayHeight - SCREEN_MARGIN)
				|| max_RY < SCREEN_MARGIN) {

		} else {
			centerX += dx;
			centerY += dy;
			minX = min_RX;
			minY = min_RY;
			maxX = max_RX;
			maxY = max_RY;
		}

	}

	public void adjustAspectRatio(float dx, float dy) {
		// Moves the top edge down and the bottom edge up by dy; the x bounds are untouched. An
		// axis that has crossed resets to 10 pixels about the center, and both scales are then
		// recomputed from the box.
		minY += dy;
		maxY -= dy;

		if (minX >= maxX) {
			minX = centerX - minxy;
			maxX = centerX + minxy;
		}
		if (minY >= maxY) {
			minY = centerY - minxy;
			maxY = centerY + minxy;
		}

		scaleX = (maxX - minX) / width;
		scaleY = (maxY - minY) / height;
	}
	
	private float distance(float x0, float y0, float x1, float y1) {
		return (float) Math.sqrt((x1 - x0) * (x1 - x0) + (y1 - y0) * (y1 - y0));
	}
	
	public void adjustAspectRatio(float oldMidX, float oldMidY, float nowMidX,
			float nowMidY) {
		// Grows the box vertically by how much farther the finger now is from the center; for
		// example, moving from 40 to 55 pixels away adds 15 at the top and 15 at the bottom. Only
		// the height changes, and the scales follow from the new box.
		float dis0 = distance(oldMidX, oldMidY, centerX, centerY);
		float dis1 = distance(nowMidX, nowMidY, centerX, centerY);
		float off = dis1 - dis0;
		
		minY -= off;
		maxY += off;
		if (maxX - minX < 10) {
			minX = centerX - minxy;
			maxX = centerX + minxy;
		}
		if (maxY - minY < 10) {
			minY = centerY - minxy;
			maxY = centerY + minxy;
		}

		scaleX = (maxX - minX) / width;
		scaleY = (maxY - minY) / height;
	}
	

	private void mapXY(float[] point) {
		Matrix matrix = new Matrix();
		matrix.postTranslate(-centerX, -centerY);
		matrix.postRotate(-getAngle());
		matrix.postTranslate(centerX, centerY);
		matrix.mapPoints(point);

	}

	public void adjustZoomRotate(float oldMidX, float oldMidY, float nowMidX,
			float nowMidY) {
		float dis0 = distance(oldMidX, oldMidY, centerX, centerY);
		float dis1 = distance(nowMidX, nowMidY, centerX, centerY);
		// The cross product divided by both distances is the sine of the turn between the old and
		// new finger directions around the center. asin keeps each step within plus or minus 90
		// degrees, and the angle is reduced by that amount.
		float cross = (nowMidX - centerX) * (oldMidY - centerY)
				- (nowMidY - centerY) * (oldMidX - centerX);
		float sina = cross / (dis0 * dis1);
		float dis2 = distance((float) width / 2, (float) height / 2, centerX,
				centerY);
		// The scale follows the ratio of the finger distances from the center. For example, 50 to
		// 100 doubles it.
		// setPos keeps scale and angle unchanged when it rejects the new box.
		float sx = dis1 / dis0;
		float sy = dis1 / dis0;
		setPos(centerX, centerY, scaleX * sx, scaleY * sy,
				angle - (float) (Math.asin(sina) * 180.0 / (float) Math.PI));
	}

	public boolean containsPoint(float x, float y) {
		// Rotating the point by minus angle about the center lets it be tested against the
		// unrotated box, matching the rotation the draw methods apply.
		Matrix matrix = new Matrix();
		matrix.postTranslate(-centerX, -centerY);
		matrix.postRotate(-getAngle());
		matrix.postTranslate(centerX, centerY);
		float[] point = {
				x,
				y
		};
		matrix.mapPoints(point);
		return getRange().contains(point[0], point[1]);
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public float getCenterX() {
		return centerX;
	}

	public float getCenterY() {
		return centerY;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public float getAngle() {
		return angle;
	}

	public float getMinX() {
		return minX;
	}

	public float getMaxX() {
		return maxX;
	}

	public float getMinY() {
		return minY;
	}

	public float getMaxY() {
		return maxY;
	}

	public int getLayerId() {
		return layerId;
	}

	public int getType() {
		return type;
	}

	/**
	 * 设置MarkView的素材类型 ，如： 首饰、文字等
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	public void setSelected(boolean bSel) {
		this.bSelected = bSel;
	}

	public boolean isSelected() {
		return this.bSelected;
	}
}
