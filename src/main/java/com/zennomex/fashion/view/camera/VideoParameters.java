/*
 * Works out, caches and reads back camera picture and preview sizes plus feature flags, all kept
 * in one JSON object that FileManager loads and saves. The constructor keeps the stored object
 * only when its version field equals the class's version, so a missing or older record leaves data
 * null and isInvalidParameters true. initParameters probes a Camera and writes the chosen sizes
 * for either the back or the front camera. For the back camera only, it also writes the
 * front-camera, flash and autofocus flags, then saves the object. The getters read it afterwards
 * and return 0, false or 1.0 whenever data is null or a key is missing.
 */
package com.zennomex.fashion.view.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.hardware.Camera.Size;
import android.os.Build;
import android.util.Log;

import com.zennomex.fashion.util.FileManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoParameters {

	final static String TAG = VideoParameters.class.getSimpleName();

	public final static String VERSION = "version";
	public final static String PICTURE_WIDTH = "width";
	public final static String PICTURE_HEIGHT = "height";
	public final static String PREVIEW_WIDTH = "pwidth";
	public final static String PREVIEW_HEIGHT = "pheight";

	public final static String PICTURE_FRONT_WIDTH = "fwidth";
	public final static String PICTURE_FRONT_HEIGHT = "fheight";
	public final static String PREVIEW_FRONT_WIDTH = "fpwidth";
	public final static String PREVIEW_FRONT_HEIGHT = "fpheight";

	public final static String VIDEO_SUPPORT_FLASH = "flash";
	public final static String VIDEO_SUPPORT_FRONT_CAMERA = "front";
	public final static String VIDEO_SUPPORT_AUTO_FOCUS = "focus";

	public final static String RATE = "rate";

	/**
	 * Caps on either side of a size in pixels: picture sizes wider or taller than 1300, and
	 * preview sizes beyond 800, are left out of the search.
	 */
	private final static int MAX_PICTURE_SIZE = 1300;
	private final static int MAX_PREVIEW_SIZE = 800;
	/**
	 * Stored under VERSION; a saved record holding any other number is dropped on load, so
	 * initParameters has to run again.
	 */
	private final static int version = 2;
	public final static int WIDTH = 960;
	public final static int HEIGHT = 1280;

	private JSONObject data;

	public VideoParameters() {

		data = FileManager.getVideoParameters();
		// optInt gives 0 when the key is missing, so a record without any version is discarded as
		// well.
		if ((data != null) && (data.optInt(VERSION) != version)) {
			data = null;
		}

	}

	public boolean isInvalidParameters() {
		return data == null;
	}

	public boolean isInvalidFrontParameters() {
		// Front sizes are written only by initParameters with frontCamera true, so until then
		// optInt yields 0 and this reports invalid even when back-camera data exists.
		return (data == null) || (getPreviewWidth(true) == 0)
				|| (getPreviewHeight(true) == 0);
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public void initParameters(Camera mCamera, boolean frontCamera)
			throws JSONException {

		if (data == null)
			data = new JSONObject();
		int pw = -1;
		int ph = -1;

		int pew = -1;
		int peh = -1;

		Camera.Parameters para = mCamera.getParameters();
		List<Size> mSupportedPictureSizes = para.getSupportedPictureSizes();
		List<Size> mSupportedPreviewSizes = para.getSupportedPreviewSizes();

		int picLen = mSupportedPictureSizes.size();
		int preLen = mSupportedPreviewSizes.size();
		// Only n rows get filled. The rest keep width, height and area 0 and are still sorted and
		// scanned; a zero picture row matches no preview.
		int[][] mPictureSizes = new int[picLen][3];
		int[][] mPreviewSizes = new int[preLen][3];
		int n = 0;
		for (Size s : mSupportedPictureSizes) {
			if ((s == null) || (s.width > MAX_PICTURE_SIZE)
					|| (s.height > MAX_PICTURE_SIZE))
				continue;
			// 跳过宽高比大于3:4（接近正方形）的照片尺寸
			if (((float) Math.min(s.width, s.height)
					/ Math.max(s.width, s.height) > 0.75f)) {
			} else {
				// Only sizes whose short side over long side is at most 0.75 get here: 1280x960
				// gives exactly 0.75 and is kept, 1280x720 gives 0.5625 and is kept, 1024x1024
				// gives 1 and is skipped.
				mPictureSizes[n][0] = s.width;
				mPictureSizes[n][1] = s.height;
				mPictureSizes[n][2] = s.width * s.height;
				n++;
			}
		}
		mSupportedPictureSizes.clear();
		n = 0;
		for (Size s : mSupportedPreviewSizes) {
			if ((s == null) || (s.width > MAX_PREVIEW_SIZE)
					|| (s.height > MAX_PREVIEW_SIZE))
				continue;
			mPreviewSizes[n][0] = s.width;
			mPreviewSizes[n][1] = s.height;
			mPreviewSizes[n][2] = s.width * s.height;
			n++;
		}
		mSupportedPreviewSizes.clear();

		// Both tables are passed to CameraUtils.QuickSort with column index 2, where the area is
		// stored; the search below walks each one from its last row back to its first.
		CameraUtils.QuickSort(mPictureSizes, 2, 3, 0, picLen - 1);
		CameraUtils.QuickSort(mPreviewSizes, 2, 3, 0, preLen - 1);

		// 获得最合适的预览和拍摄大小
		for (int i = picLen - 1; i >= 0; i--) {
			pw = mPictureSizes[i][0];
			ph = mPictureSizes[i][1];

			pew = -1;
			peh = -1;
			for (int j = preLen - 1; j >= 0; j--) {
				// Same ratio is tested by cross-multiplying, with width matched to width: picture
				// 1280x960 and preview 640x480 give 480*1280 = 614400 and 640*960 = 614400, so
				// they match.
				if (pw > 0 && mPreviewSizes[j][1] * pw == mPreviewSizes[j][0] * ph) {
					pew = mPreviewSizes[j][0];
					peh = mPreviewSizes[j][1];
					break;
				}
			}
			// Stops at the first picture row, in that walking order, that has any preview of the
			// same ratio.
			if ((pew > 0) && (peh > 0)) {
				break;
			}
		}
		// 如果未找到比例相同的预览和照片尺寸，
		// 则使用相机当前的照片尺寸
		if ((pew > 0) && (peh > 0)) {
			setPictureSize(frontCamera, pw, ph);
		} else {

			// With no ratio match, the camera's current picture size is stored instead, while pew
			// and peh stay -1 and are stored as the preview size below.
			Size s = para.getPictureSize();
			setPictureSize(frontCamera, s.width, s.height);

		}

		Log.e(TAG, "preview:[" + pew + "," + peh + "]");
		Log.e(TAG, "picture:[" + pw + "," + ph + "]");

		setPreviewSize(frontCamera, pew, peh);
		if (!frontCamera) {
			// 检测是否支持前置摄像头
			boolean isSupportCameraFront = false;
			Camera.CameraInfo info = new Camera.CameraInfo();
			int len = Camera.getNumberOfCameras();
			// Checks each camera index and stops at the first front-facing one.
			for (int i = 0; i < len; i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					isSupportCameraFront = true;
					break;
				}
			}

			// 对焦
			List<String> focusModes = para.getSupportedFocusModes();
			boolean isSupportFocusModeAuto = false;
			if (focusModes != null) {
				isSupportFocusModeAuto = focusModes
						.contains(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			data.put(VIDEO_SUPPORT_FRONT_CAMERA, isSupportCameraFront);
			// Flash support is taken from getFlashMode returning non-null; these three flags are
			// only written on back-camera runs.
			data.put(VIDEO_SUPPORT_FLASH, para.getFlashMode() != null);
			data.put(VIDEO_SUPPORT_AUTO_FOCUS, isSupportFocusModeAuto);
		}
		// Written last so the saved record passes the constructor's version check on the next
		// load.
		data.put(VERSION, version);
		FileManager.saveVideoParameters(data);
	}

	public boolean isSupportFlash() {
		return (data != null) ? data.optBoolean(VIDEO_SUPPORT_FLASH) : false;
	}

	public boolean isSupportFrontCamera() {
		return (data != null) ? data.optBoolean(VIDEO_SUPPORT_FRONT_CAMERA)
				: false;

	}

	public boolean isSupportAutoFocus() {
		return (data != null) ? data.optBoolean(VIDEO_SUPPORT_AUTO_FOCUS)
				: false;

	}

	public void setRate(float rate) throws JSONException {
		if (data != null) {
			data.put(RATE, rate);
		}
	}

	public double getRate() {
		// Falls back to 1.0 both when data is null and when no rate was ever set.
		return (data != null) ? data.optDouble(RATE, 1.0) : 1.0;
	}

	public void setPreviewSize(boolean frontCamera, int w, int h)
			throws JSONException {
		if (data != null) {
			if (frontCamera) {
				data.put(PREVIEW_FRONT_WIDTH, w);
				data.put(PREVIEW_FRONT_HEIGHT, h);
			} else {
				data.put(PREVIEW_WIDTH, w);
				data.put(PREVIEW_HEIGHT, h);
			}
		}
	}

	public int getPreviewWidth(boolean frontCamera) {
		return (data == null) ? 0 : (frontCamera ? data
				.optInt(PREVIEW_FRONT_WIDTH) : data.optInt(PREVIEW_WIDTH));
	}

	public int getPreviewHeight(boolean frontCamera) {

		return (data == null) ? 0 : (frontCamera ? data
				.optInt(PREVIEW_FRONT_HEIGHT) : data.optInt(PREVIEW_HEIGHT));
	}

	/**
	 * Writes straight into data, so data must be non-null; initParameters creates it before
	 * calling this.
	 */
	public void setPictureSize(boolean frontCamera, int w, int h)
			throws JSONException {

		if (frontCamera) {
			data.put(PICTURE_FRONT_WIDTH, w);
			data.put(PICTURE_FRONT_HEIGHT, h);
		} else {
			data.put(PICTURE_WIDTH, w);
			data.put(PICTURE_HEIGHT, h);
		}
	}

	public int getPictureWidth(boolean frontCamera) {
		return (data == null) ? 0 : (frontCamera ? data
				.optInt(PICTURE_FRONT_WIDTH) : data.optInt(PICTURE_WIDTH));
	}

	public int getPictureHeight(boolean frontCamera) {
		return (data == null) ? 0 : (frontCamera ? data
				.optInt(PICTURE_FRONT_HEIGHT) : data.optInt(PICTURE_HEIGHT));
	}
}
