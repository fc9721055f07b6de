/*
 * Draws a text mark: TextRect wraps the string inside the mark's box, over an optional rounded
 * background, and the canvas is rotated about the box center. The box starts as the given
 * rectangle scaled by sx and sy. Each draw compares the current box with that rectangle to size
 * the text and padding, so resizing the mark through Mark's edit methods also scales the text. The
 * same drawing path serves both the view and export to a bitmap of another size.
 */
package com.zennomex.fashion.view.camera.mark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;

public class Label extends Mark {
	private int bgColor = 0x00000000;
	private int textColor;
	private RectF rectRange;
	private int gravity;
	private float shadowRadius = 0f;
	private float shadowDx = 0f;
	private float shadowDy = 0f;
	private int shadowColor = 0x00ffffff;
	private boolean firstLoad;
	private float textSize;
	private TextRect textRect;
	private Paint mPaint = null;
	private float mPaddingLeft = 2f;
	private float mPaddingTop = 2f;
	private float mPaddingRight = 2f;
	private float mPaddingBottom = 2f;
	private String mText;

	public Label(int layerid, int type, Resources res, String text,
			RectF maxRect, float sx, float sy, float angle, float textSizePx,
			int bgColor, int textColor) {
		super();
		this.layerId = layerid;
		this.type = type;
		this.mText = text;
		// The rectangle is kept by reference and must not be null. drawLabel divides by its width
		// and height to find the current scale.
		this.rectRange = maxRect;
		this.minX = maxRect.left * sx;
		this.minY = maxRect.top * sy;
		this.maxX = maxRect.right * sx;
		this.maxY = maxRect.bottom * sy;
		// width and height are the unscaled rectangle size, as setPos scales them.
		this.width = (int) maxRect.width();
		this.height = (int) maxRect.height();
		this.angle = angle;
		this.scaleX = sx;
		this.scaleY = sy;
		this.centerX = (minX + maxX) / 2;
		this.centerY = (minY + maxY) / 2;

		firstLoad = true;
		this.textSize = textSizePx;
		this.bgColor = bgColor;
		this.textColor = textColor;

		// Fills displayWidth and displayHeight, which setPos and dragPos use as the screen bounds.
		getMetrics(res);
	}

	public Label(int layerid, int type, Resources res, String text,
			RectF maxRect, float sx, float sy, float angle, float textSizePx,
			int bgColor, int textColor, float shadowRadius, float shadowDx,
			float shadowDy, int shadowColor) {
		super();
		this.layerId = layerid;
		this.type = type;
		this.mText = text;
		// Same setup as the first constructor, except that it also stores the shadow parameters.
		this.rectRange = maxRect;
		this.minX = maxRect.left * sx;
		this.minY = maxRect.top * sy;
		this.maxX = maxRect.right * sx;
		this.maxY = maxRect.bottom * sy;
		this.width = (int) maxRect.width();
		this.height = (int) maxRect.height();
		this.angle = angle;
		this.scaleX = sx;
		this.scaleY = sy;
		this.centerX = (minX + maxX) / 2;
		this.centerY = (minY + maxY) / 2;

		firstLoad = true;
		this.textSize = textSizePx;
		this.bgColor = bgColor;
		this.textColor = textColor;
		this.shadowColor = shadowColor;
		this.shadowDx = shadowDx;
		this.shadowDy = shadowDy;
		this.shadowRadius = shadowRadius;
		getMetrics(res);
	}

	public void setShadow(float radius, float Dx, float Dy, int color) {
		shadowColor = color;
		shadowDx = Dx;
		shadowDy = Dy;
		shadowRadius = radius;
	}

	public void setPadding(float left, float right, float top, int bottom) {
		// Padding is in unscaled rectangle units; drawLabel multiplies it by the current x and y
		// scale.
		mPaddingLeft = left;
		mPaddingRight = right;
		mPaddingTop = top;
		mPaddingBottom = bottom;
	}

	@Override
	protected void draw(Canvas canvas) {

		// The text is laid out unrotated in the box and then turned by angle about the box center.
		canvas.save();
		float cx = (maxX + minX) / 2;
		float cy = (maxY + minY) / 2;
		canvas.translate(cx, cy);
		canvas.rotate(angle);
		canvas.translate(-cx, -cy);
		drawLabel(canvas, minX, maxX, minY, maxY);
		canvas.restore();
	}

	@Override
	protected void draw(Canvas canvas, float bmpW, float bmpH, float viewW,
			float viewH) {
		float fx = 1.0f;
		float fy = 1.0f;
		// A zero view size leaves the factors at 1. For example, a 540x540 view exported to
		// 1080x1080 gives 2 on each axis, while the angle stays unchanged.
		if (viewW != 0 && viewH != 0) {
			fx = bmpW / viewW;
			fy = bmpH / viewH;
		}
		float newMinX = minX * fx;
		float newMinY = minY * fy;
		float newMaxX = maxX * fx;
		float newMaxY = maxY * fy;

		canvas.save();
		float cx = (newMaxX + newMinX) / 2;
		float cy = (newMaxY + newMinY) / 2;
		canvas.translate(cx, cy);
		canvas.rotate(angle);
		canvas.translate(-cx, -cy);
		drawLabel(canvas, newMinX, newMaxX, newMinY, newMaxY);
		canvas.restore();
	}

	@Override
	protected void unload() {
	}

	private void drawLabel(Canvas canvas, float minX, float maxX, float minY,
			float maxY) {
		if (!TextUtils.isEmpty(mText)) {

			// Compares the box being drawn with the original rectangle; for example, a 100-wide
			// rect drawn 150 wide gives 1.5. The text size uses the smaller ratio, so the text
			// grows no more than the tighter axis allows.
			float sx = (maxX - minX) / rectRange.width();
			float sy = (maxY - minY) / rectRange.height();
			float sm;
			if (sx < sy) {
				sm = sx;
			} else {
				sm = sy;
			}
			float offX = mPaddingLeft * sx;
			float offY = mPaddingTop * sy;

			float offRight = mPaddingRight * sx;
			float offBottom = mPaddingBottom * sy;
			if (mPaint == null) {
				mPaint = new Paint();
			}
			mPaint.setColor(textColor);
			mPaint.setAntiAlias(true);
			mPaint.setTextSize(textSize * sm);
			float ly = minY + offY;
			float lx = minX + offX;
			TextRect textRect = new TextRect(mPaint);

			float maxwidth = maxX - minX - offX - offRight;
			float maxheight = maxY - minY - offY - offBottom;
			int h = textRect.prepare(mText, (int) maxwidth, (int) maxheight);
			// The wrapped block, h pixels tall, is centered vertically in the inner area.
			float dy = ly + (maxheight - h) / 2;
			int dyint = (int) dy;

			// The background is drawn only when its alpha byte is non-zero, and it spans the text
			// width plus the right padding, not the whole box.
			if ((bgColor & 0xFF000000) != 0) {
				Paint p = new Paint();
				p.setColor(bgColor);
				p.setStyle(Paint.Style.FILL);
				p.setAntiAlias(true);

				RectF r = new RectF(lx, dyint, lx + textRect.getTextWidth() + offRight,
						dyint + h + offBottom);
				canvas.drawRoundRect(r, 2, 2, p);

			}
			textRect.draw(canvas, (int) lx, dyint);

		}
	}

}
