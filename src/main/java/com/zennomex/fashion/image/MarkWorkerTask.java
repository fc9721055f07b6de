/*
 * Fetches one mark image in the background and adds it to an ImgMarkView using the position,
 * scale, angle and type captured at construction. doInBackground tries the shared ImageWorker's
 * disk cache first, then downloads over HTTP through request, which follows 301 and 302 redirects.
 * decodeHttpBitmap reads the whole body, decodes it and writes the raw bytes to the disk cache.
 * The result is wrapped and put in the memory cache under the requested url, and onPostExecute
 * then hands it to the mark. Cancellation is checked between steps, and a cancelled task adds
 * nothing.
 */
package com.zennomex.fashion.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.zennomex.fashion.view.camera.mark.ImgMarkView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class MarkWorkerTask extends AsyncTask<String, Integer, BitmapDrawable> {
    final String TAG = getClass().getSimpleName();
    private String url;
    /** Redirects followed for one image before it is given up. */
    private static final int MAX_REDIRECTS = 10;
    private ImgMarkView mark;
    /**
     * Placement values and type are passed unchanged to ImgMarkView.addImg both on a memory hit
     * and after download.
     */
    private float cx, cy, sx, sy,angle;
    private int type;
    
    public MarkWorkerTask(String data, ImgMarkView mark,int type, 
    		float cx, float cy, float sx, float sy,float angle) {
        this.mark = mark;
        this.url = data;
        this.cx = cx;
        this.cy = cy;
        this.sx = sx;
        this.sy = sy;
        this.angle = angle;
        this.type = type;
    }
    
    /**
     * 后台加载图片: 
     * 1.若磁盘缓存中存在key对应的内容，则直接加载成bitmapDrawable，并缓存到内存缓存当中；否则转步骤2 
     * 2.下载url所对应的图片 
     * 3.实例化BitmapDrawable 
     * 4.再把key对应的bitmap缓存到memcache当中
     */
    @Override
    protected BitmapDrawable doInBackground(String... params) {
        BitmapDrawable bitmapDrawable = null;
        // The url given to execute replaces the one passed to the constructor; the caches and the
        // download all use it.
        url = params[0];
        // Checked before each costly step, so a cancelled task stops early and returns null.
        if (isCancelled()) {
            return bitmapDrawable;
        }
        
        try {
            // The same 0, 0, true arguments are used when decoding downloads, so disk and network
            // images are decoded alike.
            Bitmap bitmap = ImageWorker.instance().getBitmapFromDiskCache(url, 0, 0, true);
            Log.i(TAG, "do in bg bitmap:" + bitmap);
            
            if (isCancelled()) {
                return bitmapDrawable;
            }
            
            if (bitmap == null) {
                // 抓取图片操作
                bitmap = downloadBitmap(url);
            }
            
            if (isCancelled()) {
                return bitmapDrawable;
            }
            
            // get bitmap drawable object from bitmap
            if (bitmap != null) {
                bitmapDrawable = ImageWorker.instance().getBitmapDrawable(bitmap);
                // cache bitmap drawable to memory cache
                ImageWorker.instance().addBitmapToCache(url, bitmapDrawable);
            }
        } catch (OutOfMemoryError e) {
            // When memory runs out, the whole cache is cleared and null is returned, so the mark
            // gets no image this time.
            ImageWorker.instance().clearCache();
            e.printStackTrace();
        }
        
        return bitmapDrawable;
    }
    
    @Override
    protected void onPostExecute(BitmapDrawable bitmapDrawable) {
        // A null result from cancellation, failure or lack of memory adds nothing. After adding,
        // the mark is invalidated so it redraws with the new image.
        if (!isCancelled()) {
            Log.e(TAG, "imageView:" + mark + " value:" + bitmapDrawable);
            Log.e(TAG, "["+type+" "+cx+" "+cy+" "+sx+" "+sy+"]");
            if (bitmapDrawable != null && mark != null) {
            	mark.addImg(bitmapDrawable,0,type, cx,cy,sx, sy,angle);
            	mark.postInvalidate();
            }
        }
    }
    
    /**
     * 下载异步图片
     * @param url
     * @return
     */
    protected Bitmap downloadBitmap(String url) {
        // The timeouts are 20 s to connect and 30 s between reads. The finally block closes the
        // client whether the request succeeds, throws or returns null.
        HttpClient client = ApiCompatibility.getInstance().newHttpClient("image");
		HttpParams params = client.getParams();
		HttpConnectionParams.setConnectionTimeout(params, 20000);
		HttpConnectionParams.setSoTimeout(params, 30000);
		Utils.setHttpProxy(params);
		HttpGet getRequest = null;
		
		try {
			try {
				getRequest = new HttpGet(url);
				return request(url, getRequest, client, 0);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				// Any other failure aborts the request if it is still open and yields null.
				Log.e(TAG, "#" + url);
				e.printStackTrace();
				if (getRequest != null && !getRequest.isAborted()) {
		        	getRequest.abort();
		        }
			}
		} finally {
			ApiCompatibility.getInstance().close(client);
		}
		return null;
    }
    
	/**
	 * A bitmap is returned only for status 200 with a body; every other status, such as 304 or
	 * 404, returns null without reading the body.
	 */
	private Bitmap request(String url, HttpGet getRequest, HttpClient client, int redirects) throws ClientProtocolException, IOException {
		HttpResponse response;
		int statusCode;
		HttpEntity entity;
		Header h;

		response = client.execute(getRequest);
		statusCode = response.getStatusLine().getStatusCode();
		Log.e(TAG, statusCode + "=" + url);

		switch (statusCode) {
		case HttpStatus.SC_OK:
			entity = response.getEntity();
			if (entity != null) {
				return decodeHttpBitmap(url, entity);
			}
			break;
		// For 301 and 302 the Location header is followed by recursion on the same client, at most
		// MAX_REDIRECTS times. The original url is kept, so the final image is cached under the
		// requested address.
		case HttpStatus.SC_MOVED_PERMANENTLY:
		case HttpStatus.SC_MOVED_TEMPORARILY:
			//abort operation
			if (getRequest != null && !getRequest.isAborted()) {
				getRequest.abort();
			}
			
			h = response.getFirstHeader("Location");
			// redirects counts from 0, so with MAX_REDIRECTS at 10 the eleventh redirect in a
			// chain is refused.
			if (h != null && h.getValue() != null && redirects < MAX_REDIRECTS) {
				Log.e(TAG, "request value:" + h.getValue());
				getRequest = new HttpGet(h.getValue());
				return request(url, getRequest, client, redirects + 1);
			}
			// If a redirect has no Location header or one too many, the request is aborted and
			// null is returned.
			getRequest.abort();
			break;
		default:
			break;
		}
		return null;
	}
    
	private Bitmap decodeHttpBitmap(String url, HttpEntity entity) {
        Bitmap bitmap = null;
		InputStream inputStream = null;
        ByteArrayOutputStream baos = null;
        BufferedOutputStream out = null;
        // Apache HttpClient reports an unknown length as a negative number; in that case any body
        // size is accepted.
        long contentLength = entity.getContentLength();
        
        try {
            inputStream = new BufferedInputStream(entity.getContent(), 8 * 1024);
            if (inputStream != null) {
            	baos = new ByteArrayOutputStream();
                out = new BufferedOutputStream(baos, 8 * 1024);
                
                int ch;
                // Bytes are copied one at a time through buffered streams into memory, so the
                // whole image is held as a byte array before decoding.
                while ((ch = inputStream.read()) != -1) {
                    out.write(ch);
                }
                
                out.flush();
                int size = baos.size();
                byte[] data = baos.toByteArray();
                out.close();
                
                // A truncated body, such as 4000 bytes read against a Content-Length of 5000, is
                // dropped and null is returned, so a partial image is never decoded or written to
                // disk.
                if (contentLength <= 0 || size == contentLength) {
                    // 将inputStream转换成bitmap
                    bitmap = ImageWorker.instance().decodeSampleBitmapFromByteArray(data, 0, 0, true);
                    // 将bitmap写到磁盘当中
                    if (bitmap != null) {
                        // The raw downloaded bytes, not the decoded bitmap, go to disk, and only
                        // after they decoded successfully.
                        ImageWorker.instance().writeBitmapToDiskCache(url, data);
                    }
                }
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                	inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
				// consumeContent runs even when reading failed, so the entity's stream is always
				// finished.
				entity.consumeContent();
			} catch (IOException e) {
				e.printStackTrace();
			}
        }
        
        return bitmap;
    }
    
}
