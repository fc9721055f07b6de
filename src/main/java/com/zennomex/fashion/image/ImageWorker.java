/*
 * Loads remote images into ImageViews, TextView compound slots and mark views through one shared
 * instance that wraps a single ImageCache. Each load tries the memory cache first. On a miss it
 * checks whether the view already holds an AsyncDrawable whose task fetches the same address.
 * Otherwise it puts a new AsyncDrawable carrying a fresh worker task on the view and starts that
 * task on the dual-thread executor. Worker tasks such as MarkWorkerTask call back into the
 * protected helpers here to read the disk cache, wrap bitmaps and store them in memory. The view's
 * current drawable is the only link between a view and its pending task, which is how a reused
 * view finds and cancels stale work.
 */
package com.zennomex.fashion.image;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zennomex.fashion.Program;
import com.zennomex.fashion.net.data.ImageInfo;
import com.zennomex.fashion.util.MyAnimationUtils;
import com.zennomex.fashion.view.camera.mark.ImgMarkView;
import com.zennomex.fashion.view.custom.CircleImageDrawable;
import com.zennomex.fashion.view.custom.OvalImageView;

public class ImageWorker {
	private static final String TAG = "ImageWorker";
	
    private static ImageWorker instance = null;
    /**
     * The cache and resources are taken from the application context when the singleton is built,
     * so Program.instance() must already be set up before the first instance() call.
     */
    private ImageCache mImageCache = new ImageCache(Program.instance().getBaseContext());
    
    private Resources mResources = Program.instance().getBaseContext().getResources();
    
	/**
	 * LEFT to BOTTOM follow the order of TextView.getCompoundDrawables(). NONE makes
	 * getBitmapWorkerTask(TextView, int) return null, and it makes setTextCompoundDrawable clear
	 * all four slots.
	 */
	public static final int TEXT_DRAWABLE_NONE = -1;
	public static final int TEXT_DRAWABLE_LEFT = 0;
	public static final int TEXT_DRAWABLE_TOP = 1;
	public static final int TEXT_DRAWABLE_RIGHT = 2;
	public static final int TEXT_DRAWABLE_BOTTOM = 3;
    
    public void clearCache(){
        if (mImageCache != null) {
            mImageCache.clearCache();
        }
    }
    
    protected BitmapDrawable getBitmapDrawable(Bitmap bitmap){
    	if ( ImageUtils.hasHoneycomb()) {
    		return new BitmapDrawable(mResources, bitmap);
    	} else {
    		return new RecyclingBitmapDrawable(mResources, bitmap);
    	}
    }
    
    protected BitmapDrawable getCircleBitmapDrawable(Bitmap bitmap){
    	return new CircleImageDrawable(mResources, bitmap);
    }
    
    protected Bitmap getBitmapFromDiskCache(String data, int reqWidth, int reqHeight, boolean isARGB8888){
    	Bitmap bitmap = null;
    	if ( mImageCache != null) {
    		bitmap = mImageCache.getBitmapFromDiskCache(data, reqWidth, reqHeight, isARGB8888);
    	}
    	return bitmap;
    }
    
    protected void addBitmapToCache(String data, BitmapDrawable value){
        if (mImageCache != null) {
            mImageCache.addBitmapToCache(data, value);
        }
    }
    
    public static ImageWorker instance(){
    	if (instance == null) {
			instance = new ImageWorker();
		}
		return instance;
    }
    
    /**
     * Tears down the singleton by clearing its cache and dropping the reference, so the next
     * instance() call builds a new worker with a new ImageCache. A MarkWorkerTask still running
     * after this calls instance() again and so creates that fresh worker.
     */
    public static void clear(){
    	if (instance != null) {
    		instance.mImageCache.clearCache();
    		instance.mResources = null;
    		instance = null;
		}
    }
    
    private boolean isUrlEmpty(String url){
    	// Treats null, blank text and the literal text "null" after trimming as no address; for
    	// example "  null " counts as empty.
    	return url == null || url.trim().length() == 0 || url.trim().equals("null");
    }
    
    public void loadImage(String url, ImageView imageView, int item_width, ImageInfo info){
		// Sizes the view to item_width wide while keeping the image's aspect ratio. For item_width
		// 300 and an info of 600x900, the height is 300*900/600 = 450, with the multiplication
		// done before the integer division. Missing info or any non-positive dimension falls back
		// to an unsized load.
		if (info != null && item_width > 0 && info.getW() > 0 && info.getH() > 0) {
			loadImage(url, imageView, null, 0, 0, item_width, item_width * info.getH() / info.getW(), false);
		} else {
			loadImage(url, imageView, 0, 0);
		}
    }
    
    public void loadImage(String url, ImageView imageView){
    	loadImage(url, imageView, 0, 0);
    }
    
    public void loadImage(String url, ImageView imageView, int animationid, int backgroundid){
    	loadImage(url, imageView, null, animationid, backgroundid);
    }
    
    public void loadImage(String url, ImageView imageView, ProgressBar progressbar, 
			int animationid, int backgroundid){
    	loadImage(url, imageView, progressbar, animationid, backgroundid, 0, 0, false);
    }
    
    /**
     * Adds a mark image at the given centre, scale and angle, straight from memory when cached,
     * otherwise through a MarkWorkerTask that adds it after download. No AsyncDrawable or
     * cancellation is involved, so each call on a miss starts its own task.
     */
    public void loadMark(String url,int type,ImgMarkView mark,float cx,float cy,float sx, float sy,float angle){
    	Log.i(TAG, "loadMark:" + url);
        BitmapDrawable value = null;
        
        if (mImageCache != null) {
            value = mImageCache.getBitmapFromMemCache(url);
        }
        
        if (value != null) {
        	mark.addImg(value,0,type, cx,cy,sx, sy,angle);
		} else {
			MarkWorkerTask task = new MarkWorkerTask(url, mark, type,cx,cy,sx, sy,angle);
			task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url);
		}
    	
    	
    }
    
    /**
     * An empty address clears the image. A memory hit is shown at once with no animation. A miss
     * starts an ImageViewBitmapWorkerTask, unless the view's pending task already fetches the same
     * url; in that case the pending task is only rebound to the new progress bar, animation and
     * size.
     */
    public void loadImage(String url, ImageView imageView, ProgressBar progressbar, 
    						int animationid, int backgroundid, int reqWidth, int reqHeight, boolean isARGB8888){
    	Log.i(TAG, "data:" + url + " imageView:" + imageView + " " + reqWidth + "==" + reqHeight);
    	boolean isNeedBackground = false;
    	
		if (isUrlEmpty(url)) {
			isNeedBackground = true;
			imageView.setImageDrawable(null);
		} else {
	        BitmapDrawable value = null;
	        
	        if (mImageCache != null) {
	            value = mImageCache.getBitmapFromMemCache(url);
	        }
	        
	        Log.i(TAG, "Value:" + value);
	        if (value != null) {
	            setImageDrawable(imageView, value, reqWidth, reqHeight, 0);
			} else {
			    // When this returns false no new task is made and isNeedBackground stays false, so
			    // the placeholder background is not applied again.
			    if (cancelPotentialWork(getBitmapWorkerTask(imageView), url, progressbar, animationid, reqWidth, reqHeight, isARGB8888)) {
					isNeedBackground = true;
					ImageViewBitmapWorkerTask task = new ImageViewBitmapWorkerTask(url, imageView, progressbar, animationid, 
			                                                                     reqWidth, reqHeight, isARGB8888);
					task.animationId = animationid;
					// The AsyncDrawable carries no bitmap; it only ties the view to its task so
					// that a later load on the same view can find and cancel it.
					AsyncDrawable<ImageView> asyncDrawable = new AsyncDrawable<ImageView>(mResources, null, task);
					imageView.setImageDrawable(asyncDrawable);
					task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url);
			    }
			}
		}
		// The background is applied only while the image is empty or loading; a memory hit keeps
		// whatever background the view already had.
		if (isNeedBackground && backgroundid != 0 && imageView != null) {
            Drawable background = getBackground(backgroundid);
            imageView.setBackgroundDrawable(background);
		}
	}
    
    /**
     * Follows the ImageView flow for the single compound slot chosen by state. There is no
     * progress bar, animation, target size or placeholder background.
     */
    public void loadTextDrawable(String url, TextView text, int state, boolean isARGB8888){
    	Log.i(TAG, "data:" + url + " imageView:" + text);
    	if (isUrlEmpty(url)) {
    		text.setCompoundDrawables(null, null, null, null);
		} else {
	        BitmapDrawable value = null;
	        
	        if (mImageCache != null) {
	            value = mImageCache.getBitmapFromMemCache(url);
	        }
	        
	        if (value != null) {
	            setTextCompoundDrawable(text, value, state);
			} else {
			    // The pending task is looked up in the slot named by state, so the four slots of
			    // one TextView can load independently.
			    if (cancelPotentialWork(getBitmapWorkerTask(text, state), url, null, 0, 0, 0, isARGB8888)) {
			    	TextViewBitmapWorkerTask task = new TextViewBitmapWorkerTask(url, text, null, state, 0, 0, isARGB8888);
			    	AsyncDrawable<TextView> asyncDrawable = new AsyncDrawable<TextView>(mResources, null, task);
					setTextCompoundDrawable(text, asyncDrawable, state);
					task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url);
				} 
			}
		}
    }
    
	public void loadOvalImage(String url, ImageView imageView, int backgroundid){
		loadOvalImage(url, imageView, backgroundid, 0, 0, false);
	}
	
	/**
	 * Uses the same placeholder and background handling as loadImage but with no progress bar or
	 * animation. The shorter overload passes 0, 0, so the view's layout is left unchanged.
	 */
	public void loadOvalImage(String url, ImageView imageView, int backgroundid, int reqWidth, int reqHeight, boolean isARGB8888){
    	boolean isNeedBackground = false;
		if (isUrlEmpty(url)) {
			isNeedBackground = true;
			imageView.setImageDrawable(null);
		} else {
			// oval images are cached under their own key
			String key = "oval://" + url;
			Log.i(TAG, "data:" + url + "\nkey:" + key);
	        BitmapDrawable value = null;
	        
	        if (mImageCache != null) {
	            value = mImageCache.getBitmapFromMemCache(key);
	        }
	        
	        Log.i(TAG, "oval value:" + value);
	        if (value != null) {
	            setImageDrawable(imageView, value, reqWidth, reqHeight, 0);
			} else {
				if (cancelPotentialWork(getBitmapWorkerTask(imageView), url, null, 0, 0, 0, isARGB8888)) {
					isNeedBackground = true;
					OvalImageViewBitmapWorkerTask task = new OvalImageViewBitmapWorkerTask(key, imageView, null, 0, 
                                                                                         reqWidth, reqHeight, isARGB8888);
					AsyncDrawable<ImageView> asyncDrawable = new AsyncDrawable<ImageView>(mResources, null, task);
					imageView.setImageDrawable(asyncDrawable);
					task.executeOnExecutor(AsyncTask.DUAL_THREAD_EXECUTOR, url);
				} 
			}
		}
		if (isNeedBackground && backgroundid != 0 && imageView != null) {
            Drawable background = getBackground(backgroundid);
            imageView.setBackgroundDrawable(background);
		}
	}
	
	/**
	 * Returns null for id 0 or when there is no cache, so callers set a background only for a
	 * non-zero id.
	 */
	public Drawable getBackground(int backgroundid){
		if (backgroundid != 0 && mImageCache != null) {
    		return mImageCache.getBackground(backgroundid);
		}
		return null;
	}
	
	/**
	 * Looks the image up synchronously, memory first and then a sampled decode from disk. It never
	 * downloads, and a disk hit is not added to the memory cache here. It returns null on a miss
	 * or when there is no cache.
	 */
	public Bitmap getImageCache(String url, int reqWidth, int reqHeight, boolean isARGB8888){
		Bitmap bitmap = null;
		if (mImageCache != null) {
			BitmapDrawable value = mImageCache.getBitmapFromMemCache(url);
			if (value != null) {
				bitmap = value.getBitmap();
			} else {
				bitmap = mImageCache.getBitmapFromDiskCache(url, reqWidth, reqHeight, isARGB8888);
	        }
		}
		return bitmap;
	}
	
	public Bitmap decodeSampleBitmapFromByteArray(byte[] data, int reqWidth, int reqHeight, boolean isARGB8888){
		return mImageCache.decodeSampleBitmapFromByteArray(data, reqWidth, reqHeight, isARGB8888);
	}
	
	public Bitmap decodeSampleBitmapFromFile(String filename, int reqWidth, int reqHeight, boolean isARGB8888){
		return mImageCache.decodeSampledBitmapFromFile(filename, reqWidth, reqHeight, isARGB8888);
	}
	
	public void writeBitmapToDiskCache(final String key, byte[] data) {
	    mImageCache.writeBitmapToDiskCache(key, data);
	}
	
	public void writeBitmapToDiskCache(final String key, Bitmap bitmap) {
	    mImageCache.writeBitmapToDiskCache(key, bitmap);
	}
	
    /**
     * A non-zero animationid starts that animation on the view before the drawable is set. A
     * positive width and height overwrite the view's layout params, while either size at 0 leaves
     * the layout as is. A null value clears the image.
     */
    protected static void setImageDrawable(ImageView image, Drawable value, 
    							int reqWidth, int reqHeight, int animationid){
        if (image != null) {
            if (value == null) {
                image.setImageDrawable(null);
            } else {
                if (animationid != 0) {
                    MyAnimationUtils.startAnimation(Program.instance(), image, animationid);
                }
                
                if (reqWidth > 0 && reqHeight > 0) {
					ViewGroup.LayoutParams lp = image.getLayoutParams();
					lp.width = reqWidth;
					lp.height = reqHeight;
					image.setLayoutParams(lp);
				}

                image.setImageDrawable(value);
            }
        }
    }
    
    protected static void setTextCompoundDrawable(TextView text, Drawable value, int state){
    	if (text != null) {
            if (value == null) {
            	text.setCompoundDrawables(null, null, null, null);
            } else {
            	// setCompoundDrawables draws nothing without bounds. The minimum size is the
            	// drawable's intrinsic size, or 0 when it has none, as with a bitmap-less
            	// AsyncDrawable.
            	value.setBounds(0, 0, value.getMinimumWidth(), value.getMinimumHeight());
            	switch (state) {
				case TEXT_DRAWABLE_LEFT:
					text.setCompoundDrawables(value, null, null, null);
					break;
				case TEXT_DRAWABLE_TOP:
					text.setCompoundDrawables(null, value, null, null);
					break;
				case TEXT_DRAWABLE_RIGHT:
					text.setCompoundDrawables(null, null, value, null);
					break;
				case TEXT_DRAWABLE_BOTTOM:
					text.setCompoundDrawables(null, null, null, value);
					break;
				default:
					text.setCompoundDrawables(null, null, null, null);
					break;
				}
            }
    	}
    }
    
    // Cancels a running task for other data; returns false if the task already loads this data
    private static final boolean cancelPotentialWork(BitmapWorkerTask<?> bitmapWorkerTask,
            String data, ProgressBar progressbar, int animationid, int reqWidth, int reqHeight, boolean isARGB8888) {
        // With no pending task the result is true. A matching task is rebound to the newest
        // progress bar, animation and size instead of being restarted.
        boolean isUpdate = true;
        
        if (bitmapWorkerTask != null) {
            if (!bitmapWorkerTask.equalsUrl(data)) {
                bitmapWorkerTask.cancel(true);
            } else {
                isUpdate = false;
                bitmapWorkerTask.bind(progressbar, animationid, reqWidth, reqHeight, isARGB8888);
            }
        }
        
        return isUpdate;
    }
    
    /**
     * Finds the pending task through the view's current drawable. Any drawable other than an
     * AsyncDrawable, including a finished bitmap or null, yields no task.
     */
    protected static <T extends View> BitmapWorkerTask<T> getBitmapWorkerTask(T view) {
    	BitmapWorkerTask<T> task = null;
    	if (view != null) {
    		Drawable drawable = null;
    		if ( (view instanceof ImageView)) {
    			drawable = ((ImageView)view).getDrawable();
    		} else if ( (view instanceof OvalImageView)) {
    			drawable = ((OvalImageView)view).getDrawable();
    		}
    		task = getTaskFromDrawable(drawable);
    	}
    	return task;
    }
    
    @SuppressWarnings("unchecked")
	private static <T extends View> BitmapWorkerTask<T> getTaskFromDrawable(Drawable drawable){
    	if (drawable instanceof AsyncDrawable) {
    		AsyncDrawable<T> asyncDrawable = (AsyncDrawable<T>) drawable;
    		return asyncDrawable.getBitmapWorkerTask();
		} else {
			return null;
		}
    }
    
    /**
     * Reads the slot at index state of getCompoundDrawables(), which is ordered left, top, right,
     * bottom like the TEXT_DRAWABLE constants.
     */
    protected static BitmapWorkerTask<TextView> getBitmapWorkerTask(TextView textView, int state) {
   	 if (textView != null) {
   		 if (state == TEXT_DRAWABLE_NONE) {
			return null;
		}
   		 final Drawable[] drawables = textView.getCompoundDrawables();
   		 if (drawables != null && drawables[state] instanceof AsyncDrawable) {
              final AsyncDrawable<TextView> asyncDrawable = (AsyncDrawable<TextView>) drawables[state];
              return asyncDrawable.getBitmapWorkerTask();
          }
       }
   	 return null;
   }
}
