/*
 * Downloads without DownloadManager. download() starts an AsyncTask that fetches the URL with
 * HttpClient, follows redirects and streams the body into the public Downloads folder while an
 * ongoing notification shows the progress. The result goes back on the UI thread through
 * onDownloadComplete, or through onDownloadError when the file is null, and the notification is
 * removed in both cases. The register and unregister methods do nothing because no broadcast is
 * involved. As with any AsyncTask, download() must be called on the UI thread.
 */
package com.zennomex.fashion.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.RemoteViews;

import com.zennomex.fashion.R;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.net.ApiCompatibility;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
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

public class DownloadHelperFroyo implements DownloadHelperImpl {
    private DownloadComplete mDownloadComplete;

    public DownloadHelperFroyo(DownloadComplete receiver) {
        mDownloadComplete = receiver;
    }

    /**
     * This does nothing because completion is reported from onPostExecute instead.
     */
    @Override
    public void registerReceiver(Context context) {
    }

    @Override
    public void unregisterReceiver(Context context) {
    }

    @Override
    public long download(Context context, String url, String fileName) {
        Download download = new Download(context, fileName);
        download.execute(url);
        // No download id exists here, so every call returns 0.
        return 0;
    }

    class Download extends AsyncTask<String, Integer, File> {

        final String TAG = "Download";
        /**
         * All downloads share this one notification slot, so a second concurrent download replaces
         * the first one's display, and whichever finishes first removes it.
         */
        private static final int NOTIFICATION_ID = 3;
        /** Redirects followed for one download before it fails. */
        private static final int MAX_REDIRECTS = 10;

        private Context context;
        /**
         * Holds the highest percent published so far; the value only rises.
         */
        private int nProgress = 0;
        private Notification notification = null;
        private NotificationManager manager = null;
        private File downloadFile;

        public Download(Context context, String fileName) {
            this.context = context;
            // The file goes straight into the public Downloads folder, and FileOutputStream
            // overwrites a file that already has the same name.
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadFile = new File(file, fileName);
            manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notification = new Notification();
            notification.tickerText = fileName;
            notification.icon = R.drawable.ic_launcher;
            RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification);
            updateNotification(0, fileName, mRemoteViews);
            notification.contentView = mRemoteViews;
            // FLAG_ONGOING_EVENT keeps the user from dismissing the notification until
            // onPostExecute cancels it.
            notification.flags = Notification.FLAG_ONGOING_EVENT;
            manager.notify(NOTIFICATION_ID, notification);
        }

        /**
         * Fills the notification layout: a 0–100 progress bar, the optional name and the current
         * time formatted by Utils.getTime.
         */
        private void updateNotification(int progress, String name, RemoteViews remoteViews) {
            if (name != null) {
                remoteViews.setTextViewText(R.id.down_name, name);
            }
            remoteViews.setProgressBar(R.id.down_pb, 100, progress, false);
            remoteViews.setTextViewText(R.id.down_time, Utils.getTime(System.currentTimeMillis()));
        }

        @Override
        protected File doInBackground(String... params) {
            // Only the first parameter is used.
            String url = params[0];
            return download(url);
        }

        @Override
        protected void onPostExecute(File result) {
            super.onPostExecute(result);
            if (mDownloadComplete != null) {
                // null stands for any failure: a non-200 status, a missing entity, an exception,
                // or a redirect without a Location header or past MAX_REDIRECTS.
                if (result == null) {
                    mDownloadComplete.onDownloadError(context);
                } else {
                    mDownloadComplete.onDownloadComplete(context, result);
                }
            }
            if (manager != null) {
                manager.cancel(NOTIFICATION_ID);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            notification.contentView.setTextViewText(R.id.down_time, Utils.getTime(System.currentTimeMillis()));
            notification.contentView.setProgressBar(R.id.down_pb, 100, values[0], false);
            // nProgress equals values[0], because setPublishProgress publishes nProgress, so this
            // repeats the same bar value and refreshes the time.
            updateNotification(nProgress, null, notification.contentView);
            showNotification();
        }

        private void showNotification() {
            if (manager != null) {
                manager.notify(NOTIFICATION_ID, notification);
            }
        }

        public final void setPublishProgress(int progress) {
            // Example: with a length of 200000, after 8192 bytes the percent is 819200/200000 = 4,
            // which is published; after 16384 bytes it is 8. Repeated or lower values are skipped,
            // so the notification changes only when the percent grows.
            if (progress >= 0 && progress <= 100 && nProgress < progress) {
                nProgress = progress;
                publishProgress(nProgress);
            }
        }

        /**
         * Redirects are followed by recursion with a new GET to the Location header, at most
         * MAX_REDIRECTS times. Each hop aborts the previous request first so its connection is
         * released.
         */
        private File request(String url, HttpGet getRequest, HttpClient client, int redirects) throws ClientProtocolException, IOException {
            // url stays the original address for logging; a redirect target lives only in the new
            // HttpGet.
            Log.e(TAG, "=" + url);
            HttpResponse response = client.execute(getRequest);
            int statusCode = response.getStatusLine().getStatusCode();
            Log.e(TAG, statusCode + "=" + url);
            switch (statusCode) {
            case HttpStatus.SC_OK:
                HttpEntity entity = response.getEntity();
                if (entity != null) {
                    return saveHttpFile(url, entity);
                }
                break;
            case HttpStatus.SC_MOVED_PERMANENTLY:
            case HttpStatus.SC_MOVED_TEMPORARILY:
            case HttpStatus.SC_SEE_OTHER:
            case HttpStatus.SC_TEMPORARY_REDIRECT:
                // Aborting frees the connection before the next request runs on the same client.
                if (getRequest != null && !getRequest.isAborted()) {
                    getRequest.abort();
                }
                Header location = response.getFirstHeader("Location");
                // redirects starts at 0, so up to 10 hops are followed; an 11th redirect response
                // ends with null.
                if (location != null && location.getValue() != null && redirects < MAX_REDIRECTS) {
                    Log.e(TAG, "request value:" + location.getValue());
                    HttpGet redirectRequest = new HttpGet(location.getValue());
                    return request(url, redirectRequest, client, redirects + 1);
                } else {
                    getRequest.abort();
                }
                break;
            default:
                break;
            }
            // Any other status, for example 404, returns null, which becomes onDownloadError.
            return null;
        }

        private File download(String url) {
            HttpClient client = ApiCompatibility.getInstance().newHttpClient("tappal download url");
            HttpParams httpParams = client.getParams();
            // Allows 20 seconds to connect and 30 seconds between reads.
            HttpConnectionParams.setConnectionTimeout(httpParams, 20 * 1000);
            HttpConnectionParams.setSoTimeout(httpParams, 30 * 1000);
            Utils.setHttpProxy(httpParams);

            HttpGet getRequest = new HttpGet(url);
            try {
                return request(url, getRequest, client, 0);
            } catch (Exception e) {
                Log.e(TAG, "" + url);
                e.printStackTrace();
                if (getRequest != null && !getRequest.isAborted()) {
                    getRequest.abort();
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } finally {
                // The client is closed in every case, after all redirect hops, which share it.
                ApiCompatibility.getInstance().close(client);
            }
            return null;
        }

        private File saveHttpFile(String url, HttpEntity entity) {
            // HttpEntity reports a negative length when it is unknown, and then no progress is
            // published.
            long length = entity.getContentLength();
            int size = 0;
            InputStream is = null;
            BufferedOutputStream fos = null;
            try {
                is = new BufferedInputStream(entity.getContent());
                if (is != null) {
                    fos = new BufferedOutputStream(new FileOutputStream(downloadFile));
                    byte[] buf = new byte[8192];
                    int ch = -1;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        size += ch;
                        if (length > 0) {
                            // Multiplying as a long keeps size*100 from overflowing int, which
                            // would happen past 21,474,836 bytes.
                            setPublishProgress((int) ((size * 100L) / length));
                        }
                    }
                    fos.flush();
                    // The finally block closes both streams and consumes the entity before this
                    // value reaches the caller.
                    return downloadFile;
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                try {
                    // Consuming the content releases the connection back to the client.
                    entity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
    }
}
