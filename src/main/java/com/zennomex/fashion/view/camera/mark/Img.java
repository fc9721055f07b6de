/*
 * A Mark that paints a Drawable, taken from a resource id, an asset name or a given Drawable,
 * inside the mark's box and rotated by its angle about the box centre, with an optional text label
 * fitted into that box. Each constructor sets layer, type and metrics, then loads the drawable.
 * getImgRange reads the intrinsic size and places the mark through setPos, using the caller's
 * centre and scale only on the first successful load; later loads keep the current placement. draw
 * paints either in view coordinates or mapped onto a bitmap of another size, and both paths end
 * with drawLabel inside the same save and restore.
 */
package com.zennomex.fashion.view.camera.mark;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.zennomex.fashion.util.FileManager;

import java.io.IOException;
import java.io.InputStream;

public class Img extends Mark {

	private Drawable drawable;
	private int resId;
	private String imgName;

	private float mPaddingLeft;
	private float mPaddingBottom;
	private float mPaddingRight;
	private float mPaddingTop;

	private int mShadowColor;
	private float mShadowDx;
	private float mShadowDy;
	private float mShadowRadius;

	private float mTextSize;
	private String mLabel;
	private int mTextColor;
	/**
	 * True until a drawable first reaches getImgRange; a failed load leaves it true, so the next
	 * load still uses its own position arguments.
	 */
	private boolean firstLoad;
	/**
	 * Created on the first labelled draw and reused afterwards; its colour, size and shadow are
	 * set again on every draw.
	 */
	private Paint mTextPaint;

	public Img(int layerid, int type, int resId, Resources res, float cx,
			float cy, float sx, float sy, float angle) {
		super();
		this.layerId = layerid;
		this.type = type;
		this.resId = resId;
		this.firstLoad = true;
		getMetrics(res);
		loadFromResource(res, cx, cy, sx, sy, angle);
	}

	public Img(int layerid, int type, String url, Resources res, float cx,
			float cy, float sx, float sy, float angle) {
		super();
		this.layerId = layerid;
		this.type = type;
		this.imgName = url;
		this.firstLoad = true;
		getMetrics(res);
		loadFromAssets(imgName, cx, cy, sx, sy, angle);
	}

	public Img(int layerid, int type, Drawable drawable, Resources res,
			float cx, float cy, float sx, float sy, float angle) {
		super();
		this.layerId = layerid;
		this.type = type;
		this.firstLoad = true;
		getMetrics(res);
		this.drawable = drawable;
		getImgRange(this.drawable, cx, cy, sx, sy, angle);
	}

	public void loadFromAssets(String name, float cx, float cy, float sx,
			float sy, float angle) {
		InputStream is = FileManager.openAssetsInput(name);
		// If the asset can't be opened nothing changes, so a new mark keeps a null drawable and
		// isValid returns false. A failure while closing is ignored because the drawable has
		// already been decoded.
		if (is != null) {
			this.drawable = Drawable.createFromStream(is, null);
			try {
				is.close();
			} catch (IOException e) {
			}
			getImgRange(this.drawable, cx, cy, sx, sy, angle);
		}
	}

	public void loadFromUrl(Drawable draw, float cx, float cy, float sx,
			float sy, float angle) {
		this.drawable = draw;
		getImgRange(this.drawable, cx, cy, sx, sy, angle);
	}

	public void loadFromResource(Resources res, float cx, float cy, float sx,
			float sy, float angle) {
		this.drawable = res.getDrawable(this.resId);
		getImgRange(this.drawable, cx, cy, sx, sy, angle);
	}

	public boolean isValid() {
		return (this.drawable != null);
	}

	private void getImgRange(Drawable drawable, float centerx, float centery,
			float scalex, float scaley, float angle) {
		if (drawable != null) {
			this.width = drawable.getIntrinsicWidth();
			this.height = drawable.getIntrinsicHeight();
			float cx, cy, sx, sy;
			if (this.firstLoad) {
				cx = centerx;
				cy = centery;
				sx = scalex;
				sy = scaley;
				firstLoad = false;
			} else {
				cx = this.centerX;
				cy = this.centerY;
				sx = this.scaleX;
				sy = this.scaleY;
				angle = this.angle;
				// Reloads keep the present centre, scale and angle and ignore the arguments, but
				// pull the centre back to the edge when the box lies fully off screen: a box with
				// maxX below 0 is recentred at x 0, and one starting past displayWidth is
				// recentred at displayWidth.
				if (maxX < 0) {
					cx = 0;
				} else if (minX > displayWidth - 0.0f) {
					cx = displayWidth - 0.0f;
				}
				if (maxY < 0) {
					cy = 0;
				} else if (minY > displayHeight - 0.0f) {
					cy = displayHeight - 0.0f;
				}
			}
			this.setPos(cx, cy, sx, sy, angle);

		}
	}

	@Override
	public void unload() {
		super.unload();
		drawable = null;
	}

	@Override
	public void draw(Canvas canvas) {
		// drawable must be non-null here (see isValid), since setBounds is called on it directly.
		// Rotation is about the box centre: translate there, rotate by angle degrees, then
		// translate back.
		canvas.save();
		float dx = (this.maxX + this.minX) / 2.0f;
		float dy = (this.maxY + this.minY) / 2.0f;
		this.drawable.setBounds((int) this.minX, (int) this.minY,
				(int) this.maxX, (int) this.maxY);
		canvas.translate(dx, dy);
		canvas.rotate(this.angle);
		canvas.translate(-dx, -dy);
		this.drawable.draw(canvas);
		drawLabel(canvas, this.minX, this.maxX, this.minY, this.maxY);
		canvas.restore();
	}

	@Override
	public void draw(Canvas canvas, float bmpW, float bmpH, float viewW,
			float viewH) {
		float rx = 1.0f;
		float ry = 1.0f;
		// With a 1920 by 2560 bitmap and a 960 by 1280 view, rx and ry are 2, and a box from 100
		// to 300 in x becomes 200 to 600; a zero view size keeps a 1 to 1 mapping.
		if ((viewW != 0.0f) && (viewH != 0.0f)) {
			rx = bmpW / viewW;
			ry = bmpH / viewH;
		}
		float maxX = this.maxX * rx;
		float minX = this.minX * rx;
		float maxY = this.maxY * ry;
		float minY = this.minY * ry;

		canvas.save();
		float dx = (maxX + minX) / 2.0f;
		float dy = (maxY + minY) / 2.0f;

		this.drawable.setBounds((int) minX, (int) minY, (int) maxX, (int) maxY);
		canvas.translate(dx, dy);
		canvas.rotate(this.angle);
		canvas.translate(-dx, -dy);
		this.drawable.draw(canvas);

		// Drawn before restore so the label turns with the image.
		drawLabel(canvas, minX, maxX, minY, maxY);
		canvas.restore();
	}

	public void addLabel(String text, float textsize, int textcolor,
			float paddingleft, float paddingtop, float paddingright,
			float paddingbottom, float shadowradius, float shadowdx,
			float shadowdy, int shadowcolor) {

		// Only stores the style; nothing is measured until drawLabel runs, and empty or null text
		// turns the label off.
		mLabel = text;

		mTextSize = textsize;
		mTextColor = textcolor;

		mPaddingLeft = paddingleft;

		mPaddingRight = paddingright;
		mPaddingTop = paddingtop;
		mPaddingBottom = paddingbottom;

		mShadowColor = shadowcolor;
		mShadowDx = shadowdx;
		mShadowDy = shadowdy;
		mShadowRadius = shadowradius;
	}

	private void drawLabel(Canvas canvas, float minx, float maxx, float miny,
			float maxy) {
		if (!TextUtils.isEmpty(mLabel)) {
			// sx and sy compare the drawn box with the intrinsic size, so padding scales per axis
			// and text size scales by the smaller factor: a 200 by 100 image drawn at 400 by 150
			// gives sx 2 and sy 1.5, and a text size of 20 becomes 30.
			float sx = (maxx - minx) / width;
			float sy = (maxy - miny) / height;
			float f = sx < sy ? sx : sy;
			float pl = mPaddingLeft * sx;
			float pt = mPaddingTop * sy;
			float pr = mPaddingRight * sx;
			float pb = mPaddingBottom * sy;
			if (mTextPaint == null) {
				mTextPaint = new Paint();
			}
			mTextPaint.setColor(mTextColor);
			mTextPaint.setAntiAlias(true);
			mTextPaint.setTextSize(mTextSize * f);
			mTextPaint.setShadowLayer(mShadowRadius, mShadowDx, mShadowDy, mShadowColor);
			float y = miny + pt;
			float x = minx + pl;
			TextRect textRect = new TextRect(mTextPaint);
			float maxwidth = maxx - minx - pl - pr;
			float maxheight = maxy - miny - pt - pb;
			int h = textRect.prepare(mLabel, (int) maxwidth, (int) maxheight);
			// Centres the height returned by prepare in the space left between the top and bottom
			// padding.
			float yy = y + (maxheight - h) / 2.0f;
			int yyy = (int) yy;
			textRect.draw(canvas, (int) x, yyy);
		}
	}
}
