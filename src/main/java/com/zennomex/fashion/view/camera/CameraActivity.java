/*
 * Runs the camera screen: a live preview with a hand-type banner, a 3-2-1 countdown before each
 * shot, and a path through the album and cropping. Either path ends in gotoPreview, which starts
 * the next screen with the image uri and a layout type. Control runs through handleMessage.
 * start_camera opens the device through mVideoHolder and binds one of the two surface views.
 * start_preview_display then starts the preview once surfaceChanged has supplied a holder.
 * _pictureTaken goes from OFF to ON, then ING and CLOSE, then back to OFF, and it locks the
 * controls during a capture. isPause, set in onPause, stops the camera from starting again.
 */
package com.zennomex.fashion.view.camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.inject.InjectData;
import com.zennomex.fashion.inject.InjectView;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.net.NetHandler;
import com.zennomex.fashion.util.Consts;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.image.Utils;
import com.zennomex.fashion.view.BaseFragmentActivity;
import com.zennomex.fashion.view.custom.CameraAdapter;
import com.zennomex.fashion.view.custom.DotView;
import com.zennomex.fashion.view.custom.FocusRectangle;
import com.zennomex.fashion.view.custom.LoopViewPager;
import com.zennomex.fashion.view.custom.RoundRectImageDrawable;

import java.util.ArrayList;
import java.util.Observable;

public class CameraActivity extends BaseFragmentActivity<JsonModel<NetHandler>> implements SurfaceHolder.Callback,
        Camera.PictureCallback, PageSelect {

    /**
     * Codes for messages that handleMessage dispatches; the countdown runs through codes 9, 8, 7
     * and 6, one every 500 ms.
     */
    private final int auto_focus = 1, auto_focus_clear = 2, start_camera = 3, start_preview_display = 4, init_camera = 5,
            camera_count_down_0 = 6, camera_count_down_1 = 7, camera_count_down_2 = 8, camera_count_down_3 = 9,
            camera_jc_init = 10, reset_camera = 11;
    @InjectView(R.id.camera_count_down)
    private TextView camera_count_down;

    @InjectView(R.id.surfaceview_1n1)
    private CameraPreview surfaceview_1n1;

    @InjectView(R.id.surfaceview_3n4)
    private CameraPreview surfaceview_3n4;

    @InjectView(R.id.para_size)
    private ImageView para_size;
    @InjectView(R.id.para_change_camera)
    private ImageView para_change_camera;
    @InjectView(R.id.btn_ablum)
    private TextView btn_ablum;
    @InjectView(R.id.btn_snap)
    private ImageView btn_snap;
    @InjectView(R.id.para_flash)
    private ImageView para_flash;
    @InjectView(R.id.focus_rectangle)
    private FocusRectangle mFocusRectangle;
    @InjectView(R.id.hf_dot)
    private DotView hf_dot;
    @InjectView(R.id.hf_banner)
    private LoopViewPager hf_banner;
    @InjectView(R.id.focus)
    private RelativeLayout focusView;

    @InjectView(R.id.hf_camera_btn)
    private TextView hf_camera_btn;
    @InjectView(R.id.jiaochengbg)
    private RelativeLayout jiaochengbg;

    private AnimationDrawable animation;

    /**
     * marks, product_id and title are passed on to the next screen; they are restored in
     * initDataBundle and replaced by a REQUEST_TRY_OTHER_PRODUCT_CAMERA result.
     */
    @InjectData
    private ArrayList<String> marks;// 属性
    @InjectData
    private String product_id;
    @InjectData
    private String title;

    @Override
    public int getLayoutID() {
        return R.layout.hf_camera;
    }

    @Override
    public void initDataBundle(Bundle savedInstanceState) {
        // A fresh start has no saved state, and the injected values are kept.
        if (savedInstanceState != null) {
            marks = savedInstanceState.getStringArrayList("marks");
            title = savedInstanceState.getString("title");
            product_id = savedInstanceState.getString("product_id");
        }
    }

    @Override
    protected JsonModel<NetHandler> initJsonModel() {
        return null;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相册
        if (Consts.REQUEST_ALBUM == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    CameraUtils.startCropImage(data.getData(), this, Consts.REQUEST_WATCH);
                }
            }
        } else if (Consts.REQUEST_WATCH == requestCode) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    gotoPreview(data.getData());
                }
            } else if (resultCode == RESULT_CANCELED) {
                sendEmptyMessage(start_camera);
            }
        } else if (Consts.REQUEST_PREVIEW == requestCode) {
            // Coming back with OK or CANCELED restarts the camera with the controls unlocked;
            // result 999 is passed to the caller and this screen closes.
            if (resultCode == RESULT_OK || resultCode == RESULT_CANCELED) {
                sendEmptyMessage(reset_camera);
            } else if (resultCode == 999) {
                setResult(resultCode);
                finish();
            }
        }else if(Consts.REQUEST_TRY_OTHER_PRODUCT_CAMERA == requestCode && RESULT_OK == resultCode && data != null){
            product_id = data.getStringExtra("product_id");
            title = data.getStringExtra("title");
            marks = data.getStringArrayListExtra("marks");
            gotoPreview(uri);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.actionbar_home_btn:
            // Every control below is ignored from the capture request (ING) until reset_camera
            // sets OFF; CLOSE comes from the shutter in between.
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                finish();
            }
            break;
        case R.id.jiaochengbg:
            // On first use, one tap shows the second tutorial image through camera_jc_init, and
            // the next tap hides the overlay and starts the snap animation.
            if (isAgain) {
                sendEmptyMessageDelayed(camera_jc_init, 10);
            } else {
                jiaochengbg.setVisibility(View.GONE);
                animation.start();
            }
            break;
        case R.id.para_size:
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                // Toggles the aspect ratio; set3n4 then swaps the visible preview view and reopens
                // the camera.
                mVideoHolder.changePhoto3n4();
                set3n4();
            }
            break;
        case R.id.para_change_camera:
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                changeCamera();
            }
            break;
        case R.id.para_flash:
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                setFlash();
            }
            break;
        case R.id.btn_ablum:
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                CameraUtils.gotoAlbumView(this, Consts.REQUEST_ALBUM);
            }
            break;
        case R.id.btn_snap:
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                // Starts the countdown; the photo is requested when it reaches 0.
                sendEmptyMessage(camera_count_down_3);
            }
            break;
        case R.id.hf_camera_btn:
            if (_pictureTaken != PICTURE_TAKEN_ING && _pictureTaken != PICTURE_TAKEN_CLOSE) {
                changeHand();
            }
            break;

        default:
            super.onClick(v);
            break;
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        Bitmap tmp;
        Uri uri;
        // A null result shows an error and goes through reset_camera, which sets _pictureTaken
        // back to OFF.
        if (data == null) {
            showToast(R.string.hf_camera_error);
            // The controls unlock and the preview starts again.
            mVideoHolder.release();
            sendEmptyMessage(reset_camera);
        } else {
            // The device is released before the JPEG is decoded. The bitmap is built using the
            // facing, display orientation and aspect ratio that were in use at capture.
            mVideoHolder.setPreviewCallbackWithBuffer(null);
            mVideoHolder.release();
            try {
                tmp = CameraUtils.getShotBitmap(data, mVideoHolder.isCameraFront(),
                        mVideoHolder.getDisplayOrientation(), mVideoHolder.isPhoto3n4());
                Log.e("", "Bitmap:[" + tmp.getWidth() + "," + tmp.getHeight() + "]");
                uri = FileManager.saveBitmap(this, tmp, true, 100, true);
                gotoPreview(uri);
            } catch (Exception e) {
                e.printStackTrace();
                sendEmptyMessage(reset_camera);
            } catch (OutOfMemoryError oe) {
                oe.printStackTrace();
                sendEmptyMessage(reset_camera);
            }
        }
    }

    @Override
    public void viewCreated() {
        // 点亮屏幕
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setTitle(R.string.hf_title_camera);
        setHomeAction(R.drawable.nav_icon_cancel);
        // The banner holds two hand images, so indices 0 and 1 match the values of handType.
        adapter = new CameraAdapter(this, this, hf_banner, hf_dot, null);
        hf_banner.setAdapter(adapter);

        ArrayList<Integer> data = new ArrayList<Integer>();
        data.add(R.drawable.handtype01);
        data.add(R.drawable.handtype02);
        adapter.setData(data, false);
        adapter.notifyDataSetChanged();

        // The snap button's drawable must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        animation = (AnimationDrawable) btn_snap.getDrawable();

        initCameraSize();

        // Tapping the preview area asks for a new focus.
        focusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoFocus();
            }
        });

        // 设置手型
        setHand();
        // 获取本地图片进行显示
        setLastPhoto();
        // 设置分辨率
        set3n4();
        // 设置闪光灯
        showFlash();
        // 首次使用时显示教程
        if (SharedDataBase.getInstance().isFirstCamera()) {
            // First use: the animation is paused behind the tutorial, and isAgain makes the first
            // tap advance to the second tutorial image.
            animation.stop();
            jiaochengbg.setVisibility(View.VISIBLE);
            isAgain = true;
        } else {
            animation.start();
        }
    }

    /**
     * Sizes the focus area from the screen width w. A 3:4 ratio gives a width of w*3/4 and a
     * height of w, so w=1080 yields 810x1080. Otherwise the area is 1080x1080.
     */
    private void initCameraSize() {
        int w = SharedDataBase.getInstance().getScreenWidth();
        int h = mVideoHolder.isPhoto3n4() ? w * 3 / 4 : w;
        ViewGroup.LayoutParams lp = focusView.getLayoutParams();
        lp.width = h;
        lp.height = w;
        focusView.setLayoutParams(lp);
    }

    /**
     * Capture states. OFF is the start and the state after a reset. ON means the preview is
     * running. ING means takePicture was called. CLOSE means the shutter fired.
     */
    private final static int PICTURE_TAKEN_OFF = -1;
    private final static int PICTURE_TAKEN_ON = 0;
    private final static int PICTURE_TAKEN_CLOSE = 1;
    private final static int PICTURE_TAKEN_ING = 2;
    private int _pictureTaken = PICTURE_TAKEN_OFF;

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
        // Posted by set3n4, so the focus area is resized before the camera opens for the new
        // ratio.
        case init_camera:
            initCameraSize();
            startCamera();
            break;
        // Replaces the overlay's content with the second tutorial image, centred at the bottom.
        // Its bottom margin is the bar height minus (the snap button's bottom plus the jc_camera
        // dimension). Bar 400, button bottom 300 and dimension 20 give a margin of 80.
        case camera_jc_init:
            jiaochengbg.removeAllViews();
            ImageView hf_camera_1 = new ImageView(this);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            lp.setMargins(0, 0, 0, hf_camera_bottom.getMeasuredHeight()
                    - (btn_snap.getBottom() + getResources().getDimensionPixelSize(R.dimen.jc_camera)));
            hf_camera_1.setImageResource(R.drawable.hf_jc_camera_1);
            jiaochengbg.addView(hf_camera_1, lp);
            isAgain = false;
            break;
        // Shared recovery path: it unlocks the controls, restarts the animation and reopens the
        // camera.
        case reset_camera:
            _pictureTaken = PICTURE_TAKEN_OFF;
            if (animation != null) {
                animation.start();
            }
            startCamera();
            break;
        // Shows 3, 2 and 1 at 0, 500 and 1000 ms and captures at 1500 ms; a focus request at 200
        // ms lets focusing run during the count.
        case camera_count_down_3:
            camera_count_down.setVisibility(View.VISIBLE);
            camera_count_down.setText("3");
            sendEmptyMessageDelayed(camera_count_down_2, 500);
            sendEmptyMessageDelayed(auto_focus, 200);
            break;
        case camera_count_down_2:
            camera_count_down.setText("2");
            sendEmptyMessageDelayed(camera_count_down_1, 500);
            break;
        case camera_count_down_1:
            camera_count_down.setText("1");
            sendEmptyMessageDelayed(camera_count_down_0, 500);
            break;
        case camera_count_down_0:
            // 开始拍照
            takeCamera();
            camera_count_down.setText("");
            camera_count_down.setVisibility(View.GONE);
            // The animation is stopped once capture is requested; reset_camera starts it again.
            if (animation != null) {
                animation.stop();
            }
            break;
        // The rectangle shows the focus start before the device is asked to focus; onAutoFocus
        // then shows the result.
        case auto_focus:
            // 显示自动对焦动画
            mFocusRectangle.showStart();
            // 开始自动对焦
            mVideoHolder.autoFocus(autoFocus);
            break;
        case auto_focus_clear:
            mFocusRectangle.clear();
            break;
        case start_camera:
            startCamera();
            break;
        case start_preview_display:
            startPreviewDisplay();
            break;
        default:
            break;
        }
    }

    /**
     * Marks a pending capture. Whichever path calls takePicture clears it first: autoFocus when
     * the rectangle is already in state 3, or the onAutoFocus callback.
     */
    @InjectData
    private boolean isTakeCamera = false;

    private void takeCamera() {
        // The shutter is not fired here: autoFocus either captures at once or posts auto_focus,
        // and the capture then happens in onAutoFocus.
        isTakeCamera = true;
        autoFocus();

    }

    private void startCamera() {
        // Does nothing while paused; onResumeView posts start_camera again.
        if (!isPause) {
            try {
                // If opening throws, the device is released and this attempt ends with no retry; a
                // later start_camera, camera switch or resume tries again.
                mVideoHolder.open();
            } catch (RuntimeException e) {
                mVideoHolder.release();
                return;
            }
            // Parameters are only rebuilt when the holder reports them invalid, so settings kept
            // from an earlier open are reused.
            if (mVideoHolder.isInvalidParameters()) {
                mVideoHolder.initParameters();
            }
            int rotation = getWindowManager().getDefaultDisplay().getRotation();
            mVideoHolder.setVideoParameters(rotation);
            int w = SharedDataBase.getInstance().getScreenWidth();
            // The preview height is w*3/4 for 3:4 and w for 1:1, and this activity listens to the
            // surface callbacks of that view.
            if (mVideoHolder.isPhoto3n4()) {
                mVideoHolder.setVideoView(surfaceview_3n4, w * 3 / 4);
                addCallback(surfaceview_3n4);
            } else {
                mVideoHolder.setVideoView(surfaceview_1n1, w);
                addCallback(surfaceview_1n1);
            }
            // Drops any pending request so that each open posts only one preview start.
            removeMessages(start_preview_display);
            sendEmptyMessage(start_preview_display);
        }
    }

    private void addCallback(CameraPreview surfaceview) {
        SurfaceHolder thisSurfaceHolder = surfaceview.getHolder();
        thisSurfaceHolder.addCallback(this);
        thisSurfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    // 开启预览
    private void startPreviewDisplay() {
        // Runs on the UI thread, which also delivers surfaceChanged, so it does not wait for the
        // surface: without one it does nothing, and surfaceChanged posts it again.
        if (!isPause && surfaceTexture != null) {
            // The preview is bound to the holder delivered by surfaceChanged, then started and
            // focused.
            mVideoHolder.setPreviewDisplay(surfaceTexture);
            mVideoHolder.startPreview();
            autoFocus();
            // ON is set only after the preview runs, and a capture fires only when the state is
            // ON.
            _pictureTaken = PICTURE_TAKEN_ON;
        }
    }

    private void autoFocus() {
        // Nothing happens before the preview starts. If the rectangle is missing or not yet in
        // state 3, a single auto_focus is posted 200 ms later, replacing any pending one.
        if (mVideoHolder.hasStartPreview()) {
            // 3 表示已对焦完成
            if (mFocusRectangle == null || mFocusRectangle.getState() != 3) {
                removeMessages(auto_focus);
                sendEmptyMessageDelayed(auto_focus, 200);
            } else {
                if (isTakeCamera) {
                    isTakeCamera = false;
                    if (_pictureTaken == PICTURE_TAKEN_ON) {
                        // The shutter callback, no raw callback, and this activity as the JPEG
                        // callback that receives the bytes in onPictureTaken.
                        mVideoHolder.takePicture(mShutterCallback, null, CameraActivity.this);
                        _pictureTaken = PICTURE_TAKEN_ING;
                    }
                }
            }
        }
    }

    /**
     * True from onPause until onResumeView, and checked by startCamera, startPreviewDisplay and
     * the focus callback.
     */
    @InjectData
    private boolean isPause;

    @Override
    public void onResumeView() {
        // Posts the camera start rather than running it directly, and drops a pending start so
        // only one runs.
        isPause = false;
        removeMessages(start_camera);
        sendEmptyMessage(start_camera);
    }

    @Override
    public void onRefreshComplete() {

    }

    // 快门
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {
        @Override
        public void onShutter() {
            // Moves the state from ING to CLOSE; the controls stay locked until reset_camera.
            _pictureTaken = PICTURE_TAKEN_CLOSE;
        }
    };

    private Camera.AutoFocusCallback autoFocus = new Camera.AutoFocusCallback() {
        @Override
        public void onAutoFocus(boolean success, Camera camera) {
            // Focus results that arrive while paused are ignored, so nothing is drawn and no
            // capture happens on a released device.
            if (isPause || mFocusRectangle == null) {
                return;
            }
            if (success) {
                mFocusRectangle.showSuccess();
            } else {
                mFocusRectangle.showFail();
            }
            // The success or fail mark is cleared one second later.
            sendEmptyMessageDelayed(auto_focus_clear, 1000);

            // 判断是否要拍照
            if (isTakeCamera) {
                isTakeCamera = false;
                // 重新判断是否要拍照
                if (_pictureTaken == PICTURE_TAKEN_ON) {
                    // 执行拍照，快门，保存
                    mVideoHolder.takePicture(mShutterCallback, null, CameraActivity.this);
                    // 设置正在拍照
                    _pictureTaken = PICTURE_TAKEN_ING;
                }
            }

        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // `isPause` stops startCamera and the preview start. Releasing here frees the device while
        // the screen is hidden.
        isPause = true;
        // The preview buffer callback is removed before release, so no frames are delivered to
        // this activity while paused.
        mVideoHolder.setPreviewCallbackWithBuffer(null);
        mVideoHolder.release();
    }

    private CameraAdapter adapter;
    @InjectView(R.id.hf_camera_bottom)
    private View hf_camera_bottom;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the surface reference so no later preview start can use it.
        surfaceTexture = null;
    }

    @Override
    public void update(int reqid, Observable observable, Object data) {

    }

    /**
     * The holder of the visible preview view. It is null until surfaceChanged and cleared by
     * set3n4, surfaceDestroyed and onDestroy.
     */
    private SurfaceHolder surfaceTexture;

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e(TAG, "surfaceCreated");
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        Log.e(TAG, "surfaceChanged : " + holder + " [" + width + " " + height + "]");
        // The surface is taken only once it has a size, not on creation; the preview starts on it.
        surfaceTexture = holder;
        sendEmptyMessage(start_preview_display);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e(TAG, "surfaceDestroyed");
        // A destroyed surface is not used again; the preview waits for the next surfaceChanged.
        if (surfaceTexture == holder) {
            surfaceTexture = null;
        }
    }

    private void setLastPhoto() {
        // Index 1 is the top compound drawable; its minimum size sets the thumbnail size, and when
        // there is no thumbnail the default icon stays.
        Drawable drap = btn_ablum.getCompoundDrawables()[1];
        Bitmap photo = Utils.getLastAlbumThumbnail(CameraActivity.this, drap.getMinimumWidth(),
                drap.getMinimumHeight());
        if (photo != null) {
            RoundRectImageDrawable roundImg = new RoundRectImageDrawable(photo);
            btn_ablum.setCompoundDrawablesWithIntrinsicBounds(null, roundImg, null, null);
        }
    }

    private void setFlash() {
        // Moves to the next flash mode; showFlash then applies it and updates the icon.
        mVideoHolder.changeFlash();
        showFlash();
    }

    private void showFlash() {
        // The state is read before it is applied. Icons: 0 is on, 1 is auto and 2 is off, and any
        // other value leaves the icon unchanged.
        int state = mVideoHolder.getFlashState();
        mVideoHolder.setFlash();
        // 设置图标
        switch (state) {
        case 0:
            para_flash.setImageResource(R.drawable.takephoto_icon_flash_on);
            break;
        case 1:
            para_flash.setImageResource(R.drawable.takephoto_icon_flash_auto);
            break;
        case 2:
            para_flash.setImageResource(R.drawable.takephoto_icon_flash_off);
            break;
        default:
            break;
        }
    }

    /**
     * True only while the first tutorial image is showing; the first tap clears it by posting
     * camera_jc_init.
     */
    @InjectData
    private boolean isAgain = false;

    private void changeCamera() {
        // Flips the facing; the next start_camera asks the holder for the other camera.
        mVideoHolder.changeCameraFront();
        sendEmptyMessage(start_camera);
    }

    /**
     * Shows the preview view in use and hides the other. The surface is cleared so
     * startPreviewDisplay waits for the active view's surfaceChanged. init_camera then resizes
     * the focus area and reopens the camera.
     */
    private void set3n4() {
        if (mVideoHolder.isPhoto3n4()) {
            para_size.setImageResource(R.drawable.takephoto_icon_3n4);
            surfaceview_1n1.setVisibility(View.GONE);
            surfaceview_3n4.setVisibility(View.VISIBLE);
        } else {
            para_size.setImageResource(R.drawable.takephoto_icon_1n1);
            surfaceview_3n4.setVisibility(View.GONE);
            surfaceview_1n1.setVisibility(View.VISIBLE);
        }
        surfaceTexture = null;
        sendEmptyMessage(init_camera);
        hf_dot.reset();
    }

    /**
     * Holds the camera and its settings for the whole screen: facing, aspect ratio, flash and
     * orientation.
     */
    private VideoHolder mVideoHolder = new VideoHolder();

    /**
     * Hand type 0 or 1, which is also the banner page index.
     */
    @InjectData
    private int handType = 0;

    private void changeHand() {
        // Alternates between 0 and 1; setHand moves the banner to that page.
        handType = (handType + 1) % 2;
        setHand();
    }

    private void setHand() {
        hf_banner.setCurrentItem(handType);
    }

    @Override
    public void select(int n) {
        handType = n;
        if (handType == 0) {
            hf_camera_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.takephoto_icon_handtype02, 0, 0);
        } else {
            hf_camera_btn.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.takephoto_icon_handtype01, 0, 0);
        }
    }

    @InjectData
    private boolean isFirst = true;

    @Override
    public void onActionBarItem(int itemid) {

    }

    /**
     * Encodes hand and ratio as one type. Hand 0 gives 0 for 3:4 and 1 for 1:1, and hand 1 gives 2
     * and 3. With non-empty marks it starts the preview screen; otherwise it stores the uri for
     * REQUEST_TRY_OTHER_PRODUCT_CAMERA and starts the other screen. Both use REQUEST_PREVIEW.
     */
    private void gotoPreview(Uri uri) {
        int type;
        if (handType == 0) {
            if (mVideoHolder.isPhoto3n4()) {
                type = 0;
            } else {
                type = 1;
            }
        } else {
            if (mVideoHolder.isPhoto3n4()) {
                type = 2;
            } else {
                type = 3;
            }
        }
        if(marks != null && !marks.isEmpty()){
            IntentUtil.startActivityPreview(title, product_id, marks, type, uri,
                    this, Consts.REQUEST_PREVIEW);
        }else{
            this.uri = uri;
            IntentUtil.startActivityPaishou(title, product_id, marks, type, uri, this, Consts.REQUEST_PREVIEW);
        }
    }
    
    /**
     * Set only by gotoPreview when marks are empty, and read back when another product is chosen.
     */
    @InjectData
    private Uri uri;
}
