/*
 * Process-wide holder of one android.hardware.Camera with a single user at a time. open counts the
 * user and release uncounts it. A release within the window set by keep is deferred on a
 * background HandlerThread instead of freeing the device at once. A kept device of the wrong
 * facing is freed when the other facing is opened.
 */
package com.zennomex.fashion.view.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

public class CameraHolder {
	static final String TAG = "CameraHolder";
	/**
	 * Time in milliseconds until which an unused device stays open; 0 means it is released at
	 * once.
	 */
	private long mKeepBeforeTime = 0;
	private static final int KEEP_CAMERA_TIMEOUT = 3000;
	private static CameraHolder sHolder;
	private android.hardware.Camera mCameraDevice;
	/** The facing mCameraDevice was opened with. */
	private boolean mCameraDeviceFront;
	/**
	 * Either 0 or 1, because open refuses while a user exists.
	 */
	private int mUsers = 0;
	private static final int RELEASE_CAMERA = 1;
	private final Handler mHandler;
	private CameraHolder() {
		HandlerThread ht = new HandlerThread("CameraHolder");
		ht.start();
		mHandler = new MyHandler(ht.getLooper());
	}

	public static CameraHolder instance() {
		if (sHolder == null)
			sHolder = new CameraHolder();
		return sHolder;
	}

	/**
	 * Drops this instance: a device it keeps unused is released now and its thread ends.
	 */
	public synchronized void clear() {
		mKeepBeforeTime = 0;
		releaseCamera();
		mHandler.getLooper().quit();
		sHolder = null;
	}

	private class MyHandler extends Handler {
		MyHandler(Looper looper) {
			super(looper);
		}
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RELEASE_CAMERA:
				releaseCamera();
				break;
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	public synchronized Camera open(boolean mCameraFront) throws RuntimeException {
		// Returns null while in use, like tryOpen.
		if (mUsers != 0)
			return null;
		// A kept device of the other facing is released so the requested one is opened.
		if (mCameraDevice != null && mCameraDeviceFront != mCameraFront) {
			mKeepBeforeTime = 0;
			releaseCamera();
		}
		if (mCameraDevice == null)
			if (mCameraFront) {
				Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
				int numberOfCameras = Camera.getNumberOfCameras();
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, cameraInfo);
					if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
						mCameraDevice = Camera.open(i);
						break;
					}
				}
			}else{
				mCameraDevice = Camera.open();
			}
		// No camera of that facing: nothing is held, so a later open can still succeed.
		if (mCameraDevice == null)
			return null;
		mCameraDeviceFront = mCameraFront;
		mUsers++;
		// A deferred release is cancelled, because the device has a user again.
		mHandler.removeMessages(RELEASE_CAMERA);
		mKeepBeforeTime = 0;
		return mCameraDevice;
	}

	public synchronized Camera tryOpen(boolean mCameraFront) {
		return mUsers == 0?open(mCameraFront):null;
	}
	public synchronized void release() {
		if (!(mUsers == 0 || mCameraDevice == null)) {
			mUsers--;
			mCameraDevice.stopPreview();
			releaseCamera();
		}
	}

	private synchronized void releaseCamera() {
		if (mUsers == 0 && mCameraDevice != null) {
			long now = System.currentTimeMillis();
			// Inside the keep window the release is posted for the remaining time, for example
			// 1200 ms when 1800 ms of 3000 have passed.
			if (now < mKeepBeforeTime) {
				mHandler.sendEmptyMessageDelayed(RELEASE_CAMERA, mKeepBeforeTime - now);
				return;
			}
			mCameraDevice.setPreviewCallback(null);
			mCameraDevice.release();
			mCameraDevice = null;
		}
	}
	public synchronized void keep() {
		// Starts a 3000 ms keep window measured from now.
		if (mUsers == 1 || mUsers == 0) {
			mKeepBeforeTime = System.currentTimeMillis() + KEEP_CAMERA_TIMEOUT;
		}
	}

}
