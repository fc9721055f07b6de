/*
 * Draws a bitmap clipped to a rounded rectangle. onBoundsChange copies the bounds into rect and
 * applies the shared ShaderMatrix.centerCrop matrix so the bitmap covers them, then draw fills
 * rect through the bitmap shader.
 */
package com.zennomex.fashion.view.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * 把位图画成圆角矩形，固有尺寸即位图的像素尺寸，圆角半径为短边的 1/8。
 */
public class RoundRectImageDrawable extends Drawable {

	private final Bitmap bitmap;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public RoundRectImageDrawable(Bitmap bitmap) {
		this.bitmap = bitmap;
		// There is no null handling; the shader, matrix and intrinsic sizes all read the bitmap.
		paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		rect.set(bounds);
		paint.getShader().setLocalMatrix(CircleImageDrawable.ShaderMatrix.centerCrop(bitmap, bounds));
	}

	@Override
	public void draw(Canvas canvas) {
		// The radius comes from the bounds, not the bitmap: 160x120 bounds give 120/8 = 15 px
		// corners.
		float radius = Math.min(rect.width(), rect.height()) / 8f;
		canvas.drawRoundRect(rect, radius, radius, paint);
	}

	@Override
	public int getIntrinsicWidth() {
		return bitmap.getWidth();
	}

	@Override
	public int getIntrinsicHeight() {
		return bitmap.getHeight();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
		// Alpha and color filter live on the paint; invalidateSelf redraws with them.
		invalidateSelf();
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
		invalidateSelf();
	}

	@Override
	public int getOpacity() {
		// Reported as translucent because the rounded corners leave transparent pixels.
		return PixelFormat.TRANSLUCENT;
	}
}
