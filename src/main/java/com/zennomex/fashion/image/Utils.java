/*
 * Static helpers used across the app: coloured and measured text, date and number formatting,
 * keyboard hiding, view teardown, and media-store queries that turn content URIs into file paths
 * and video thumbnails. It also covers cache-size and recursive-delete file helpers, carrier-proxy
 * setup for Apache HTTP when Wi-Fi is off, simple input checks and stream reading. The class holds
 * only constants. Several helpers read the application context through Program.instance(). Cursors
 * are closed in finally blocks, and most query helpers catch errors and return null or 0 rather
 * than throw.
 */
package com.zennomex.fashion.image;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;
import android.provider.MediaStore.Video;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.fashion.Program;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.params.HttpParams;

public class Utils {

	/**
	 * Private so the class is used only through its static members.
	 */
	private Utils() {
	}

	public static final void setColoredText(TextView text, String str1, String str2,
			int color) {
		// len marks where str2 starts, so the colour span covers exactly str2. For example,
		// "Price: " plus "12" colours offsets 7 to 9. Exclusive-exclusive keeps the colour from
		// spreading onto text inserted at either edge.
		int len = str1.length();
		SpannableString span = new SpannableString(str1 + str2);
		ForegroundColorSpan fore = new ForegroundColorSpan(color);
		span.setSpan(fore, len, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		text.setText(span);
	}

	public static final float getRawSize(int unit, float size, Resources r) {
		// Converts a size in the given unit, such as dip or sp, to pixels. For example, 10 dip at
		// density 2.0 gives 20.
		return TypedValue.applyDimension(unit, size, r.getDisplayMetrics());
	}

	/**
	 * null或者"null"转为""
	 */
	public static final String cropNull(String str) {
		return str == null || str.equals("null") ? "" : str;
	}

	/**
	 * 格式化浮点数 #0.##
	 */
	public static String format(double d) {
		// "#0.##" keeps at least one integer digit and at most two decimals, and drops trailing
		// zeros. So 2.0 gives "2", 3.5 gives "3.5", and 0.125 gives "0.12" under DecimalFormat's
		// default half-even rounding.
		DecimalFormat df = new DecimalFormat(DecimalFormatPattern);
		return df.format(d);
	}

	public static final String DecimalFormatPattern = "#0.##";

	public static String formatPrice(double d, String pattern) {
		DecimalFormat df = new DecimalFormat(pattern);
		return df.format(d);
	}

	public static final Rect getTextBounds(Rect rect, Paint paint, String str, int start, int end) {
		// Fills and returns the caller's Rect, so one instance can be reused across measurements.
		paint.getTextBounds(str, start, end, rect);
		return rect;
	}

	public static final int getTextWidth(String mStrText, Paint mPaint) {
		// Sums the advance width of each character and rounds up. For example, widths 5.2 and 3.1
		// give ceil(8.3) = 9.
		float iRet = 0;
		int len = mStrText.length();
		float[] widths = new float[len];
		mPaint.getTextWidths(mStrText.toCharArray(), 0, len, widths);
		for (int j = 0; j < len; j++) {
			iRet += widths[j];
		}
		return (int) Math.ceil(iRet);
	}

	public static final int getTextHeight(Paint mPaint) {
		FontMetrics fm = mPaint.getFontMetrics();
		// top is negative, so descent - top spans the whole glyph box. It is rounded up and padded
		// by 2 pixels.
		return (int) (Math.ceil(fm.descent - fm.top) + 2);
	}

	/**
	 * 页面跳转
	 */
	public static final boolean startActivity(Context packageContext, Class<?> cls) {
		// Launches cls with an explicit intent. The returned value is false in every case, so it
		// does not signal success.
		Intent intent = new Intent(packageContext, cls);
		packageContext.startActivity(intent);
		return false;
	}

	public static void hideKeyBoard(EditText editText) {
		if (editText != null) {
			// Uses the field's own context to reach the input method service.
			hideKeyBoard(editText, editText.getContext());
		}
	}
	
	public static void hideKeyBoard(EditText editText, Context context) {
		if (editText != null && context != null) {
			InputMethodManager imm = (InputMethodManager)context.getSystemService
					(Context.INPUT_METHOD_SERVICE);
			// Hides the keyboard through the field's window token, so it acts on whichever window
			// holds that field.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Clearing memory
	 */
	public static final void unbindDrawables(View view) {
		// Walks the tree depth first and clears each background's callback, so drawables stop
		// referring to their views. Children are visited before a group is emptied. AdapterView is
		// left unemptied because its removeAllViews throws UnsupportedOperationException.
		if (view != null) {
			if (view.getBackground() != null) {
				view.getBackground().setCallback(null);
			}
			if (view instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				if (!(view instanceof AdapterView<?>)) {
					((ViewGroup) view).removeAllViews();
				}
			}
		}
	}

	public static final String pattern_date = "yyyy-MM-dd HH:mm:ss";

	public static final String getPatternDateString(long time, String pattern) {
		Date date = new Date(time);
		// A new formatter is built on each call with the default locale, since SimpleDateFormat
		// cannot be shared safely between threads.
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
		return format.format(date);
	}

	public static final String getTime(long time) {
		Date date = new Date(time);
		SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
		return format.format(date);
	}

	/**
	 * Opens a chooser for picking a video. With requestid > 0 the pick returns through
	 * onActivityResult under that id; otherwise the chooser just starts. The result is true once
	 * started. If starting throws a RuntimeException, a short toast is shown and false is
	 * returned.
	 */
	public static final boolean openLocalVideo(Activity act, int requestid) {
		Uri uri = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		else {
			uri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		}
		boolean flag = false;
		if (uri != null) {
			flag = true;
			try {
				Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT, uri);
				intentImage.addCategory(Intent.CATEGORY_OPENABLE);
				intentImage.setType("video/*");
				Intent chooser = Intent.createChooser(intentImage, "TKN_intent_pick_source");
				if (chooser != null) {
					if (requestid > 0) {
						act.startActivityForResult(chooser, requestid);
					} else {
						act.startActivity(chooser);
					}
					return true;
				} else {
					flag = true;
				}
			} catch (RuntimeException e) {
			}
		}
		if (flag) {
			Toast.makeText(act, "TKN_ablum_not_found", Toast.LENGTH_SHORT).show();
		}
		return false;
	}
	public static final String getPathFromUri(Context context, Uri uri) {
		// A file URI yields its path directly. Other URIs are queried for the media data column,
		// with a documents-provider lookup as the fallback. Null input, a null cursor or a failed
		// query gives null.
		if (context != null && uri != null) {
			String path = null;
			if ("file".equals(uri.getScheme())) {
				return uri.getPath();
			}
			String[] proj = { MediaStore.Video.Media.DATA };
			Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
			if(cursor != null){
				try {
					cursor.moveToFirst();
					int column_index = cursor.getColumnIndexOrThrow(proj[0]);
					if(column_index < cursor.getCount()){
						path = cursor.getString(column_index);
					}
					if(path == null){
						// Covers URIs, such as documents-provider ones, whose query gives no data
						// path.
						path = getPathFromDocumentUri(context, uri);
					}
					return path;
				} catch (Exception e) {
					e.printStackTrace();
				}finally{
					try {
						if(cursor != null){
							cursor.close();
						}
					} catch (Exception e2) {
					}
				}
			}
		}
		return null;
	}

	private static final String getPathFromDocumentId(Context context, String wholeID) {
		// A document id has the form type:number. The part after the colon is matched as a video
		// _ID in external storage, so "video:42" looks up row 42.
		String id = wholeID.split(":")[1];
		String[] column = { MediaStore.Video.Media.DATA };
		String sel = MediaStore.Video.Media._ID + "=?";
		Uri baseUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(baseUri, column, sel, new String[] { id }, null);
		String filePath = null;
		try {
			int columnIndex = cursor.getColumnIndex(column[0]);
			if (cursor != null && cursor.moveToFirst()) {
				filePath = cursor.getString(columnIndex);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			try {
				if(cursor != null){
					cursor.close();
				}
			} catch (Exception e2) {
			}
		}
		return filePath;
	}

	private static final String getPathFromDocumentUri(Context context, Uri uri) {
		String path = null;
		// Takes the document id from the first row and resolves it to a file path through
		// getPathFromDocumentId.
		Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
		if(cursor != null){
			try {
				cursor.moveToFirst();
				int column_index = cursor.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID);
				String document_id_value = cursor.getString(column_index);
				path = getPathFromDocumentId(context, document_id_value);
			} catch (Exception e) {
				e.printStackTrace();
			}finally{
				try {
					if(cursor != null){
						cursor.close();
					}
				} catch (Exception e2) {
				}
			}
		}
		return path;
	}

	@TargetApi(19)
	public static Uri filterDocumentUri(Context context, Uri photoUri) {
		// Before API 19 there is no documents provider, so the URI is returned as given.
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < 19) {
		} else if (DocumentsContract.isDocumentUri(context, photoUri)) {
			String wholeID = DocumentsContract.getDocumentId(photoUri);
			// Only an image document ("image:<id>") is rebuilt as an external images entry with
			// its numeric id; other documents are returned unchanged.
			if (wholeID.startsWith("image:")) {
				String id = wholeID.split(":")[1];
				photoUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
			}
		}
		return photoUri;
	}

	public static final Uri createNewVideoUri(Context ctx, String filename, String filepath){
		// Inserts a media-store row pointing at an existing mp4 file. The result is the URI
		// returned by the insert.
		ContentValues values = new ContentValues();
		values.put(Video.Media.TITLE, filename);
		values.put(Video.Media.DISPLAY_NAME, filename);
		values.put(Video.Media.DESCRIPTION, "Video cut");
		values.put(Video.Media.MIME_TYPE, "video/mp4");
		values.put(Video.Media.DATA, filepath);
		return ctx.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
	}

	public static final Bitmap getVideoThumbnail(Context ctx, String path) {
		Bitmap bitmap = null;
		if (ctx != null && path != null) {
			ContentResolver contentresolver = ctx.getContentResolver();
			// Finds the video's row by its file path in the DATA column, then hands off to the
			// shared thumbnail lookup.
			String[] column = { Video.Media._ID };
			String sel = Video.Media.DATA + "=?";
			Cursor cursor = contentresolver.query(Video.Media.EXTERNAL_CONTENT_URI, column, sel, new String[] { path }, null);
			bitmap = getVideoThumbnail(contentresolver, cursor);
		}
		return bitmap;
	}

	public static final Bitmap getLastVideoThumbnail(Context ctx) {
		Bitmap bitmap = null;
		if (ctx != null) {
			ContentResolver contentresolver = ctx.getContentResolver();
			// Newest first by DATE_ADDED, so the first row is the most recently added video.
			Cursor cursor = contentresolver.query(Video.Media.EXTERNAL_CONTENT_URI, null, null, null, Video.Media.DATE_ADDED + " DESC");
			bitmap = getVideoThumbnail(contentresolver, cursor);
		}
		return bitmap;
	}

	public static final Bitmap getVideoThumbnail(Context ctx, Uri uri) {
		Bitmap bitmap = null;
		if (ctx != null && uri != null) {
			ContentResolver contentresolver = ctx.getContentResolver();
			Cursor cursor = contentresolver.query(uri, null, null, null, null);
			bitmap = getVideoThumbnail(contentresolver, cursor);
		}
		return bitmap;
	}

	private static final long getVideoCursorID(Cursor cursor){
		// Reads the _ID column. If the cursor lacks it, as a documents cursor does, then on API
		// 19+ the number after the colon of the document id is used. Otherwise the result stays 0.
		long id = 0;
		try {
			id = cursor.getLong(cursor.getColumnIndexOrThrow(Video.Media._ID));
		} catch (Exception e) {
			e.printStackTrace();
			if (Build.VERSION.SDK_INT >= 19) {
				int column_index = cursor.getColumnIndexOrThrow(Document.COLUMN_DOCUMENT_ID);
				String wholeID = cursor.getString(column_index);
				String idStr = wholeID.split(":")[1];
				id = Long.parseLong(idStr);
			}
		}
		return id;
	}

	private static final Bitmap getVideoThumbnail(ContentResolver contentresolver, Cursor cursor) {
		Bitmap bitmap = null;
		if(cursor != null){
			try {
				// Only the first row is used, and MICRO_KIND gives the smallest stored thumbnail.
				// The cursor is closed here, so callers must not reuse it.
				cursor.moveToFirst();
				if (cursor.getCount() > 0) {
					try {
						long id = getVideoCursorID(cursor);
						bitmap = Video.Thumbnails.getThumbnail(contentresolver, id, Video.Thumbnails.MICRO_KIND, null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}finally{
				try {
					if(cursor != null){
						cursor.close();
					}
				} catch (Exception e2) {
				}
			}
		}
		return bitmap;
	}

	public static final long getCacheSize(Context context) {
		// Total bytes of all files under the cache directory, counted recursively. A missing
		// directory counts as 0.
		File root = ImageUtils.getCachePath(context);
		return getCacheDirSize(root);
	}

	private static final long getCacheDirSize(File file) {
		// A directory adds only the sizes of its contents, not its own length. If listFiles
		// returns null, the directory counts as 0.
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				long size = 0;
				File[] files = file.listFiles();
				if (files != null) {
					for (File f : files) {
						size += getCacheDirSize(f);
					}
				}
				return size;
			} else {
				return file.length();
			}
		}
		return 0;
	}

	public static final void delete(File file) {
		// Children are removed before their directory because File.delete fails on a non-empty
		// directory. Failed deletes are ignored.
		if (file != null && file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files != null) {
					int len = files.length;
					for (int n = 0; n < len; n++) {
						delete(files[n]);
					}
				}
			}
			file.delete();
		}
	}

	public static void setHttpProxy(HttpParams httpParams) {
		// Applies only when Wi-Fi is off. It reads the preferred APN's proxy host and port from
		// the telephony provider and sets them as the default route proxy. An empty or unparsable
		// port falls back to 80. An empty host leaves the params untouched.
		if (!isWifiEnable()&& httpParams != null) {
			final Uri uri = Uri.parse("content://telephony/carriers/preferapn");
			String proxyStr = null;
			String portStr = null;
			int port = 80;
			Cursor mCursor = null;
			try {
				mCursor = Program.instance().getApplicationContext().getContentResolver().query(uri,
						null, null, null, null);
				if (mCursor != null && mCursor.moveToFirst()) {
					proxyStr = mCursor.getString(mCursor.getColumnIndex("proxy"));
					portStr = mCursor.getString(mCursor.getColumnIndex("port"));
				}
				if (portStr != null && portStr.trim().length() > 0) {
					try {
						port = Integer.parseInt(portStr);
					} catch (Exception e) {
						e.printStackTrace();
						port = 80;
					}
				}
				if (proxyStr != null && proxyStr.trim().length() > 0) {
					HttpHost proxy = new HttpHost(proxyStr, port);
					httpParams.setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (mCursor != null) {
					mCursor.close();
				}
			}
		}
	}

	/**
	 * Wifi是否可用
	 */
	public static boolean isWifiEnable() {
		return isWifiEnable(Program.instance().getApplicationContext());
	}

	/**
	 * Wifi是否可用
	 */
	public static boolean isWifiEnable(Context ctx) {
		// Reports whether the Wi-Fi radio is switched on, not whether it is connected. It is false
		// when the service is unavailable.
		boolean ret = true;
		WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
		if (wifiManager == null || !wifiManager.isWifiEnabled()) {
			ret = false;
		}
		return ret;
	}

	public static boolean isValidEmail(String email) {
		Pattern p = Pattern.compile("^[A-Za-z0-9]+[A-Za-z0-9_-]*@[A-Za-z0-9]+((\\.|-)[A-Za-z0-9]+)*\\.[A-Za-z]{2,3}$");
		Matcher m = p.matcher(email);
		return m.matches();
	}

	public static boolean isValidPhone(String phone) {
		// Checks only for exactly 11 characters and a leading "1". The remaining characters are
		// not examined, and null or empty gives false.
		return phone != null && phone.length() != 0 && phone.length() == 11 && phone.startsWith("1");
	}

	public static final String getStringByInputStream(InputStream in) {
		if (in != null) {
			String str = null;
			// Copies the stream into memory in 2048-byte chunks and decodes it with the platform
			// default charset. Any exception or OutOfMemoryError leaves the result null. Both
			// streams are closed in every case.
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] data = new byte[2048];
			int num;
			try {
				while ((num = in.read(data)) != -1) {
					out.write(data, 0, num);
				}
				str = out.toString();
			} catch (Exception e) {
			} catch (OutOfMemoryError e) {
			} finally {
				try {
					in.close();
				} catch (Exception e) {
				}
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			return str;
		}
		return null;
	}

	public static final String getFileContent(File file) {
		if (file != null && file.exists()) {
			String content = null;
			BufferedInputStream data = null;
			try {
				// getStringByInputStream already closes this stream, so the close in finally runs
				// on a closed stream.
				data = new BufferedInputStream(new FileInputStream(file));
				content = getStringByInputStream(data);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (data != null) {
					try {
						data.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return content;
		}
		return null;
	}

	/**
	 * 相册中最新一张照片按width x height居中裁成的缩略图; 没有照片或读取失败时返回null.
	 */
	public static final Bitmap getLastAlbumThumbnail(Context ctx, int width, int height) {
		Bitmap bitmap = null;
		// Only DATA is projected, so column 0 is the file path. The newest photo is decoded near
		// the target size, then centre-cropped to exactly width by height.
		Cursor cursor = ctx.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		if (cursor != null) {
			try {
				if (cursor.moveToFirst()) {
					Bitmap photo = ImageWorker.instance().decodeSampleBitmapFromFile(cursor.getString(0), width, height, true);
					if (photo != null) {
						// OPTIONS_RECYCLE_INPUT frees the intermediate decoded photo once the crop
						// is made.
						bitmap = ThumbnailUtils.extractThumbnail(photo, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return bitmap;
	}

	/**
	 * 按屏幕密度设置网页默认缩放: 低密度近看, 高密度远看, 其余中等.
	 */
	@SuppressWarnings("deprecation")
	public static void setWebViewZoomDensity(WebSettings settings) {
		// DENSITY_LOW is 120 and DENSITY_HIGH is 240. So a 160 dpi screen keeps MEDIUM, 120 gives
		// CLOSE, and 320 gives FAR.
		int density = Program.instance().getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoom = WebSettings.ZoomDensity.MEDIUM;
		if (density <= DisplayMetrics.DENSITY_LOW) {
			zoom = WebSettings.ZoomDensity.CLOSE;
		} else if (density >= DisplayMetrics.DENSITY_HIGH) {
			zoom = WebSettings.ZoomDensity.FAR;
		}
		settings.setDefaultZoom(zoom);
	}
}
