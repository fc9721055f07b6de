package com.zennomex.fashion.util;

import android.annotation.TargetApi;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;

/**
 * DownloadManager exists only from API 9 (Gingerbread).
 */
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
public class DownloadHelper implements DownloadHelperImpl {

	private DownloadComplete mDownloadComplete;
	private BroadcastReceiver receiver;
	
	public DownloadHelper(DownloadComplete receiver) {
		this.mDownloadComplete = receiver;
	}
	
	@Override
	public void registerReceiver(Context context) {
		Log.e("DownloadHelper", "registerReceiver :"+receiver);
		// Call this at most once per unregisterReceiver, because the field keeps only the newest
		// receiver.
		receiver = new DownloadCompleteReceiver();
		context.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
	}

	@Override
	public void unregisterReceiver(Context context) {
		if (receiver!=null) {
			context.unregisterReceiver(receiver);
		}
		// Clearing the field makes a repeated unregister a no-op; unregistering an already-removed
		// receiver would make Android throw IllegalArgumentException.
		receiver = null;
	}
	
	/**
	 * 下载
	 * @param context
	 * @param url
	 * @param fileName 
	 */
	@Override
	public long download(Context context, String url, String fileName) {

		DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url));
		down.setVisibleInDownloadsUi(true);
		down.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);

		// The returned id is what the broadcast later carries in EXTRA_DOWNLOAD_ID.
		return downManager.enqueue(down);
		
	}
	
	
	public class DownloadCompleteReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {

				// The id falls back to 0 when the extra is absent.
				long downloadid = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);

				String fileName = "";
				DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
				DownloadManager.Query query = new DownloadManager.Query();
				query.setFilterById(downloadid);
				Cursor c = downloadManager.query(query);
				// An empty cursor leaves fileName as "", so no callback follows.
				if (c.moveToFirst()) {
					int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
					switch (status) {
					case DownloadManager.STATUS_SUCCESSFUL:
						fileName = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
						break;
					case DownloadManager.STATUS_PAUSED:
					case DownloadManager.STATUS_PENDING:
					case DownloadManager.STATUS_RUNNING:
					case DownloadManager.STATUS_FAILED:
						break;
					}
				}
				c.close();

				if (fileName!=null && fileName.startsWith("file://")) {
					fileName = Uri.parse(fileName).getPath();
				}

				// fileName stays empty for paused, pending, running or failed downloads, so those
				// end silently.
				if (!TextUtils.isEmpty(fileName)) {
					try {
						File file = new File(fileName);	
						if (mDownloadComplete!=null) {
							mDownloadComplete.onDownloadComplete(context, file);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

}
