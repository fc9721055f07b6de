/*
 * Robolectric tests that drive the camera screen from its callers through shot, album crop and
 * paishou, with the ShotCamera shadow handing back a prepared JPEG in place of a sensor. Every
 * screen is built by `screen` or `openCamera` and recorded in the static `screens` map, so `close`
 * can destroy it after the test; PreviewShareJobsTest reuses these helpers and this map.
 * Start-for-result round trips follow one order: `go` pops the started intent and checks its
 * request code, `open` pauses and stops the caller and builds the target, and `back` restarts the
 * caller, delivers the result and resumes it. `surface` and `shoot` stand in for the window and
 * the user: one gives the preview its size, the other runs the countdown and the autofocus.
 */
package com.zennomex.fashion.view.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.custom.LoopViewPager;
import com.zennomex.fashion.view.custom.RoundRectImageDrawable;
import com.zennomex.fashion.view.main.MainActivity;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;

import org.junit.After;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/** Camera, album crop and paishou; Robolectric's camera stands in for the device's. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = CameraJobsTest.ShotCamera.class)
public class CameraJobsTest {

	/** The device's camera: its shot hands over the JPEG the test gave it. */
	@Implements(Camera.class)
	public static class ShotCamera extends ShadowCamera {
		/**
		 * Returned by every takePicture call; setUp sets a 1280 x 960 shot, and a test may replace
		 * it before shooting.
		 */
		static byte[] jpeg;
		/**
		 * Set on every startPreview, so tests null it and then check it again to prove that a new
		 * preview started.
		 */
		static ShotCamera last;

		@Implementation
		protected void startPreview() {
			super.startPreview();
			// Recorded after the real startPreview so that isPreviewing() on `last` is already
			// true.
			last = this;
		}

		@Implementation
		protected void takePicture(Camera.ShutterCallback shutter, Camera.PictureCallback raw, Camera.PictureCallback cb) {
			// Runs synchronously on the caller's thread: shutter first, then the JPEG callback;
			// the raw callback is never called.
			shutter.onShutter();
			cb.onPictureTaken(jpeg, null);
		}

		String flash() {
			// Reads the parameters currently held by this camera, so it reflects what the screen
			// last set.
			return getParameters().getFlashMode();
		}

		int pictureWidth() {
			return getParameters().getPictureSize().width;
		}
	}

	/** Screens a test opened, closed after it so none hears the next test's bus messages. */
	static final Map<Activity, ActivityController<? extends Activity>> screens = new LinkedHashMap<>();

	/** The app's start up to its splash, which stores the screen width the screens here lay out by. */
	static void begin() throws Exception {
		TestApp.setUp();
		// The launch intent of the app's own package; its class is loaded by name, so the splash
		// runs exactly as a device start would.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = screen(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		// The splash finishing is the sign that its start-up work, including storing the screen
		// width, is done.
		TestApp.waitFor(() -> splash.isFinishing());
	}

	@After
	public void end() {
		close();
	}

	static void close() {
		// Destroys in the order the screens were opened, since the map keeps insertion order, and
		// then empties the shared map so no screen outlives its test.
		for (ActivityController<? extends Activity> c : screens.values()) {
			c.destroy();
		}
		screens.clear();
	}

	@Before
	public void setUp() throws Exception {
		begin();
		CameraHolder.instance().clear(); // a fresh device: the holder is one for the process
		ShadowCamera.clearCameraInfo();
		// Two cameras, with facing = id: 0 is back (CAMERA_FACING_BACK), 1 is front; the back one
		// is mounted at 90 degrees and the front one at 270.
		for (int id = 0; id < 2; id++) {
			Camera.CameraInfo info = new Camera.CameraInfo();
			info.facing = id;
			info.orientation = id == 0 ? 90 : 270;
			ShadowCamera.addCameraInfo(id, info);
		}
		Camera back = Camera.open(0);
		// The flash test expects "off" as the screen's starting mode.
		back.getParameters().setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
		back.release();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A 4:3 landscape shot; the tests expect it as 1280 x 1280 for 1:1 and 960 x 1280 for 3:4.
		Bitmap.createBitmap(1280, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		ShotCamera.jpeg = out.toByteArray();
	}

	static <T extends Activity> T screen(Class<T> cls, Intent intent) {
		// setup() runs create, start, postCreate, resume and visible; recording the controller
		// lets close() destroy the screen later.
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		screens.put(c.get(), c);
		return c.get();
	}

	static Activity parent() {
		// A bare Activity with no intent, used only as a caller that starts screens for result.
		return screen(Activity.class, null);
	}

	static void later(long ms) {
		// Advances the main looper's clock by ms and runs every task that falls due, which steps
		// the countdown and other delayed posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** What `from` started for result, its request code checked. */
	static IntentForResult go(Activity from, int code) {
		// Pops the oldest recorded start, so each start can be checked once and later starts stay
		// queued; with none, `go.requestCode` throws.
		IntentForResult go = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(code, go.requestCode);
		return go;
	}

	/** Opens it; `from` leaves the foreground as on a device. */
	static Activity open(Activity from, IntentForResult go) throws Exception {
		// `from` must be in `screens`; it gets onPause and onStop before the target is created, as
		// on a device.
		screens.get(from).pause().stop();
		return screen(Class.forName(go.intent.getComponent().getClassName()).asSubclass(Activity.class), go.intent);
	}

	/** `to` comes back with the result of what it started. */
	static void back(Activity to, IntentForResult go, int result, Intent data) {
		// onRestart and onStart run before the result is delivered, and onResume after it,
		// matching Android's order; the final idle runs work the result posted.
		ActivityController<? extends Activity> c = screens.get(to).restart();
		shadowOf(to).receiveResult(go.intent, result, data);
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Uri photo(String name, int w, int h) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			// A blank w x h JPEG in the cache dir; the same name overwrites an earlier file.
			Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return Uri.fromFile(f);
	}

	static Bitmap bitmap(Uri uri) {
		// Works only for file Uris; an unreadable file yields null.
		return BitmapFactory.decodeFile(uri.getPath());
	}

	/** The preview's surface gets its size, as the window gives it once the camera has hooked on. */
	private static void surface(Activity a, int id) {
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) a.findViewById(id)).getFakeSurfaceHolder();
		// Runs main-looper tasks one at a time until the screen registers its surface callback;
		// this loops forever if none ever registers.
		while (h.getCallbacks().isEmpty()) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		// Iterates over a copy because a callback may add or remove callbacks while it runs; 720 x
		// 720 is 360dp at xhdpi, the full width.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceChanged(h, 0, 720, 720);
		}
	}

	private static CameraActivity openCamera(Activity from) {
		IntentForResult go = go(from, 140);
		screens.get(from).pause().stop();
		// Built step by step instead of with setup(), so the surface gets its size after resume
		// and before visible().
		ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, go.intent).create().start()
				.postCreate(null).resume();
		screens.put(c.get(), c);
		surface(c.get(), R.id.surfaceview_1n1);
		c.visible();
		return c.get();
	}

	/** The camera as the main screen's button starts it. */
	private static CameraActivity camera() {
		Activity parent = parent();
		// 140 is the camera's request code, which openCamera checks.
		IntentUtil.startActivityForResult(parent, CameraActivity.class, 140);
		return openCamera(parent);
	}

	/** Snap: 3-2-1, focus (a failed one shoots too), shot; gives where the photo went. */
	private static IntentForResult shoot(CameraActivity cam, boolean focused) throws Exception {
		cam.findViewById(R.id.btn_snap).performClick();
		// The click posts the countdown; idling shows "3", then each 500 ms step moves it on, and
		// it hides after "1".
		shadowOf(Looper.getMainLooper()).idle();
		TextView count = (TextView) cam.findViewById(R.id.camera_count_down);
		for (String n : new String[] { "3", "2", "1" }) {
			assertEquals(n, count.getText().toString());
			later(500);
		}
		assertEquals(View.GONE, count.getVisibility());
		// Completes the autofocus the screen started on the last opened camera; either outcome
		// leads to takePicture, which ShotCamera answers at once.
		ShotCamera.last.invokeAutoFocusCallback(focused, null);
		TestApp.waitFor(() -> shadowOf(cam).peekNextStartedActivityForResult() != null);
		// The finished shot is sent onward with request code 143.
		return go(cam, 143);
	}

	private static int icon(Activity a, int id) {
		View v = a.findViewById(id);
		// The top compound drawable is index 1 of (left, top, right, bottom); getCreatedFromResId
		// gives the resource it was inflated from.
		return shadowOf(v instanceof ImageView ? ((ImageView) v).getDrawable() : ((TextView) v).getCompoundDrawables()[1])
				.getCreatedFromResId();
	}

	@Test
	public void mainCameraButtonShootsSquarePhotoForPaishouThroughTutorialAndCountdown() throws Exception {
		Activity main = screen(MainActivity.class, null);
		// The bottom camera button starts the camera for result with code 140, which openCamera
		// then follows.
		main.findViewById(R.id.tp_bottom_camera).performClick();
		CameraActivity cam = openCamera(main);
		ViewGroup tutorial = (ViewGroup) cam.findViewById(R.id.jiaochengbg);
		// The tutorial shows on the first open; the first tap swaps in its next picture after a
		// short post, and the second tap hides it.
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		tutorial.performClick();
		later(10);
		assertTrue(tutorial.getChildAt(0) instanceof ImageView);
		tutorial.performClick();
		assertEquals(View.GONE, tutorial.getVisibility());

		IntentForResult go = shoot(cam, true);
		assertEquals(PaishouActivity.class.getName(), go.intent.getComponent().getClassName());
		// State 1 and a 1280 x 1280 result: the 1280 x 960 shot comes out square for paishou.
		assertEquals(1, go.intent.getIntExtra("state", -1));
		assertEquals(1280, bitmap(go.intent.getData()).getWidth());
		assertEquals(1280, bitmap(go.intent.getData()).getHeight());
		// between shot and return the controls are dead
		cam.findViewById(R.id.para_size).performClick();
		cam.findViewById(R.id.actionbar_home_btn).performClick();
		// The size toggle did not take effect, and home did not finish the screen.
		assertEquals(R.drawable.takephoto_icon_1n1, icon(cam, R.id.para_size));
		assertFalse(cam.isFinishing());

		open(cam, go);
		// Cleared so that a non-null value after `back` proves the preview restarted on return.
		ShotCamera.last = null;
		back(cam, go, Activity.RESULT_OK, null);
		assertTrue(ShotCamera.last.isPreviewing());
		cam.findViewById(R.id.actionbar_home_btn).performClick();
		assertTrue(cam.isFinishing());
	}

	@Test
	public void productCameraShootsThreeByFourForPreviewWithMarksAndHand() throws Exception {
		Activity parent = parent();
		// Product detail for id "101"; its name text filling in shows the product has loaded from
		// the server.
		BaseActivity.newInstance(parent, new Intent().putExtra("id", "101"), BaseActivity.ActivityType.hf_product_detail, 0);
		Activity product = screen(BaseActivity.class, shadowOf(parent).getNextStartedActivity());
		TestApp.waitFor(() -> ((TextView) product.findViewById(R.id.name)).getText().length() > 0);
		product.findViewById(R.id.camera).performClick();
		CameraActivity cam = openCamera(product);

		cam.findViewById(R.id.para_size).performClick();
		// One click switches to 3:4: the 1:1 surface hides, and the 3:4 surface needs its own size
		// before it shows.
		assertEquals(R.drawable.takephoto_icon_3n4, icon(cam, R.id.para_size));
		assertEquals(View.GONE, cam.findViewById(R.id.surfaceview_1n1).getVisibility());
		surface(cam, R.id.surfaceview_3n4);
		later(10);
		assertEquals(View.VISIBLE, cam.findViewById(R.id.surfaceview_3n4).getVisibility());
		// hand: the button switches it, and so does swiping the outline banner
		cam.findViewById(R.id.hf_camera_btn).performClick();
		assertEquals(R.drawable.takephoto_icon_handtype01, icon(cam, R.id.hf_camera_btn));
		((LoopViewPager) cam.findViewById(R.id.hf_banner)).setCurrentItem(0);
		assertEquals(R.drawable.takephoto_icon_handtype02, icon(cam, R.id.hf_camera_btn));
		cam.findViewById(R.id.hf_camera_btn).performClick();

		// A failed focus still shoots; the shot goes to the preview with state 2, product "101",
		// its ten marks and a 960 x 1280 picture.
		IntentForResult go = shoot(cam, false);
		assertEquals(PreviewActivity.class.getName(), go.intent.getComponent().getClassName());
		assertEquals(2, go.intent.getIntExtra("state", -1));
		assertEquals("101", go.intent.getStringExtra("product_id"));
		assertEquals(10, go.intent.getStringArrayListExtra("marks").size());
		assertEquals(960, bitmap(go.intent.getData()).getWidth());
		assertEquals(1280, bitmap(go.intent.getData()).getHeight());
		// the share screen's cancel (999) closes the camera too
		open(cam, go);
		back(cam, go, 999, null);
		assertTrue(cam.isFinishing());
		assertEquals(999, shadowOf(cam).getResultCode());
	}

	@Test
	public void frontAndBackSwitchThenFlashCyclesOnAutoOffWithIcons() throws Exception {
		CameraActivity cam = camera();
		// The first switch opens camera 1 (front) and the second reopens camera 0; each switch is
		// posted, so the looper is idled before checking.
		for (int id : new int[] { 1, 0 }) {
			cam.findViewById(R.id.para_change_camera).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(id, ShadowCamera.getLastOpenedCameraId());
			assertTrue(ShotCamera.last.isPreviewing());
		}
		assertEquals("off", ShotCamera.last.flash());
		int[] icons = { R.drawable.takephoto_icon_flash_on, R.drawable.takephoto_icon_flash_auto, R.drawable.takephoto_icon_flash_off };
		String[] modes = { "on", "auto", "off" };
		// Starting from off, each click steps on, auto, off and sets both the icon and the camera
		// parameter.
		for (int i = 0; i < 3; i++) {
			cam.findViewById(R.id.para_flash).performClick();
			assertEquals(icons[i], icon(cam, R.id.para_flash));
			assertEquals(modes[i], ShotCamera.last.flash());
		}

		// a front 3:4 shot the size of a phone's sensor is decoded subsampled, then turned and cropped
		cam.findViewById(R.id.para_change_camera).performClick();
		cam.findViewById(R.id.para_size).performClick();
		surface(cam, R.id.surfaceview_3n4);
		later(10);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Twice the setUp shot in each direction, yet the 3:4 result is still 960 x 1280.
		Bitmap.createBitmap(2560, 1920, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		ShotCamera.jpeg = out.toByteArray();
		Bitmap shot = bitmap(shoot(cam, true).intent.getData());
		assertEquals(960, shot.getWidth());
		assertEquals(1280, shot.getHeight());
	}

	@Test
	public void previewStartsWhenItsSurfaceComesLaterAlsoAfterSizeToggledTwiceOrSurfaceLostInPause() throws Exception {
		Activity parent = parent();
		// Only records the start; the screen is built below with that intent.
		IntentUtil.startActivityForResult(parent, CameraActivity.class, 140);
		ShotCamera.last = null;
		// time goes on while the screen starts, as on a device
		Thread clock = new Thread(() -> {
			// Advances Robolectric's clock by 10 ms for about every 1 ms of real time until
			// interrupted; interrupt and join stop it before any later step.
			while (!Thread.interrupted()) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				try {
					Thread.sleep(1);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		clock.start();
		ActivityController<CameraActivity> c = Robolectric.buildActivity(CameraActivity.class, go(parent, 140).intent).setup();
		clock.interrupt();
		clock.join();
		screens.put(c.get(), c);
		CameraActivity cam = c.get();
		surface(cam, R.id.surfaceview_1n1);
		shadowOf(Looper.getMainLooper()).idle();
		// The preview starts only after the surface has a size.
		assertTrue(ShotCamera.last.isPreviewing());

		// Two toggles come back to 1:1; the 1:1 surface must get its size again before a new
		// preview starts.
		for (int i = 0; i < 2; i++) {
			cam.findViewById(R.id.para_size).performClick();
		}
		assertEquals(View.VISIBLE, cam.findViewById(R.id.surfaceview_1n1).getVisibility());
		assertEquals(View.GONE, cam.findViewById(R.id.surfaceview_3n4).getVisibility());
		ShotCamera.last = null;
		surface(cam, R.id.surfaceview_1n1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShotCamera.last.isPreviewing());

		// the window takes the surface away while paused: the preview waits for the new one
		ShadowSurfaceView.FakeSurfaceHolder h = shadowOf((SurfaceView) cam.findViewById(R.id.surfaceview_1n1)).getFakeSurfaceHolder();
		// Destroyed before pause, as the window does; after resume no camera starts previewing
		// (`last` stays null) until the surface returns.
		for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(h.getCallbacks())) {
			cb.surfaceDestroyed(h);
		}
		c.pause();
		ShotCamera.last = null;
		c.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShotCamera.last);
		surface(cam, R.id.surfaceview_1n1);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShotCamera.last.isPreviewing());
	}

	@Test
	public void phoneWithoutFrontCameraOrSizesOfOneRatioStillPreviewsAndShootsBack() throws Exception {
		// Only camera 0, with facing left at its default 0, so the phone has just a back camera.
		ShadowCamera.clearCameraInfo();
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.orientation = 90;
		ShadowCamera.addCameraInfo(0, info);
		Camera back = Camera.open(0);
		Camera.Parameters p = back.getParameters();
		// Picture sizes 16:9 and 1:1 and a single 4:3 preview size, with 1280 x 720 selected.
		p.set("picture-size-values", "1280x720,1200x1200");
		p.set("preview-size-values", "640x480");
		p.setPictureSize(1280, 720);
		back.release();

		CameraActivity cam = camera();
		// The screen opened with the 1280-wide picture size.
		assertEquals(1280, ShotCamera.last.pictureWidth());
		cam.findViewById(R.id.para_change_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With no front camera, the second switch still ends on camera 0, and a new preview
		// starts.
		ShotCamera.last = null;
		cam.findViewById(R.id.para_change_camera).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		assertTrue(ShotCamera.last.isPreviewing());
	}

	@Test
	public void albumShowsLastPhotoAndItsPickIsCroppedSquareForPaishou() throws Exception {
		// a photo in the device's album, as a gallery puts it there
		ContentResolver media = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, "last.jpg");
		v.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
		// The inserted row's Uri is what the fake picker returns below; the picture is 800 x 600.
		Uri last = media.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try (OutputStream os = media.openOutputStream(last)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		CameraActivity cam = camera();
		TextView album = (TextView) cam.findViewById(R.id.btn_ablum);
		// The album button's top icon is a RoundRectImageDrawable built from that last photo.
		assertTrue(album.getCompoundDrawables()[1] instanceof RoundRectImageDrawable);

		// Cancel first, then OK; the next start the second round pops must be 141, so a cancelled
		// crop starts nothing further.
		for (boolean ok : new boolean[] { false, true }) {
			album.performClick();
			IntentForResult pick = go(cam, 141);
			assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
			// The chooser is never built as a screen, so its result goes straight to the camera,
			// which then starts the crop with code 142.
			shadowOf(cam).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(last));
			IntentForResult crop = go(cam, 142);
			Activity watch = open(cam, crop);
			ShotCamera.last = null;
			watch.findViewById(ok ? R.id.img_watch_ok : R.id.img_watch_cancel).performClick();
			TestApp.waitFor(() -> watch.isFinishing());
			// The crop screen's own result code and intent are passed back; the camera previews
			// again after either outcome.
			back(cam, crop, shadowOf(watch).getResultCode(), shadowOf(watch).getResultIntent());
			assertTrue(ShotCamera.last.isPreviewing());
		}
		IntentForResult go = go(cam, 143);
		assertEquals(PaishouActivity.class.getName(), go.intent.getComponent().getClassName());
		// The 800 x 600 pick reaches paishou as 1280 x 1280.
		assertEquals(1280, bitmap(go.intent.getData()).getWidth());
		assertEquals(1280, bitmap(go.intent.getData()).getHeight());
	}

	@Test
	public void paishouPicksProductInTryModeOpensPreviewAndPassesResultUp() throws Exception {
		Activity parent = parent();
		Uri shot = photo("shot.jpg", 960, 1280);
		// Starts paishou with no product or marks, state 0, the shot and request code 143.
		IntentUtil.startActivityPaishou(null, null, null, 0, shot, parent, 143);
		Activity paishou = open(parent, go(parent, 143));
		ViewGroup.LayoutParams lp = paishou.findViewById(R.id.hf_preview).getLayoutParams();
		// A 3:4 box 540 wide, which is 720 high.
		assertEquals(540, lp.width);
		assertEquals(720, lp.height);

		paishou.findViewById(R.id.hf_preview_btn).performClick();
		IntentForResult pick = go(paishou, 135);
		// The product list opens with request code 135 and "try" set.
		assertTrue(pick.intent.getBooleanExtra("try", false));
		Activity products = open(paishou, pick);
		RTPullMultiColumnListView list = (RTPullMultiColumnListView) products.findViewById(R.id.list);
		// Waits for at least one product past the headers plus one, then picks the first item
		// after the headers, which finishes the list.
		TestApp.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		assertTrue(products.isFinishing());
		Intent chosen = shadowOf(products).getResultIntent();

		back(paishou, pick, Activity.RESULT_OK, chosen);
		// After the pick, paishou sends the photo to the preview with the chosen product's id and
		// marks, state 0 and the same Uri.
		IntentForResult preview = go(paishou, 143);
		assertEquals(PreviewActivity.class.getName(), preview.intent.getComponent().getClassName());
		assertEquals(chosen.getStringExtra("product_id"), preview.intent.getStringExtra("product_id"));
		assertEquals(chosen.getStringArrayListExtra("marks"), preview.intent.getStringArrayListExtra("marks"));
		assertEquals(0, preview.intent.getIntExtra("state", -1));
		assertEquals(shot, preview.intent.getData());
		open(paishou, preview);
		back(paishou, preview, 999, null);
		// Code 999 from the preview finishes paishou with 999 as well.
		assertTrue(paishou.isFinishing());
		assertEquals(999, shadowOf(paishou).getResultCode());
	}
}
