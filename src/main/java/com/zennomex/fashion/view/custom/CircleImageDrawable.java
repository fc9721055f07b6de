/*
 * Draws a bitmap as a circle. The shader is built once from the bitmap, onBoundsChange recomputes
 * its matrix so the bitmap center-crops the bounds, and draw fills the largest centered circle
 * with it. ShaderMatrix is also used by RoundRectImageDrawable.
 */
package com.zennomex.fashion.view.custom;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;

/**
 * 把位图画成圆形（居中裁剪填满边界内最大的圆）。
 */
public class CircleImageDrawable extends BitmapDrawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
		// With a null bitmap no shader is set, and both draw and onBoundsChange skip it.
		if (bitmap != null) {
			paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
		}
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
		Bitmap b = getBitmap();
		if (b != null) {
			paint.getShader().setLocalMatrix(ShaderMatrix.centerCrop(b, bounds));
		}
	}

	@Override
	public void draw(Canvas canvas) {
		if (getBitmap() != null) {
			Rect r = getBounds();
			// The radius is half the shorter side, so non-square bounds show a centered circle
			// with empty space along the longer axis.
			canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), Math.min(r.width(), r.height()) / 2f, paint);
		}
	}

	@Override
	public void setAlpha(int alpha) {
		super.setAlpha(alpha);
		paint.setAlpha(alpha);
	}

	/** 位图按比例放大到盖满边界并居中 */
	static class ShaderMatrix {
		static Matrix centerCrop(Bitmap b, Rect r) {
			// Example: a 200x100 bitmap in 100x100 bounds at (0,0) gives s = max(0.5, 1) = 1. The
			// scaled width is 200, so it shifts by (100-200)/2 = -50 and shows the central
			// 100x100.
			float s = Math.max(r.width() / (float) b.getWidth(), r.height() / (float) b.getHeight());
			Matrix m = new Matrix();
			m.setScale(s, s);
			m.postTranslate(r.left + (r.width() - b.getWidth() * s) / 2f, r.top + (r.height() - b.getHeight() * s) / 2f);
			return m;
		}
	}
}
