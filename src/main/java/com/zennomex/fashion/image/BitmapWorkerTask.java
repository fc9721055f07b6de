/*
 * Loads one image for a view as a task: doInBackground takes the url from its first argument and
 * tries the disk cache under key, then the network. A found bitmap can be scaled to reqWidth by
 * reqHeight, is wrapped by getBitmapDrawable, and is stored with addBitmapToCache. The download
 * follows 301 and 302 redirects and buffers the whole body. It decodes and disk-caches the body
 * only when no positive Content-Length was sent or the length matches. onPostExecute shows the
 * result only if the view is still alive and still maps to this task, then hides the optional
 * progress bar. Subclasses supply caching, decoding and display through the abstract hooks.
 */
package com.zennomex.fashion.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

@SuppressLint("NewApi")
abstract class BitmapWorkerTask<T extends View> extends
        AsyncTask<String, Integer, BitmapDrawable> {
    final String TAG = this.getClass().getSimpleName();
    /**
     * Weak, so a pending task does not keep the view alive; once it is cleared, onPostExecute
     * shows nothing.
     */
    private WeakReference<T> imageViewReference;
    private WeakReference<ProgressBar> progressbar;
    protected int reqWidth;
    protected int reqHeight;
    protected int animationId;
    protected boolean isARGB8888;
    /**
     * Key for both the memory and disk caches, independent of url, which is only set when
     * doInBackground runs.
     */
    protected String key;
    /**
     * Null until doInBackground starts, so equalsUrl returns false before then.
     */
    private String url;
    /** Redirects followed for one image before it is given up. */
    private static final int MAX_REDIRECTS = 10;

    public BitmapWorkerTask(String key, T imageView, ProgressBar pb,
            int animationId, int reqWidth, int reqHeight, boolean isARGB8888) {
        super();
        this.imageViewReference = new WeakReference<T>(imageView);
        this.key = key;
        bind(pb, animationId, reqWidth, reqHeight, isARGB8888);
    }

    /**
     * Replaces size, format, animation and progress-bar settings; a null pb drops any earlier bar
     * reference, and a non-null one is made visible at once.
     */
    public void bind(ProgressBar pb, int animationId, int reqWidth,
            int reqHeight, boolean isARGB8888) {
        this.reqWidth = reqWidth;
        this.reqHeight = reqHeight;
        this.isARGB8888 = isARGB8888;

        if (pb != null) {
            pb.setVisibility(View.VISIBLE);
            this.progressbar = new WeakReference<ProgressBar>(pb);
        } else {
            this.progressbar = null;
        }
        this.animationId = animationId;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        if (this.progressbar != null) {
            ProgressBar progressbar = this.progressbar.get();
            if (progressbar != null) {
                // Only values[0] is applied as the bar's progress.
                progressbar.setProgress(values[0]);
            }
        }
    }

    public boolean equalsUrl(String url) {
        // Gives false while url is still null, and also for a null argument.
        return this.url == null ? false : this.url.equals(url);
    }

    @Override
    protected BitmapDrawable doInBackground(String... params) {
        // do request httpclient
        BitmapDrawable drawable = null;
        url = params[0];
        // Cancellation is checked again before each costly stage (disk read, download, scale and
        // cache), so a cancelled task returns null without further work.
        if (isCancelled()) {
        } else {
            try {
                Bitmap bitmap = getBitmapFromDiskCache(key);
                Log.i(TAG, "do in bg bitmap:" + bitmap);
                if (isCancelled()) {
                } else {
                    if (bitmap == null) {
                        // On a disk miss the image is fetched over the network; decodeHttpBitmap
                        // writes the raw bytes to the disk cache itself.
                        bitmap = downloadBitmap(url);
                    }
                    if (isCancelled()) {
                    } else {
                        if (bitmap != null) {
                            // Scaling needs both sizes positive and ignores aspect ratio, e.g. an
                            // 800x600 bitmap with 200x200 requested becomes 200x200.
                            if (reqWidth > 0 && reqHeight > 0) {
                                bitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
                            }
                            drawable = getBitmapDrawable(bitmap);
                            addBitmapToCache(key, drawable);
                        }
                    }
                }
            } catch (OutOfMemoryError e) {
                // On OutOfMemoryError the shared ImageWorker cache is cleared and drawable stays
                // null, so the view receives null.
                ImageWorker.instance().clearCache();
                e.printStackTrace();
            }
        }
        return drawable;
    }

    @Override
    protected void onPostExecute(BitmapDrawable value) {
        // A cancelled task touches neither the view nor the progress bar.
        if (isCancelled()) {
        } else {
            final T imageView = getAttachedImageView();
            if (imageView != null) {
                // value can be null after a failed load and is still handed to setImageDrawable.
                setImageDrawable(imageView, value);
            }
            if (progressbar != null) {
                ProgressBar pb = progressbar.get();
                if (pb != null) {
                    pb.setVisibility(View.GONE);
                }
            }
        }
    }

    protected abstract void setImageDrawable(T imageView, Drawable drawable);

    protected abstract BitmapDrawable getBitmapDrawable(Bitmap bitmap);

    protected abstract void addBitmapToCache(String key, BitmapDrawable drawable);

    protected abstract Bitmap getBitmapFromDiskCache(String url);

    protected abstract void writeBitmapToDiskCache(String url, byte[] data, Bitmap bitmap);

    protected abstract BitmapWorkerTask<T> getBitmapWorkerTask(T imageView);

    protected abstract Bitmap decodeSampleBitmapFromByteArray(byte[] data);

    /**
     * Returns the view only when the subclass reports this very task as the one bound to it, so a
     * view that has since been given another task is not overwritten; a collected view reaches
     * getBitmapWorkerTask as null.
     */
    private T getAttachedImageView() {
        final T imageView = imageViewReference.get();
        final BitmapWorkerTask<T> bitmapWorkerTask = getBitmapWorkerTask(imageView);
        if (this == bitmapWorkerTask) {
            return imageView;
        }
        return null;
    }

    protected Bitmap downloadBitmap(String url) {
        // A new client per download, released in the finally block through the same
        // ApiCompatibility instance.
        final HttpClient client = ApiCompatibility.getInstance().newHttpClient("image");
        final HttpParams params = client.getParams();
        // Waits up to 20 seconds to connect and 30 seconds between reads.
        HttpConnectionParams.setConnectionTimeout(params, 20000);
        HttpConnectionParams.setSoTimeout(params, 30000);
        Utils.setHttpProxy(params);
        try {
            HttpGet getRequest = null;
            try {
                getRequest = new HttpGet(url);
                // Starts the request with no redirects followed yet.
                return request(url, getRequest, client, 0);
            } catch (Exception e) {
                Log.e(TAG, "#" + url);
                e.printStackTrace();
                if (getRequest != null && !getRequest.isAborted())
                    getRequest.abort();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        } finally {
            ApiCompatibility.getInstance().close(client);
        }
        return null;
    }

    /**
     * Runs getRequest. A 200 response with a body is decoded, and a 301 or 302 recurses on its
     * Location header. Every other status, and a 200 without a body, returns null.
     */
    private Bitmap request(String url, HttpGet getRequest, HttpClient client, int redirects)
            throws ClientProtocolException, IOException {
        HttpResponse response = client.execute(getRequest);
        int statusCode = response.getStatusLine().getStatusCode();
        Log.e(TAG, statusCode + "=" + url);
        switch (statusCode) {
        case HttpStatus.SC_OK:
            HttpEntity entity = response.getEntity();
            if (entity != null) {
                return decodeHttpBitmap(url, entity);
            }
            break;
        case HttpStatus.SC_MOVED_PERMANENTLY:
        case HttpStatus.SC_MOVED_TEMPORARILY:
            // The redirecting response is aborted before the next request is executed on the same
            // client.
            if (getRequest != null && !getRequest.isAborted())
                getRequest.abort();
            Header h = response.getFirstHeader("Location");
            // redirects counts hops already taken: the calls with redirects 0 to 9 may follow, so
            // at most ten hops are made before giving up.
            if (h != null && h.getValue() != null && redirects < MAX_REDIRECTS) {
                Log.e(TAG, "request value:" + h.getValue());
                HttpGet redirect = new HttpGet(h.getValue());
                // The redirect is fetched with the same client; the original url is passed on
                // unchanged. A chain longer than MAX_REDIRECTS yields null.
                return request(url, redirect, client, redirects + 1);
            } else {
                getRequest.abort();
            }
            break;
        }
        return null;
    }

    /**
     * Copies the whole body into memory one byte at a time through 8 KB buffers before any
     * decoding, so a large image is held twice (the bytes and the bitmap).
     */
    private Bitmap decodeHttpBitmap(String url, HttpEntity entity) {
        long total = entity.getContentLength();
        InputStream stream = null;
        try {
                stream = new BufferedInputStream(entity.getContent(), 8 * 1024);
                if (stream != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    BufferedOutputStream bos = new BufferedOutputStream(baos, 8 * 1024);
                    int ch = 0;
                    while ((ch = stream.read()) != -1) {
                        bos.write(ch);
                    }
                    bos.flush();
                    int len = baos.size();
                    byte[] data = baos.toByteArray();
                    bos.close();
                    // Decodes only if the length was unknown or matched, e.g. receiving 4,000 of
                    // an announced 5,000 bytes skips decoding and returns null.
                    if (total <= 0 || len == total) {
                        Bitmap bitmap = decodeSampleBitmapFromByteArray(data);
                        if (bitmap != null) {
                            // The raw downloaded bytes go to the disk cache under key, before any
                            // scaling in doInBackground.
                            writeBitmapToDiskCache(this.key, data, bitmap);
                        }
                        return bitmap;
                    }
                }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including the length-mismatch case, closing the stream and
            // consuming the entity so the response is released.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            try {
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
