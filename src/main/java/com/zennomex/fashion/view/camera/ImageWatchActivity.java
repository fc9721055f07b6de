/*
 * Screen for picking a square area of an image: the user drags and pinch-zooms the picture behind
 * a fixed frame. onCreate decodes the image from the "URI" extra, limited to 1024 px and rotated
 * by EXIF, and hands it to ImageWatchView. Touch input goes either to the pinch-zoom logic here or
 * to the view's drag handling. OK renders the framed area to a 1280x1280 bitmap, releases the
 * view's bitmap and saves the result on a background job. It then finishes with RESULT_OK and the
 * saved URI, or with no result if saving gave no URI.
 */
package com.zennomex.fashion.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.zennomex.fashion.R;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.util.crop.MonitoredActivity;
import com.zennomex.fashion.util.crop.Util;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageWatchActivity extends MonitoredActivity
{
	private ImageWatchView imagewatchview;

	private int display_w;
	private int display_h;
	private int BOTTOM_HEIGHT;

	/**
	 * Zoom in output pixels per source pixel. The on-screen scale is scale * rate.
	 */
	private float scale = 1f;
	/**
	 * On-screen pixels per output pixel, so a frame sw pixels wide maps onto EFFECT_IMAGE_SIZE
	 * output pixels.
	 */
	private float rate = 1f;
	private String _uri;
	private int EFFECT_IMAGE_SIZE=1280;
	/**
	 * Guards against a second OK tap starting a second save.
	 */
	private boolean hasSaveBitmap=false;

	private final Handler mHandler = new Handler();

	private void setButton()
	{
		Button _btn_cancel=(Button) findViewById(R.id.img_watch_cancel);
		Button _btn_ok=(Button) findViewById(R.id.img_watch_ok);
		_btn_cancel.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});
		_btn_ok.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if(!hasSaveBitmap)
				{
					hasSaveBitmap=true;
					saveSelectedBitmap();
				}
			}
		});
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		// The back key finishes without setting a result.
		if(KeyEvent.KEYCODE_BACK == keyCode)
		{
			finish();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	private void saveOutput(Bitmap croppedImage)
	{
		// Finishes in either case. RESULT_OK is set only when saving returned a URI.
		Uri mUri  = FileManager.saveBitmap(this, croppedImage, true, 100, true);

		if(mUri != null)
		{
			Intent intent = new Intent();
			intent.setData(mUri);
			setResult(RESULT_OK,intent);
		}
		finish();
	}
    
    private void saveSelectedBitmap()
    {
		try
		{
			// The rendering happens before release(), because release() recycles the source bitmap
			// that getRealDrawBitmap draws.
			final Bitmap bitmap = imagewatchview.getRealDrawBitmap(_uri,EFFECT_IMAGE_SIZE,EFFECT_IMAGE_SIZE, scale, rate);
    		imagewatchview.release();
    		Util.startBackgroundJob(this, null, getResources().getString(R.string.TKN_saving_image),new Runnable()
    		{
    			public void run()
    			{
    				saveOutput(bitmap);
    			}
    		}, mHandler);
		}
		catch(OutOfMemoryError e)
		{
			e.printStackTrace();
			// OK may be tapped again.
			hasSaveBitmap = false;
		}
    }
			
    final int ZOOM_INIT = 0;
    final int ZOOM_MOVE = 1;
    final int ZOOM_UP = 2;
    /**
     * Each view call returns the new on-screen scale, or -1 when nothing changed. A positive value
     * is divided by rate to turn it back into output scale.
     */
    private boolean zoom(int flag)
    {
		float r = -1;
		switch(flag)
		{
		case ZOOM_INIT:
			r = imagewatchview.zoomInit();
			break;
		case ZOOM_MOVE:
			r = imagewatchview.zoomMove(scale * rate);
			break;
		case ZOOM_UP:
			r = imagewatchview.zoomUp();
			break;
		}
		
		if(r > 0)
		{
			scale = r / rate;
		}
		return true;
    }

	private void initUI(Bitmap bmp)
	{
		DisplayMetrics outMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(outMetrics);

		display_w = outMetrics.widthPixels;
		display_h = outMetrics.heightPixels;
		if(display_w >= 480)
		{
			BOTTOM_HEIGHT = 73;
		}
		else
		{
			BOTTOM_HEIGHT = 49;
		}

		scale = 1;
		// For example, 720 px wide gives rate = 704/1280 = 0.55. A 1024-px-wide bitmap fitted to
		// the frame by zoomInit (704/1024 = 0.6875) then leaves scale = 1.25, so the frame maps to
		// a 1280-px output.
		rate = (float)(display_w - 16) / EFFECT_IMAGE_SIZE;
		imagewatchview = (ImageWatchView)findViewById(R.id.zoomview);
		// The view gets the height above the bottom button bar, so its frame is centred in that
		// area.
		imagewatchview.init(bmp,display_w,display_h - BOTTOM_HEIGHT,scale * rate);

		zoom(ZOOM_INIT);
		setButton();
	}
    
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imagewatch);
		hasSaveBitmap = false;

		// On a restart after the activity was destroyed, the URI comes from saved state instead of
		// the intent.
		if(savedInstanceState == null)
		{
			_uri = getIntent().getExtras().getString("URI");
		}
		else
		{
			_uri = savedInstanceState.getString("URI");
		}

		Bitmap bmp = getBitmap(_uri);
		if(bmp == null)
		{
			Toast.makeText(this, getResources().getString(R.string.TKN_image_wrong), Toast.LENGTH_SHORT).show();
			finish();
		}
		else
		{
			initUI(bmp);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putString("URI", _uri);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if(mHandler != null)
		{
			mHandler.removeCallbacksAndMessages(null);
		}

		if(imagewatchview != null)
		{
			imagewatchview.release();
		}
	}

	private float[] px = new float[2];
	private float[] py = new float[2];
	private double distance = 1;
	private float srcScale = 0;
	/**
	 * Pinch scaling: the finger spread compared with the spread at ACTION_POINTER_DOWN multiplies
	 * the scale captured then. Scale never goes below 0.1.
	 */
	private void zoom(double d)
	{
		scale=(float)(srcScale*d/distance);
		if(scale<0.1f)
		{
			scale=0.1f;
		}
		zoom(ZOOM_MOVE);
	}
	
	private long delay = 0;
	/**
	 * Returns false for 100 ms after a pinch ends, so that the finger left on screen does not
	 * produce a sudden drag. After that time it clears the timestamp.
	 */
	private final boolean delayMultiPointer()
	{
		boolean b = true;
		if(delay != 0)
		{
			if(System.currentTimeMillis() - delay > 100)
			{
				delay = 0;
			}
			else
			{
				b = false;
			}
		}
		return b;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = true;
		int pointerCount = event.getPointerCount();
		// With two or more pointers only the first two are used, and the view's drag handling is
		// bypassed.
		if(pointerCount >= 2)
		{
			for(int i = 0;i < 2;i++)
			{
				px[i] = event.getX(i);
				py[i] = event.getY(i);
			}
			int action = event.getAction() & MotionEvent.ACTION_MASK;
			double d = Math.sqrt(Math.pow(Math.abs(px[0] - px[1]), 2) + Math.pow(Math.abs(py[0] - py[1]), 2));
			if(action == MotionEvent.ACTION_POINTER_DOWN)
			{
				distance = d;
				srcScale = scale;
			}
			else if(action == MotionEvent.ACTION_MOVE)
			{
				zoom(d);
			}
			else if(action == MotionEvent.ACTION_POINTER_UP)
			{
				zoom(ZOOM_UP);
				delay = System.currentTimeMillis();
			}
		}
		else
		{
			if(delayMultiPointer())
			{
				imagewatchview.action(event);
			}
			ret = super.onTouchEvent(event);
		}
		return ret;
	}

	private Uri getImageUri(String filepath)
	{
		if(filepath == null)
		{
			return null;
		}

		return Uri.parse(filepath);
	}

	private Bitmap getBitmap(String uri)
	{
		Bitmap bmp = null;
		Uri mUri = getImageUri(uri);
		if(mUri != null)
		{
			InputStream in = null;
			try
			{
				in = getContentResolver().openInputStream(mUri);
				BitmapFactory.Options opts = new BitmapFactory.Options();
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(in, null, opts);
				in.close();
				// The size pass only supplies dimensions. The stream is closed and reopened for
				// the real decode.
				bmp = getBitmap(mUri, 1024, opts.outWidth, opts.outHeight);
			}
			catch(FileNotFoundException e)
			{
			}
			catch(IOException ex)
			{
			}
		}
		return bmp;
	}

	/**
	 * Decodes with a power-of-two subsample and applies the EXIF rotation matrix. Each
	 * OutOfMemoryError retries with half the limit: 1024, 512, 256, then 128, which returns null.
	 * Other exceptions also give null.
	 */
	private Bitmap getBitmap(Uri uri, final int IMAGE_MAX_SIZE,int outWidth,int outHeight)
	{
		if(IMAGE_MAX_SIZE < 256)
		{
			return null;
		}

		InputStream in = null;
		Bitmap b = null;
		try
		{
			int sample = 1;
			if(outHeight > IMAGE_MAX_SIZE || outWidth > IMAGE_MAX_SIZE)
			{
				// Chooses the power of two nearest to log2(maxSide / limit), e.g. 4000 px at 1024
				// gives log2 3.9 ≈ 1.97, rounded to 2, so sample 4 and a 1000 px side.
				sample = (int)Math.pow(2d, (int)Math.round(Math.log(IMAGE_MAX_SIZE/(double)Math.max(outHeight, outWidth))/Math.log(0.5d)));
			}

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inPreferredConfig = Bitmap.Config.ARGB_8888;
			o2.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			b = BitmapFactory.decodeStream(in, null, o2);

			String filepath = FileManager.getPathFromUri(this, uri);
			Matrix m = FileManager.getExifInterfaceMatrix(filepath);
			if(m != null)
			{
				Bitmap tmpbmp = Bitmap.createBitmap(b,0,0, b.getWidth(), b.getHeight(), m, true);
				// createBitmap may return the same object when the matrix changes nothing, so the
				// source is recycled only when a new bitmap was made.
				if(!b.equals(tmpbmp))
				{
					b.recycle();
				}
				b = tmpbmp;
			}
			return b;
		}
		catch(FileNotFoundException e)
		{
			return null;
		}
		catch(Exception e)
		{
		}
		catch(OutOfMemoryError e)
		{
			if(in != null)
			{
				try
				{
					in.close();
					in = null;
				}
				catch(IOException ex)
				{
				}
			}
			// retry with half the maximum size
			return getBitmap(uri, IMAGE_MAX_SIZE / 2, outWidth, outHeight);
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException ex)
				{
				}
			}
		}

		return null;
	}
}
