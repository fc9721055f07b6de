/*
 * Turns camera and gallery input into images for the camera screen, and includes a GL ES 2.0 check
 * and two in-place quicksorts. getShotBitmap converts captured JPEG bytes into a bitmap that is
 * subsampled, scaled to a 960 or 1280 short side, rotated, mirrored for the front camera and
 * cropped to 4:3 or square. gotoAlbumView and startCropImage start the system image picker or
 * ImageWatchActivity. Both pass a positive request id to startActivityForResult so the result
 * comes back to the calling activity. The methods share no state.
 */
package com.zennomex.fashion.view.camera;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.FeatureInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.R;

import org.json.JSONObject;

public class CameraUtils
{
	/**
	 * Returns true as soon as any reported GL ES version parses above 1.99, and false if none does
	 * or the feature list is null.
	 */
	public static boolean checkGL20()
	{
		boolean bOK = false;
		FeatureInfo[] fs = Program.instance().getPackageManager().getSystemAvailableFeatures();
		if(fs != null)
		{
			for(int i = fs.length - 1;i >= 0;i--)
			{
				// The feature entry with a null name is the one that carries the GL ES version.
				if(fs[i] != null && fs[i].name == null)
				{
					String ver = fs[i].getGlEsVersion();
					if(!TextUtils.isEmpty(ver))
					{
						try
						{
							float ver_f = Float.parseFloat(ver);
							if(ver_f > 1.99)
							{
								bOK = true;
								break;
							}
						}
						catch(NumberFormatException e)
						{
							e.printStackTrace();
						}
					}
				}
			}
		}
		return bOK;
	}

    /**
     * Sorts pData[left..right] in place, ascending by optInt(k), using a Hoare partition around
     * the middle element. Objects without key k sort as 0. Callers pass 0 and length-1 for a whole
     * array, and left must not exceed right.
     */
    public final static void QuickSort(JSONObject[] pData, String k, int left, int right)
    {
        JSONObject temp;
        int key   = pData[left+(right-left)/2].optInt(k);
        int nLeft  = left;
        int nRight = right;

         while(nLeft <= nRight)
         {
             while(pData[nLeft].optInt(k) < key)nLeft++;
             while(pData[nRight].optInt(k) > key)nRight--;
             if(nLeft <= nRight)
             {
                 temp=pData[nLeft];
                 pData[nLeft]=pData[nRight];
                 pData[nRight]=temp;
                 nLeft++;
                 nRight--;
             }
         }
         
         // After partitioning, [left..nRight] holds values no greater than the pivot and
         // [nLeft..right] values no smaller, so each side is sorted on its own.
         if(left < nRight)QuickSort(pData,k,left,nRight);
         if(right > nLeft)QuickSort(pData,k,nLeft,right);
    }
    
	/**
	 * Same sort for rows of an int matrix, keyed on column k. Only columns 0..len-1 are swapped,
	 * so len must cover every column that has to stay with its row.
	 */
	public final static void QuickSort(int[][] pData, int k, int len, int left, int right)
	{
	     int key   = pData[left+(right-left)/2][k];
	     int nLeft  = left;
	     int nRight = right;

	      while(nLeft <= nRight)
	      {
	          while(pData[nLeft][k] < key)nLeft++;
	          while(pData[nRight][k] > key)nRight--;
	          if(nLeft <= nRight)
	          {
	    		  for(int i = len - 1;i >= 0;i--)
	    		  {
	    			 int itemp=pData[nLeft][i];
	    			 pData[nLeft][i]=pData[nRight][i];
	    			 pData[nRight][i]=itemp;
	    		  }
	    		  
	              nLeft++;
	              nRight--;
	          }
	      }
	      
	      if(left < nRight)QuickSort(pData,k,len,left,nRight);
	      if(right > nLeft)QuickSort(pData,k,len,nLeft,right);
	}
    
	/**
	 * Decodes twice: first bounds only, to pick a subsample factor, then the pixels. One
	 * createBitmap call then applies scale, mirror and rotation and crops. If that call fails, the
	 * uncropped decoded bitmap is returned.
	 */
	static public Bitmap getShotBitmap(byte[] data, boolean isfront, int orientation, boolean isPhoto3n4)
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt); 
		int _w = opt.outWidth;
		int _h = opt.outHeight;
		int min_s = Math.min(_w, _h);
		int dis_s = isPhoto3n4 ? 960 : 1280;
		// For example, a 3264x2448 shot gives 2448/1280 = 1 (no subsampling) in square mode and
		// 2448/960 = 2 in 4:3 mode.
		int sample = min_s / dis_s;
		if(sample < 1)sample = 1;
		opt.inSampleSize = sample;
		opt.inJustDecodeBounds = false;
		
		Log.e("","["+_w+","+_h+"]"+"sampleFactor:"+sample);
        bmp = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
        // Scale and crop offsets are taken from the subsampled bitmap, not the JPEG's full size.
        min_s = Math.min(bmp.getWidth(), bmp.getHeight());
        Matrix m = new Matrix();
        // Scale factor that brings the short side to exactly dis_s, e.g. 960/1224 ≈ 0.784 after a
        // factor-2 decode of 2448.
        float scale = dis_s / (float)min_s;
		int bx = 0;
		int by = 0;
        if(isfront)
        {
        	// The front sensor's rotation runs the opposite way, so the angle is mirrored, e.g. 90
        	// becomes 270.
        	orientation = (360 - orientation) % 360;
        	bx = bmp.getWidth() - (isPhoto3n4 ? min_s * 4 / 3 : min_s);
        	by = bmp.getHeight() - min_s;
            // A negative y scale mirrors the front-camera image. The crop then starts at the
            // bottom-right corner.
            m.setScale(scale, -scale);
        }
        else
        {
            m.setScale(scale, scale);
        }
        
        m.postRotate(orientation);
		Bitmap tmpBitmap = null;
		try
		{
			min_s = Math.min(bmp.getWidth(), bmp.getHeight());
			Log.e("","["+bx+","+by+"]");
			Log.e("",min_s+"["+bmp.getWidth()+","+bmp.getHeight()+"]"+"ratio:"+scale+" "+(min_s*4/3)+" "+orientation);
			if(isPhoto3n4)
			{
				tmpBitmap = Bitmap.createBitmap(bmp, bx, by, min_s*4/3, min_s, m, true);
			}
			else
			{
				tmpBitmap = Bitmap.createBitmap(bmp, bx, by, min_s, min_s, m, true);
			}
		}	
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		if(tmpBitmap == null)
		{
			Log.e("","[camera error ]");
		}
		else
		{
			bmp.recycle();
			bmp = tmpBitmap;
		}
    	
		return bmp;
	}
	
	/**
	 * Returns true only when the chooser was started. In every other case, including a
	 * RuntimeException from the launch, it shows the album-not-found toast and returns false.
	 */
	public static final boolean gotoAlbumView(Activity act,int requestid)
	{
		Uri uri = null;
		String state = Environment.getExternalStorageState();

		// Uses external image storage when mounted and internal storage otherwise.
		if(state.equals(Environment.MEDIA_MOUNTED))
		{
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		}
		else
		{
			uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}

		boolean ret = false;
		if(uri != null)
		{
			ret = true;
			try
			{
				Intent intent;
				String title = null;
				intent = new Intent(Intent.ACTION_GET_CONTENT, uri);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				title = act.getResources().getString(R.string.TKN_intent_pick_source);
				Intent chooserIntent = Intent.createChooser(intent,title);
				if(chooserIntent != null)
				{
					// A request id of zero or less starts the chooser without expecting a result.
					if(requestid > 0)
					{
						act.startActivityForResult(chooserIntent, requestid);
					}
					else
					{
						act.startActivity(chooserIntent);
					}
					return true;
				}
				else
				{
					ret = true;
				}
			} 
			catch(RuntimeException e)
			{
			}
		}
		if(ret)
		{
			Program.showToast(R.string.TKN_ablum_not_found);
		}
		return false;
	}

	/**
	 * Passes the URI as the "URI" string extra, which ImageWatchActivity.onCreate reads. Returns
	 * false without starting anything when uri or act is null.
	 */
	public static final boolean startCropImage(Uri uri,Activity act,int requestid)
	{
		if(uri == null || act == null)
		{
			return false;
		}
		Intent cropIntent = new Intent(act,ImageWatchActivity.class);
		cropIntent.putExtra("URI",uri.toString());
		if(requestid > 0)
		{
			act.startActivityForResult(cropIntent,requestid);
		}
		else
		{
			act.startActivity(cropIntent);
		}
		return true;
	}
}
