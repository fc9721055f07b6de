package com.zennomex.fashion.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.custom.RoundRectImageDrawable;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;
import com.zennomex.fashion.view.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;

/** Camera, album crop and the paishou screen, with Robolectric's camera standing in for the device's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CameraJobsTest.ShotCamera.class)
public class CameraJobsTest {

	/** The device's camera: its shot hands over the JPEG the test gave it; focusing waits for the test. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		static byte[] jpeg;
		static ShotCamera last;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			last = this;
		}

		String flash() {
			return getParameters().getFlashMode();
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback cb) {
			shutter.onShutter();
			cb.onPictureTaken(jpeg, null);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestApp.setUp();
		org.robolectric.shadows.ShadowLog.stream = System.out;
		// a fresh device: the holder is the app's one for the process
		CameraHolder.instance().clear();
		ShotCamera.last = null;
		ShadowCamera.clearCameraInfo();
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		Camera back = Camera.open(0);
		Camera.Parameters p = back.getParameters();
		p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		back.release();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		ShotCamera.jpeg = out.toByteArray();
		// the launcher's splash stores the screen size every screen here lays out by
		final Activity splash = TestApp.open(RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName()));
		TestApp.waitFor(() -> splash.isFinishing());
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	static Activity open(ShadowActivity.IntentForResult go, int code) throws Exception {
		assertEquals(code, go.requestCode);
		return TestApp.open(go.intent);
	}

	/** The preview's surface gets its size, as the window gives it once the camera has hooked on to it. */
	private static void surface(Activity a, int id) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(id)).getFakeSurfaceHolder();
		while (h.getCallbacks().isEmpty()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceChanged(h, 0, 720, 720);
		}
	}

	private static CameraActivity openCamera(ShadowActivity.IntentForResult go) throws Exception {
		assertEquals(140, go.requestCode);
		ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, go.intent).create().start()
				.postCreate(null).resume();
		surface(c.get(), R.id.surfaceview_1n1);
		c.visible();
		return c.get();
	}

	/** Snap: 3-2-1, focus, shot; returns the screen the photo went to. */
	private static ShadowActivity.IntentForResult shoot(CameraActivity cam) throws Exception {
		cam.findViewById(R.id.btn_snap).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		TextView count = (TextView) cam.findViewById(R.id.camera_count_down);
		assertEquals("3", count.getText().toString());
		later(500);
		assertEquals("2", count.getText().toString());
		later(500);
		assertEquals("1", count.getText().toString());
		later(500);
		assertEquals(View.GONE, count.getVisibility());
		assertTrue(ShotCamera.last.hasRequestedAutoFocus());
		ShotCamera.last.invokeAutoFocusCallback(true, null);
		TestApp.waitFor(() -> shadowOf(cam).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult go = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(143, go.requestCode);
		return go;
	}

	private static Bitmap bitmap(Uri uri) {
		return BitmapFactory.decodeFile(uri.getPath());
	}

	@Test
	public void mainCameraButtonShootsSquarePhotoForPaishouThroughTutorialAndCountdown() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tp_bottom_camera).performClick();
		CameraActivity cam = openCamera(shadowOf(main).getNextStartedActivityForResult());

		View tutorial = cam.findViewById(R.id.jiaochengbg);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		tutorial.performClick();
		later(10);
		assertTrue(((android.view.ViewGroup) tutorial).getChildAt(0) instanceof ImageView);
		tutorial.performClick();
		assertEquals(View.GONE, tutorial.getVisibility());

		ShadowActivity.IntentForResult go = shoot(cam);
		assertEquals(PaishouActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals(1, go.intent.getIntExtra("state", -1));
		Bitmap photo = bitmap(go.intent.getData());
		assertEquals(1280, photo.getWidth());
		assertEquals(1280, photo.getHeight());

		// back from paishou: the camera is live again for another shot
		shadowOf(cam).receiveResult(go.intent, Activity.RESULT_OK, null);
		ShotCamera.last = null;
		TestApp.waitFor(() -> ShotCamera.last != null && ShotCamera.last.isPreviewing());
		cam.findViewById(R.id.actionbar_home_btn).performClick();
		assertTrue(cam.isFinishing());
	}

	@Test
	public void productCameraGoesToPreviewWithMarksAtChosenRatioAndHand() throws Exception {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		Intent extras = new Intent();
		extras.putExtra("id", "101");
		BaseActivity.newInstance(parent, extras, BaseActivity.ActivityType.hf_product_detail, 0);
		final Activity product = TestApp.open(shadowOf(parent).getNextStartedActivity());
		TestApp.waitFor(() -> ((TextView) product.findViewById(R.id.name)).getText().length() > 0);
		product.findViewById(R.id.camera).performClick();
		CameraActivity cam = openCamera(shadowOf(product).getNextStartedActivityForResult());

		cam.findViewById(R.id.para_size).performClick();
		assertEquals(View.GONE, cam.findViewById(R.id.surfaceview_1n1).getVisibility());
		surface(cam, R.id.surfaceview_3n4);
		later(10);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.surfaceview_3n4).getVisibility());
		cam.findViewById(R.id.hf_camera_btn).performClick();

		ShadowActivity.IntentForResult go = shoot(cam);
		assertEquals(PreviewActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals(2, go.intent.getIntExtra("state", -1));
		assertEquals("101", go.intent.getStringExtra("product_id"));
		assertEquals(10, go.intent.getStringArrayListExtra("marks").size());
		Bitmap photo = bitmap(go.intent.getData());
		assertEquals(960, photo.getWidth());
		assertEquals(1280, photo.getHeight());
	}

	/** The camera as the main screen's button starts it. */
	private static CameraActivity camera() throws Exception {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		IntentUtil.startActivityForResult(parent, CameraActivity.class, 140);
		return openCamera(shadowOf(parent).getNextStartedActivityForResult());
	}

	static Uri photo(Context ctx, String name, int w, int h) throws Exception {
		File f = new File(ctx.getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return Uri.fromFile(f);
	}

	private static int icon(Activity a, int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void frontAndBackSwitchThenFlashCyclesOnAutoOffWithIcons() throws Exception {
		CameraActivity cam = camera();
		cam.findViewById(R.id.para_change_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		assertTrue(ShotCamera.last.isPreviewing());
		cam.findViewById(R.id.para_change_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(ShotCamera.last.isPreviewing());
		assertEquals("off", ShotCamera.last.flash());

		int[] icons = { R.drawable.takephoto_icon_flash_on, R.drawable.takephoto_icon_flash_auto, R.drawable.takephoto_icon_flash_off };
		String[] modes = { "on", "auto", "off" };
		for (int i = 0; i < 3; i++) {
			cam.findViewById(R.id.para_flash).performClick();
			assertEquals(icons[i], icon(cam, R.id.para_flash));
			assertEquals(modes[i], ShotCamera.last.flash());
		}
	}

	@Test
	public void albumShowsLastPhotoAndItsPickIsCroppedSquareForPaishou() throws Exception {
		// a photo in the device's album, as a gallery puts it there
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "last.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		Uri last = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		OutputStream os = media.openOutputStream(last);
		Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		os.close();
		CameraActivity cam = camera();
		TextView btn = (TextView) cam.findViewById(R.id.btn_ablum);
		assertTrue(btn.getCompoundDrawables()[1] instanceof RoundRectImageDrawable);

		btn.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(141, pick.requestCode);
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(last));
		ShadowActivity.IntentForResult crop = shadowOf(cam).getNextStartedActivityForResult();
		final Activity watch = open(crop, 142);
		watch.findViewById(R.id.img_watch_ok).performClick();
		TestApp.waitFor(() -> watch.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(watch).getResultCode());
		Uri cropped = shadowOf(watch).getResultIntent().getData();
		assertEquals(1280, bitmap(cropped).getWidth());

		shadowOf(cam).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(watch).getResultIntent());
		ShadowActivity.IntentForResult go = shadowOf(cam).getNextStartedActivityForResult();
		assertEquals(PaishouActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals(cropped, go.intent.getData());
	}

	@Test
	public void paishouPicksProductInTryModeOpensPreviewAndPassesResultUp() throws Exception {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		Uri shot = photo(parent, "shot.jpg", 960, 1280);
		IntentUtil.startActivityPaishou(null, null, null, 0, shot, parent, 143);
		Activity paishou = open(shadowOf(parent).getNextStartedActivityForResult(), 143);
		ViewGroup.LayoutParams lp = paishou.findViewById(R.id.hf_preview).getLayoutParams();
		assertEquals(540, lp.width);
		assertEquals(720, lp.height);

		paishou.findViewById(R.id.hf_preview_btn).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(paishou).getNextStartedActivityForResult();
		assertTrue(pick.intent.getBooleanExtra("try", false));
		final Activity products = open(pick, 135);
		final RTPullMultiColumnListView list = (RTPullMultiColumnListView) products.findViewById(R.id.list);
		TestApp.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertTrue(products.isFinishing());
		Intent chosen = shadowOf(products).getResultIntent();

		shadowOf(paishou).receiveResult(pick.intent, Activity.RESULT_OK, chosen);
		ShadowActivity.IntentForResult preview = shadowOf(paishou).getNextStartedActivityForResult();
		assertEquals(143, preview.requestCode);
		assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(chosen.getStringExtra("product_id"), preview.intent.getStringExtra("product_id"));
		assertEquals(chosen.getStringArrayListExtra("marks"), preview.intent.getStringArrayListExtra("marks"));
		assertEquals(0, preview.intent.getIntExtra("state", -1));
		assertEquals(shot, preview.intent.getData());

		shadowOf(paishou).receiveResult(preview.intent, 999, null);
		assertTrue(paishou.isFinishing());
		assertEquals(999, shadowOf(paishou).getResultCode());
	}
}
