/*
 * Keeps a list of movable marks over a camera preview, and lets the user select, drag, resize,
 * rotate and delete them by touch. addImg adds image marks and addLabel adds text marks. mMarks is
 * the draw order, with the last entry on top, and only marks whose layerId equals mCurrentId are
 * drawn or hit. onTouchEvent switches on mMode: a press in MODE_NOTHING either asks MarkFocusView
 * for a handle under the finger or picks the mark there, and later samples apply that mode until
 * the finger lifts. getViewBitmap draws one layer's marks over a decoded photo.
 */
package com.zennomex.fashion.view.camera.mark;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Iterator;

public class ImgMarkView extends ImageView {
	/**
	 * Each mode is a single bit, so Mark.mEditMode can hold several at once; 31 sets all five, and
	 * 23 sets all but MODE_DELETE.
	 */
	public static final int MODE_NOTHING = 1;
	public static final int MODE_ASPECTRATIO = 2; // 比例调节模式(四个点模式)
	public static final int MODE_ZOOMROTATE = 4; // 缩放 + 旋转(两个点模式)
	public static final int MODE_DELETE = 8; // 删除模式(单个点)
	public static final int MODE_DRAG = 16; // 拖拽模式

	/**
	 * These mirror MotionEvent: the low 8 bits of an action hold its code, and 6 means a secondary
	 * pointer went up.
	 */
	private static int ACTION_POINTER_UP = 0x6;
	private static int ACTION_POINTER_INDEX_SHIFT = 8;

	private int mCurrentId; // 当前的id
	private Context mctx;
	private MarkFocusView mFocusView;

	private int mMode = MODE_NOTHING;
	private String TAG = "ImgMarkView";

	private ArrayList<Mark> mMarks = new ArrayList<Mark>();
	private float xCur;
	private float yCur;

	private int mPreviewWidth = 0;
	private int mPreviewHeight = 0;

	/**
	 * A drag step is applied only while the finger is more than this many pixels inside every edge
	 * of the view.
	 */
	private float dragMargin = 10; // 拖拽margin

	// ---------------------------------------------------------------------------------------------------------------

	// ---------------------------- 触摸变量----------------------------
	float xVal;
	float yVal;
	float pVal;
	boolean isDown = false;
	float xValPre;
	float yValPre;
	float pValPre;

	// ----------------------------------------------------------------

	Mark selectedObject = null;

	// 素材 - 点击监听
	public interface MarkClickListener {
		public void onMarkClick(Mark mark);

		public void onDelete(int type);
	}

	private MarkClickListener mClickListener = null;

	public ImgMarkView(Context context) {
		super(context);
		mctx = context;
		init(context);
	}

	public ImgMarkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mctx = context;
		init(context);
	}

	public ImgMarkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mctx = context;
		init(context);
	}

	// 外部可使用此接口添加底板
	public Mark addImg(Drawable drawable, int layerid, int type, float cx,
			float cy, float sx, float sy, float angle) {
		// Returns null if the Img is not valid. Otherwise any existing marks with the same layer
		// and type are unloaded and removed first, so this call replaces them rather than adding
		// beside them.
		Resources res = mctx.getResources();
		Img img = new Img(layerid, type, drawable, res, cx, cy, sx, sy, angle);
		if (img == null || !img.isValid()) {
			img = null;
		} else {
			// 如果有同id，同类型的Mark已经存在，则先释放掉之前的
			if (hasImage(layerid, type)) {
				released(layerid, type);
			}
			mMarks.add(img);
		}
		return img;
	}

	// 外部可使用此接口添加底板
	public Mark addImg(int layerId, int type, String path, float cx, float cy,
			float sx, float sy, float angle) {
		// Unlike the drawable variant, this does not remove an existing mark with the same layer
		// and type, so both stay in mMarks.
		Resources res = mctx.getResources();
		Img img = new Img(layerId, type, path, res, cx, cy, sx, sy, angle);
		if (img == null || !img.isValid()) {
			img = null;
		} else {
			mMarks.add(img);
		}
		return img;
	}

	/**
	 * 外部可使用此接口添加文字标签
	 * 
	 * @param layerId
	 *            - 图层id
	 * @param type
	 *            - 类型：文字或图片
	 * @param text
	 *            - 文字内容
	 * @param rect
	 *            - 文字水印的范围
	 * @param textSizePx
	 *            - 文字大小(像素单位)
	 * @param bgColor
	 *            - 背景色
	 * @param textColor
	 *            - 文字颜色
	 * @param sx
	 *            - 横向缩放
	 * @param sy
	 *            - 纵向缩放
	 * @param angle
	 *            - 旋转角度
	 * @return Label - 返回文字标签对象
	 */
	public Mark addLabel(int layerId, int type, String text, RectF rect,
			float textSizePx, int bgColor, int textColor,
			float sx, float sy, float angle) {
		// Label keeps rect by reference and measures its scale against it, so the caller should
		// not change rect afterwards.
		Resources res = mctx.getResources();
		Label label = new Label(layerId, type, res, text, rect, sx, sy,
				angle, textSizePx, bgColor, textColor);
		if (label != null) {
			mMarks.add(label);
		} else {
			label = null;
		}
		return label;
	}

	/**
	 * Does not invalidate, so the new layer shows on the next redraw.
	 */
	public void setCurrentID(int layerId) {
		mCurrentId = layerId;
	}

	private void init(Context context) {
		mFocusView = new MarkFocusView(this);
		setBackgroundColor(0x00000000);
	}

	public void setAspectRatio(int previewWidth, int previewHeight) {
		this.mPreviewWidth = previewWidth;
		this.mPreviewHeight = previewHeight;
		requestLayout();
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The side is the larger preview dimension, e.g. 480x640 gives 640. Without a preview size
		// the view keeps the size its layout gives it.
		int w = 0;
		if (mPreviewWidth < mPreviewHeight)
			w = mPreviewHeight;
		else
			w = mPreviewWidth;
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (w > 0)
			setMeasuredDimension(w, w);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// If no mark belongs to the current layer, the focus view's selection is cleared so no
		// frame is left over a hidden mark. The focus view draws last, above every mark.
		if (mMarks != null) {
			boolean isSelected = false;
			for (Mark mark : mMarks) {
				if (mark.layerId == mCurrentId) {
					mark.draw(canvas);
					isSelected = true;
				}
			}
			if (!isSelected && mFocusView != null) {
				mFocusView.setSelectedObj(null);
			}
			if (mFocusView != null && mFocusView.getSelectedObj() != null) {
				mFocusView.draw(canvas);
			}
		}

	}

	private Mark getDraggableObjectAtPoint(float px, float py) {
		Mark mark = null;
		int len = mMarks.size();
		// Scans from the end so the topmost (last drawn) mark wins when marks overlap. Only marks
		// of the drawn layer can be hit.
		for (int i = len - 1; i >= 0; i--) {
			mark = mMarks.get(i);
			if (mark.layerId == mCurrentId && mark.containsPoint(px, py)) {
				return mark;
			}
		}
		return null;
	}

	/**
	 * Moving the mark to the end of the list makes it draw on top and win later hit tests.
	 */
	private void upObject(Mark obj, float px, float py) {
		xCur = px;
		yCur = py;
		if (obj != null) {
			mMarks.remove(obj);
			mMarks.add(obj);
		}
		invalidate();
	}

	public Bitmap getViewBitmap(String strFilePath, int layerId, int width,
			int height, int layWidth, int layHeight) {
		Bitmap bmp = null;

		// Returns null when either side is under 150, when there are no marks at all (of any
		// layer), when the photo cannot be decoded, or when bitmap creation throws
		// IllegalArgumentException.
		if (width < 150 || height < 150 || (getMarkSize() < 1))
			return bmp;
		try {
			bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bmp);
			Options opts = new Options();
			opts.inPreferredConfig = Config.ARGB_8888;
			opts.inJustDecodeBounds = false;
			Bitmap tmp = BitmapFactory.decodeFile(strFilePath, opts);
			// A photo that cannot be read gives no picture.
			if (tmp == null) {
				bmp.recycle();
				return null;
			}
			// The photo is drawn at its own size from the top-left corner and is not scaled to
			// width by height.
			canvas.drawBitmap(tmp, 0.0F, 0.0F, null);
			tmp.recycle();
			Iterator<Mark> markIterator = this.mMarks.iterator();
			while (markIterator.hasNext()) {
				Mark mark = markIterator.next();
				if (mark.layerId == layerId) {
					// Marks hold view coordinates, and this draw scales them by width/layWidth and
					// height/layHeight; for example, a 1080-wide bitmap from a 540-wide layout
					// doubles every x.
					mark.draw(canvas, width, height, layWidth, layHeight);
				}
			}
		} catch (OutOfMemoryError err) {
			// 内存不足时以一半尺寸重试
			if (bmp != null) {
				bmp.recycle();
			}
			// Each retry halves both sides, so 1600x1200 becomes 800x600, then 400x300, and so on.
			// Once a side drops below 150, the size check returns null and the recursion ends.
			return getViewBitmap(strFilePath, layerId, width / 2, height / 2,
					layWidth, layHeight);
		} catch (IllegalArgumentException err) {
			bmp = null;
		}
		return bmp;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean handleBatch = false;
		final int action = event.getAction();
		// handleBatch is false, so every pass runs: passes 0 to history size minus one read the
		// historical samples, and the last pass reads the current sample.
		int loopCount = event.getHistorySize() / (handleBatch ? 1 : 1);
		for (int n = 0; n <= loopCount; n++) {
			final boolean isBatch = n < loopCount;
			if (!handleBatch || n == 1) {
				xVal = isBatch ? event.getHistoricalX(n) : event.getX();
				yVal = isBatch ? event.getHistoricalY(n) : event.getY();
				pVal = isBatch ? event.getHistoricalPressure(n) : event
						.getPressure();
				// isDown is false on the last finger up, on any secondary finger up and on cancel;
				// the end of the loop then resets mMode to MODE_NOTHING.
				isDown = (action != MotionEvent.ACTION_UP)
						&& ((action & ((1 << ACTION_POINTER_INDEX_SHIFT) - 1)) != ACTION_POINTER_UP)
						&& (action != MotionEvent.ACTION_CANCEL);

				switch (mMode) {
				case MODE_DRAG:
					// A step moves the mark by the change since the previous sample. If the
					// current point lies within dragMargin of an edge, the step is dropped, not
					// clamped.
					if (selectedObject != null && selectedObject.isDragEnable()) {
						if (xVal > dragMargin
								&& xVal < getWidth() - dragMargin
								&& yVal > dragMargin
								&& yVal < getHeight() - dragMargin) {
							selectedObject.dragPos(xVal - xValPre, yVal
									- yValPre);
						}

					}
					// This also fires for a plain tap, because the press already switched to
					// MODE_DRAG before the up event arrives.
					if (action == MotionEvent.ACTION_UP && mClickListener != null && selectedObject != null) {
						mClickListener.onMarkClick(selectedObject);
					}
					invalidate();
					break;
				case MODE_ASPECTRATIO:
					if (selectedObject != null
							&& selectedObject.isDrawAspectRatioEnable()) {
						selectedObject.adjustAspectRatio(xValPre, yValPre,
								xVal, yVal);
					}
					invalidate();
					break;
				case MODE_ZOOMROTATE:
					if (selectedObject != null
							&& selectedObject.isDrawZoomRotateEnable()) {
						selectedObject.adjustZoomRotate(xValPre, yValPre, xVal,
								yVal);
					}
					invalidate();
					break;
				case MODE_DELETE:

					if (action == MotionEvent.ACTION_UP) {
						if (selectedObject != null
								&& selectedObject.isDrawDeleteEnable()) {

							// After removal the listener gets the type and the mark is unloaded.
							// The first entry left in mMarks (the bottom-most, whatever its layer)
							// then becomes the selection.
							mMarks.remove(selectedObject);
							if(mClickListener != null){
								mClickListener.onDelete(selectedObject.type);
							}
							selectedObject.unload();
							selectedObject = null;
							mFocusView.setSelectedObj(null);
							if (mMarks.size() > 0) {
								selectedObject = mMarks.get(0);
								selectedObject.setSelected(true);
								mFocusView.setSelectedObj(selectedObject);
							}
						}
						isDown = false;
						mMode = MODE_NOTHING;
						invalidate();
					}
					break;
				case MODE_NOTHING:
					// On a press, an already selected mark first gets a handle test through
					// mFocusView.getHit, whose result becomes the mode. Only when that gives
					// MODE_NOTHING is the topmost mark under the finger chosen and MODE_DRAG
					// entered; a press on empty space clears the selection.
					if (isDown) {
						xValPre = xVal;
						yValPre = yVal;
						if (selectedObject != null
								&& selectedObject.isSelected())
							mMode = mFocusView.getHit(xVal, yVal);
						if (mMode == MODE_NOTHING) {
							Mark obj = getDraggableObjectAtPoint(xVal, yVal);

							if (obj != selectedObject
									&& selectedObject != null) {
								selectedObject.setSelected(false);
							}
							if (obj != null) {
								mMode = MODE_DRAG;
								upObject(obj, xVal, yVal);
								selectedObject = obj;
								selectedObject.setSelected(true);
								mFocusView.setSelectedObj(selectedObject);
							} else {
								selectedObject = null;
								invalidate();
							}
						}
					}
					break;
				default:
					break;
				}

				xValPre = xVal;
				// Runs after every mode, so the next sample's movement is measured from this
				// point.
				yValPre = yVal;
				if (!isDown) {
					mMode = MODE_NOTHING;
				}
			}
		}
		return true;
	}

	public int getMode() {
		return mMode;
	}

	public int getMarkSize() {
		return this.mMarks.size();
	}

	public void setCurrentSelectedTrue() {
		// Selects the last mark, which is the top of the draw order, deselects the rest, and gives
		// it to the focus view; an empty list changes nothing.
		int n = mMarks.size();
		for (int i = n - 2; i >= 0; i--) {
			mMarks.get(i).setSelected(false);
		}
		if (n > 0) {
			Mark obj = mMarks.get(n - 1);
			obj.setSelected(true);
			selectedObject = obj;
			mFocusView.setSelectedObj(selectedObject);
		}
	}

	public boolean hasImage(int layerId, int type) {
		for (Mark mark : mMarks) {
			if (mark.layerId == layerId && mark.type == type) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 释放掉指定类型，指定图层的Mark
	 * 
	 * @param layerid
	 *            - 层id
	 * @param type
	 *            - mark类型
	 */
	public void released(int layerid, int type) {
		int n = mMarks.size();
		// Walks backward so that removing index i does not shift entries still to be visited.
		for (int i = n - 1; i >= 0; i--) {
			Mark obj = mMarks.get(i);
			if (obj.layerId == layerid && obj.type == type) {
				obj.unload();
				mMarks.remove(i);
			}
		}
	}

	public void released() {
		int n = mMarks.size();
		for (int i = n - 1; i >= 0; i--) {
			Mark obj = mMarks.get(i);
			obj.unload();
			mMarks.remove(i);
		}
		mMarks.clear();
	}

	public void setClickListener(MarkClickListener listener) {
		mClickListener = listener;
	}
}
