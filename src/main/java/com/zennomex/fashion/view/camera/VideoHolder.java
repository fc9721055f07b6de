/*
 * Wraps a single legacy android.hardware.Camera and keeps its settings: which facing is in use, a
 * three-state flash mode, whether the preview is running, and the display rotation. Preview and
 * picture sizes come from a VideoParameters object keyed by facing. The camera itself is obtained
 * and released through the shared CameraHolder. open gets or reconnects the device, and
 * setVideoParameters applies sizes, flash and rotation. setVideoView then sizes the preview view
 * from the rotation stored by setVideoParameters. Switching facing or the 3:4 flag releases the
 * device, so the next open returns a fresh camera.
 */
package com.zennomex.fashion.view.camera;

import android.annotation.TargetApi;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;

import java.io.IOException;

import org.json.JSONException;

public class VideoHolder {

    public static final String TAG = VideoHolder.class.getSimpleName();
    public static final int FLASH_MODE_ON = 0;
    public static final int FLASH_MODE_AUTO = 1;
    public static final int FLASH_MODE_OFF = 2;
    private boolean mCameraFront = false;
    /**
     * Cycles ON, AUTO, OFF and back to ON through changeFlash. The value only reaches the hardware
     * when setFlash runs.
     */
    private int flashState = FLASH_MODE_ON;
    private boolean isphoto3n4 = false;
    protected Camera mCameraDevice = null;
    /**
     * Set by startPreview and cleared by stopPreview and release. Because of it, startPreview runs
     * the hardware call once, and setPreviewCallback is only applied while a preview is running.
     */
    private boolean hasStartPreview = false;
    /**
     * Clockwise angle computed by cameraDisplayRotation in setVideoParameters. Until that runs it
     * stays 0.
     */
    private int displayOrientation = 0;
    private VideoParameters parameters = new VideoParameters();

    public void unlockCamera() {
        // The usual MediaRecorder sequence is unlock, then setCameraByMediaRecorder, then record,
        // and lock or reconnect afterwards to take the camera back.
        if (mCameraDevice != null)
            mCameraDevice.unlock();
    }

    public void lockCamera() {
        if (mCameraDevice != null)
            mCameraDevice.lock();
    }

    public void setCameraByMediaRecorder(MediaRecorder recorder) {
        if (mCameraDevice != null && recorder != null) {
            recorder.setCamera(mCameraDevice);
        }
    }

    public int getDisplayOrientation() {
        return displayOrientation;
    }

    public void onSave(Bundle outState) {
        outState.putInt("flash", flashState);
        outState.putBoolean("front", mCameraFront);
    }

    public void onReStore(Bundle save) {
        // A missing "flash" key falls back to 0, which is FLASH_MODE_ON.
        flashState = save.getInt("flash", 0);
        mCameraFront = save.getBoolean("front");
    }

    public int getPreviewWidth() {
        return parameters != null ? parameters.getPreviewWidth(mCameraFront) : 0;
    }

    public int getPreviewHeight() {
        return parameters != null ? parameters.getPreviewHeight(mCameraFront) : 0;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int cameraDisplayRotation(int rotation) {
        if (mCameraDevice == null)
            return 0;
        int degrees = 0;
        // Turns the Surface rotation constant into degrees. Any other value leaves degrees at 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        Camera.CameraInfo info = getCameraInfo(mCameraFront);
        int result;
        if (mCameraFront) {
            // For the front camera, the mirrored preview needs the inverse angle. Sensor
            // orientation 270 at ROTATION_0 gives 270, then (360-270)%360 = 90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360; // compensate the mirror
        } else { // back-facing
            // For the back camera, sensor orientation 90 at ROTATION_90 gives (90-90+360)%360 = 0,
            // and at ROTATION_0 it gives 90.
            result = (info.orientation - degrees + 360) % 360;
        }
        Log.e(TAG, "[" + mCameraFront + "=" + info.orientation + " " + degrees + "]" + result);
        return result;
    }

    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public Camera.CameraInfo getCameraInfo(boolean mCameraFront) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        int len = Camera.getNumberOfCameras();
        // The loop stops at the first camera with the requested facing. If none matches, info
        // keeps the data of the last camera enumerated.
        for (int i = 0; i < len; i++) {
            Camera.getCameraInfo(i, info);
            if ((mCameraFront && info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) || (!mCameraFront && info.facing == Camera.CameraInfo.CAMERA_FACING_BACK))
                break;
        }
        return info;
    }

    public boolean isInvalidParameters() {
        return parameters.isInvalidParameters();
    }

    public void initParameters() {
        try {
            parameters.initParameters(mCameraDevice, mCameraFront);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void setVideoParameters(int rotation) {
        if (mCameraDevice != null) {
            // The front camera, or a back camera whose parameters read as invalid, forces flash
            // off and reloads the sizes for the current facing.
            if (mCameraFront || parameters.isInvalidFrontParameters()) { // 前摄像头，不支持闪光
                flashState = FLASH_MODE_OFF;
                try {
                    parameters.initParameters(mCameraDevice, mCameraFront);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            displayOrientation = cameraDisplayRotation(rotation);
            try {
                Camera.Parameters para = mCameraDevice.getParameters();
                // Preview and picture sizes are both looked up for the current facing. Any failure
                // here is printed and the remaining steps are skipped.
                para.setPreviewSize(parameters.getPreviewWidth(mCameraFront), parameters.getPreviewHeight(mCameraFront));
                para.setPictureSize(parameters.getPictureWidth(mCameraFront), parameters.getPictureHeight(mCameraFront));
                mCameraDevice.setParameters(para);
                if (!mCameraFront && parameters.isSupportFlash()) {
                    setFlash();
                }
                // Only a nonzero angle is sent to the camera. An angle of 0 leaves the display
                // orientation untouched.
                if (displayOrientation > 0)
                    mCameraDevice.setDisplayOrientation(displayOrientation);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public final void autoFocus(Camera.AutoFocusCallback callback) {
        if (mCameraDevice != null)
            try {
                mCameraDevice.autoFocus(callback);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
    }

    public final void cancelAutoFocus() {
        if (mCameraDevice != null) {
            try {
                mCameraDevice.cancelAutoFocus();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isEmpty() {
        return mCameraDevice == null;
    }

    public void setPreviewDisplay(SurfaceHolder holder) {
        if (mCameraDevice != null) {
            try {
                mCameraDevice.setPreviewDisplay(holder);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback jpeg) {
        if (mCameraDevice != null)
            mCameraDevice.takePicture(shutter, raw, jpeg);
    }

    public void setPreviewCallback(Camera.PreviewCallback cb) {
        if (mCameraDevice != null && hasStartPreview)
            mCameraDevice.setPreviewCallback(cb);
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public void setPreviewCallbackWithBuffer(Camera.PreviewCallback callback) {
        if (mCameraDevice != null) {
            if (callback == null)
                mCameraDevice.setPreviewCallbackWithBuffer(callback);
            else {
                mCameraDevice.setPreviewCallbackWithBuffer(callback);
                try {
                    Camera.Size size = mCameraDevice.getParameters().getPreviewSize();
                    // NV21 uses 12 bits per pixel, so a 640x480 preview needs 640*480*12/8 =
                    // 460800 bytes per frame.
                    int length = size.width * size.height * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8;
                    // Queues two frame buffers so the camera can fill one while the callback works
                    // on the other. Running out of memory here is caught and printed.
                    for (int n = 0; n < 2; ++n)
                        mCameraDevice.addCallbackBuffer(new byte[length]);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError oe) {
                    oe.printStackTrace();
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public void addCallbackBuffer(byte[] data) {
        if (mCameraDevice != null) {
            mCameraDevice.addCallbackBuffer(data);
        }
    }

    public void setVideoView(CameraPreview preview, int size) {
        int h;
        // At 0 or 180 degrees the height is previewHeight*size/previewWidth. At 90 or 270 the
        // sides swap. For example, a 640x480 preview at 90 degrees with size 720 gives 640*720/480
        // = 960.
        if (displayOrientation / 90 % 2 == 0) {
            h = (int) ((float) (parameters.getPreviewHeight(mCameraFront) * size) / parameters.getPreviewWidth(mCameraFront));
        } else {
            h = (int) ((float) (parameters.getPreviewWidth(mCameraFront) * size) / parameters.getPreviewHeight(mCameraFront));
        }
        preview.setAspectRatio(size, h);
        preview.setVisibility(View.VISIBLE);
    }

    public boolean hasStartPreview() {
        return hasStartPreview;
    }

    public void startPreview() {
        // A failed start is printed and leaves hasStartPreview false, so a later call tries again.
        if (!hasStartPreview && mCameraDevice != null) {
            try {
                mCameraDevice.startPreview();
                hasStartPreview = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    public void stopPreview() {
        if (mCameraDevice != null && hasStartPreview) {
            mCameraDevice.stopPreview();
            hasStartPreview = false;
        }
    }

    public void open() throws RuntimeException {
        // Asks CameraHolder for the requested facing the first time. If a device is already held
        // it reconnects instead, which throws RuntimeException if that fails.
        if (mCameraDevice == null)
            mCameraDevice = CameraHolder.instance().open(mCameraFront);
        else
            reconnect();
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    public void reconnect() {
        if (mCameraDevice != null) {
            try {
                mCameraDevice.reconnect();
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    public void release() {
        // Clearing the device and the preview flag makes the next open fetch a new camera and the
        // next startPreview call the hardware again.
        CameraHolder.instance().release();
        mCameraDevice = null;
        hasStartPreview = false;
    }

    public boolean isCameraFront() {
        return mCameraFront;
    }

    public void changeCameraFront() {
        mCameraFront = !mCameraFront;
        // The new facing takes effect at the next open, since the current device is released here.
        release();
    }

    public int getFlashState() {
        // Reports OFF whenever the camera has no flash, whatever mode was last selected.
        return parameters.isSupportFlash() ? flashState : FLASH_MODE_OFF;
    }

    public void changeFlash() {
        // Steps the mode: ON (0) becomes AUTO (1), AUTO becomes OFF (2), and OFF wraps back to ON.
        flashState = (flashState + 1) % 3;
    }

    public void setFlash() {
        // Only the back camera gets a flash mode. The local parameters variable shadows the
        // VideoParameters field.
        if (mCameraDevice != null && !mCameraFront) {
            Camera.Parameters parameters = mCameraDevice.getParameters();
            switch (flashState) {
                case FLASH_MODE_ON:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                    break;
                case FLASH_MODE_AUTO:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
                    break;
                case FLASH_MODE_OFF:
                    parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                    break;
            }
            mCameraDevice.setParameters(parameters);
        }
    }

    public boolean isPhoto3n4() {
        return isphoto3n4;
    }

    public void changePhoto3n4() {
        isphoto3n4 = !isphoto3n4;
        // Releases the camera, so the next open starts from a fresh device.
        release();
    }

}
