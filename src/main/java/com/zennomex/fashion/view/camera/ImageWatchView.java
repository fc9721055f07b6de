/*
 * Shows a bitmap behind a fixed square frame, sw pixels wide with an 8 px margin and centred
 * vertically, and keeps the image covering the frame while it is dragged. ImageWatchActivity calls
 * init, then the zoom methods, which return the on-screen scale, and passes single-finger events
 * to action. The matrix and the offsets hold the image position that onDraw uses.
 * getRealDrawBitmap turns that position into an output crop. release recycles the bitmap, after
 * which drawing and zooming do nothing.
 */
package com.zennomex.fashion.view.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ImageWatchView extends View
{
	private Bitmap bitmap;

	private float bitmap_w;
    private float bitmap_h;
    private float display_w;
    private float display_h;
    /**
     * Frame square: sx, sy give its top-left corner and sw, sh its size, with sh equal to sw.
     */
    private float sw, sh;
    private float sx, sy;
    
	/**
	 * Position that centres the scaled bitmap in the view. offset_x/offset_y are the drag
	 * displacement added to it.
	 */
	private float coordinate_x;
	private float coordinate_y;
	private float offset_x;
	private float offset_y;

	private Paint paint = new Paint();
	private Paint paint1 = new Paint();
	private Paint paint2 = new Paint();
	/**
	 * Current on-screen pixels per bitmap pixel.
	 */
	private float rate = 1;
    Matrix matrix = new Matrix();

	public ImageWatchView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		paint.setFilterBitmap(true);
		paint.setColor(Color.BLACK);
		paint.setDither(true);

		paint1.setColor(Color.WHITE);
		paint1.setStyle(Paint.Style.STROKE);
		
		paint2.setColor(0x64F0F0F0);
		paint2.setAlpha(100);
	}

	/**
	 * The r argument is unused. The on-screen scale is set later by zoomInit.
	 */
	public void init(Bitmap b, int w, int h, float r)
	{
    	bitmap = b;
        sw = w - 16;
        sh = sw;
        sx = 8;
        sy = (h - sh) / 2;
        offset_x = 0;
        offset_y = 0;
        display_w = w;
        display_h = h;
	}
    
    /**
     * Re-centres the image at the new size and keeps the drag offset. BoundaryDetection is called
     * with the last touch point, so its delta is zero and it only clamps the offset to the new
     * size. The matrix is then rebuilt from scale and offset.
     */
    private void setImageBitmap(float scale, int w, int h)
    {
        rate = scale;
        bitmap_w = w;
        bitmap_h = h;
        coordinate_x = (display_w - bitmap_w) / 2;
        coordinate_y = (display_h - bitmap_h) / 2;
        
        BoundaryDetection(x, y);
        matrix.setScale(rate, rate);
        matrix.postTranslate(coordinate_x + offset_x, coordinate_y + offset_y);
        invalidate();
    }
    
    /**
     * Fits the bitmap's width to the frame and returns that scale, or -1 when there is no bitmap.
     */
    public float zoomInit()
    {
    	float w = -1;
    	if(bitmap == null || bitmap.isRecycled())
    	{
    		return w;
    	}
    		
        w = sw;
        rate = w / bitmap.getWidth();
        float h = bitmap.getHeight() * rate;
        
        setImageBitmap(rate, Math.round(w), Math.round(h));

		return rate;
    }
    
    public float zoomMove(float s)
    {
    	float scale = -1;
    	if(bitmap == null || bitmap.isRecycled())
    	{
    		return scale;
    	}
    	
		float w = bitmap.getWidth() * s;
		float h = bitmap.getHeight() * s;
		
		setImageBitmap(s, Math.round(w), Math.round(h));
		scale = rate;

		return scale;
    }
    
    /**
     * Only when the image is smaller than the frame in both directions, scales it so its longer
     * side fills the frame. Otherwise returns -1 and the activity keeps its scale.
     */
    public float zoomUp()
    {
    	float scale = -1;
        if(bitmap_w >= sw
        	|| bitmap_h >= sh
        	|| bitmap == null
        	|| bitmap.isRecycled())
        {
        	return scale;
        }

        boolean isHorizontal = bitmap.getWidth() > bitmap.getHeight();

		if(isHorizontal)
		{
			scale = sw / (float)bitmap.getWidth();
			bitmap_w = bitmap.getWidth() * scale;
			bitmap_h = bitmap.getHeight() * scale;
			setImageBitmap(scale, Math.round(bitmap_w), Math.round(bitmap_h));
		}
		else
		{
			scale = sh / (float)bitmap.getHeight();
			bitmap_w = bitmap.getWidth() * scale;
			bitmap_h = bitmap.getHeight() * scale;
			setImageBitmap(scale, Math.round(bitmap_w), Math.round(bitmap_h));
		}
		
		return scale;
    }

	public float getBitmapWidth()
    {
        return bitmap_w;
    }
    
    public float getBitmapHeight()
    {
        return bitmap_h;
    }
   
    /**
     * The url argument is not read. The frame centre, minus the image's on-screen corner and
     * divided by imgscale (screen per output pixel), gives the output-pixel offset. Subtracting
     * half the output size then puts the frame centre at the centre of the output.
     */
    Bitmap getRealDrawBitmap(String url, int width, int height, float scale, float imgscale)
    {
        float mx = ((sx + sw / 2) - (coordinate_x + offset_x)) / imgscale;
        float my = ((sy + sh / 2) - (coordinate_y + offset_y)) / imgscale;
        int halfw = width >> 1;
        int halfh = height >> 1;
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // For example, a frame centre 352 screen px right of the image edge at imgscale 0.55 is
        // 640 output px, and 640 - 640 gives no x shift.
        mx -= halfw;
        my -= halfh;
        matrix.postTranslate(-mx, -my);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(this.bitmap, matrix, paint);
        
        return bitmap;
    }

	@Override
	protected void onDraw(Canvas canvas)
	{
		if(bitmap == null || bitmap.isRecycled())
		{
			return;
		}
        canvas.drawRect(0, 0, (int)display_w, (int)display_h, paint);
        canvas.drawBitmap(bitmap, matrix, paint);
        canvas.drawRect(sx, sy, sx + sw, sy + sh, paint1);
        // The four translucent rectangles dim the areas above, below, left and right of the frame.
        canvas.drawRect(0, 0, display_w, sy, paint2);
        canvas.drawRect(0, sy + sh + 1, display_w, display_h, paint2);
        canvas.drawRect(0,sy, sx, sy + sh + 1, paint2);
        canvas.drawRect(sx + sw + 1, sy, display_w, sy + sh + 1, paint2);
	}
	
	void release()
	{
		if(bitmap == null || bitmap.isRecycled())
		{
			return;
		}
		bitmap.recycle();
		bitmap = null;
	}
		
	
    private float x;
    private float y;
    /**
     * Records the touch point on ACTION_DOWN. Each move or up event drags the image by the change
     * from the last point.
     */
    public boolean action(MotionEvent event)
    {
        switch (event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
            {
                x = event.getX();
                y = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE:
            {
                float x1 = event.getX();
                float y1 = event.getY();
                BoundaryDetection(x1, y1);
                invalidate();
                break;
            }
            case MotionEvent.ACTION_UP:
            {
                float x1 = event.getX();
                float y1 = event.getY();
                BoundaryDetection(x1, y1);
                invalidate();
                break;
            }    
        }
        return true;
    }
    
    /**
     * On an axis where the image is larger than the frame, the image's near edge is kept between
     * sx+sw-bitmap_w and sx, so the frame stays covered. When a drag would overshoot, the delta is
     * cut to reach the limit. An image no larger than the frame has its offset reset to zero.
     */
    private boolean BoundaryDetection(float x1, float y1)
    {
    	float x_dis = 0;
    	float y_dis = 0;
        if (bitmap_w <= sw)
        {
            offset_x = 0;
        }
        else
        {
        	x_dis = x1 - x;
            if ((coordinate_x + offset_x + x_dis) < (sx + sw - bitmap_w))
            {
            	x_dis = (sx + sw - bitmap_w) - coordinate_x - offset_x;
                offset_x =  (sx + sw - bitmap_w) - coordinate_x;

            }
            else if ((coordinate_x + offset_x + x_dis) > sx)
            {
                x_dis = sx - coordinate_x - offset_x;
                offset_x = sx - coordinate_x;
            }
            else
            {
                offset_x += x_dis;
            }
            // The matrix is moved by the clamped delta, which keeps it in step with offset_x.
            matrix.postTranslate(x_dis, 0);            
        }
        
        if(bitmap_h <= sh)
        {
            offset_y = 0;
        }
        else
        {
        	y_dis = y1 - y;
            if ((coordinate_y + offset_y + y_dis) < (sy + sh - bitmap_h))
            {
            	y_dis = (sy + sh - bitmap_h) - coordinate_y - offset_y;
                offset_y = (sy + sh - bitmap_h) - coordinate_y;
            }
            else if((coordinate_y + offset_y + y_dis) > sy)
            {
                y_dis = sy - coordinate_y - offset_y;
                offset_y = sy - coordinate_y;
            }
            else
            {
                offset_y += y_dis;
            }
            matrix.postTranslate(0, y_dis);
        }
        // The next delta is measured from this point. The return value is always false.
        x = x1;
        y = y1;
        return false;
    }
}
