/*
 * Robolectric tests for the preview's marks and stickers, the sticker screen, and the share
 * screen's save and share, built on CameraJobsTest's static helpers and its shared `screens` map.
 * What is drawn is checked by rendering a view into a bitmap and comparing single pixels with the
 * one-colour images the test server serves, read from stubs/server/img. Gestures are sequences of
 * MotionEvents with a shared timestamp, and login goes through RegisterModel using the code from
 * the test server's last SMS. The `pick` field links `stickers` to `done`, so `stickers` must run
 * before `tap` or `done`.
 */
package com.zennomex.fashion.view.camera;

import static com.zennomex.fashion.view.camera.CameraJobsTest.back;
import static com.zennomex.fashion.view.camera.CameraJobsTest.bitmap;
import static com.zennomex.fashion.view.camera.CameraJobsTest.go;
import static com.zennomex.fashion.view.camera.CameraJobsTest.later;
import static com.zennomex.fashion.view.camera.CameraJobsTest.open;
import static com.zennomex.fashion.view.camera.CameraJobsTest.parent;
import static com.zennomex.fashion.view.camera.CameraJobsTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.model.HomeModel;
import com.zennomex.fashion.model.RegisterModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.util.IntentUtil;
import com.zennomex.fashion.view.camera.mark.ImgMarkView;
import com.zennomex.fashion.view.custom.MyDialog;
import com.zennomex.fashion.view.custom.MyListDialog;
import com.zennomex.fashion.view.main.MainActivity;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Preview with marks and stickers, the sticker screen, and the share screen's save and share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PreviewShareJobsTest {

	@Before
	public void setUp() throws Exception {
		// Starts the app to its splash; close() in end() destroys every screen recorded in the
		// shared map.
		CameraJobsTest.begin();
	}

	@After
	public void end() {
		CameraJobsTest.close();
	}

	/** Product 101's ten marks as the server names them: left hand 1-5, right hand 1-5. */
	private static ArrayList<String> marks101() {
		ArrayList<String> l = new ArrayList<String>();
		// Index 0 is nail_1 and index 5 is nail_5; index 6 is nail_4, so the right hand's marks
		// come in reverse order.
		for (int i : new int[] { 1, 2, 3, 4, 5, 5, 4, 3, 2, 1 }) {
			l.add(TestApp.server().url() + "img/nail_" + i + ".png");
		}
		return l;
	}

	/** The colour of a one-colour image the server serves, by name or address. */
	private static int color(String url) {
		// Only the last path segment is used, so a full URL and a bare file name both work; the
		// centre pixel gives the image's colour.
		Bitmap b = BitmapFactory.decodeFile("stubs/server/img/" + url.substring(url.lastIndexOf('/') + 1));
		return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
	}

	private static int pixel(View v, int x, int y) {
		// Each call draws the view into a fresh bitmap of its size; 0 (fully transparent) is what
		// the asserts treat as nothing drawn there.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	private static boolean near(int a, int b) {
		// Alpha is ignored and each channel may differ by up to 11, which lets colours survive
		// JPEG compression.
		return Math.abs(Color.red(a) - Color.red(b)) < 12 && Math.abs(Color.green(a) - Color.green(b)) < 12
				&& Math.abs(Color.blue(a) - Color.blue(b)) < 12;
	}

	/** A finger's gesture on the view through the points given, after a frame drew its handles. */
	private static void gesture(View v, float... xy) {
		// All events share one timestamp: the first point is DOWN, the rest are MOVE, and UP lands
		// on the last point, so a single pair is a tap. xy must hold an even number of at least
		// two values.
		pixel(v, 0, 0);
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0));
	}

	/** The tutorial layer shows, its picture inside the screen. */
	private static void onScreen(ViewGroup layer) {
		assertEquals(View.VISIBLE, layer.getVisibility());
		// The last child is taken as the tutorial's picture and must lie within the layer's
		// height.
		View picture = layer.getChildAt(layer.getChildCount() - 1);
		assertTrue(picture.getTop() >= 0 && picture.getBottom() <= layer.getHeight());
	}

	private static void tutorial(Activity a) {
		ViewGroup layer = (ViewGroup) a.findViewById(R.id.jiaochengbg);
		// The layer starts hidden and shows after one second; the first tap shows its second step,
		// and the second tap hides it.
		assertEquals(View.GONE, layer.getVisibility());
		later(1000);
		onScreen(layer);
		layer.performClick(); // its second step
		later(10);
		onScreen(layer);
		layer.performClick();
		assertEquals(View.GONE, layer.getVisibility());
	}

	private static PreviewActivity preview(ArrayList<String> marks, int state, Uri shot) throws Exception {
		Activity parent = parent();
		// Starts the preview with a title, product "101", the given marks, hand state and photo,
		// using request code 143.
		IntentUtil.startActivityPreview("樱粉渐变", "101", marks, state, shot, parent, 143);
		return (PreviewActivity) open(parent, go(parent, 143));
	}

	@Test
	public void previewPlacesMarksSwapsProductMovesZoomsRotatesAndMergesForShare() throws Exception {
		PreviewActivity p = preview(marks101(), 1, photo("shot.jpg", 1280, 1280));
		ImgMarkView view = (ImgMarkView) p.findViewById(R.id.hf_mark);
		TestApp.waitFor(() -> view.getMarkSize() == 5);
		// the first mark's spot (234, 544) of the 1080 reference, on the 720 wide photo
		assertEquals(color(marks101().get(0)), pixel(view, 156, 363));
		tutorial(p);

		// try another: that product's marks take the spots
		p.findViewById(R.id.btn_try).performClick();
		IntentForResult pick = go(p, 135);
		Activity products = open(p, pick);
		RTPullMultiColumnListView list = (RTPullMultiColumnListView) products.findViewById(R.id.list);
		// Picks the second product after the headers; its first nail must differ in colour from
		// product 101's.
		TestApp.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + 2);
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
		Intent chosen = shadowOf(products).getResultIntent();
		int nail = color(chosen.getStringArrayListExtra("marks").get(0));
		assertFalse(nail == color(marks101().get(0)));
		back(p, pick, Activity.RESULT_OK, chosen);
		// Waits until the new marks are loaded and drawn in the same spot.
		TestApp.waitFor(() -> view.getMarkSize() == 5 && pixel(view, 156, 363) == nail);

		// drag the mark 50 px right, pull its corner out to twice the size, turn it a quarter round
		gesture(view, 156, 363, 206, 363);
		// After the drag the mark covers its new spot, leaves the old spot empty, and does not yet
		// reach 52 px below its centre.
		assertEquals(nail, pixel(view, 206, 363));
		assertEquals(0, pixel(view, 156, 363));
		assertEquals(0, pixel(view, 206, 415));
		gesture(view, 226, 333, 246, 303);
		// The corner pull grew it until that point is covered; (256, 363) stays empty until the
		// turn.
		assertEquals(nail, pixel(view, 206, 415));
		assertEquals(0, pixel(view, 256, 363));
		gesture(view, 246, 303, 276.71f, 348.86f, 266, 403);
		assertEquals(nail, pixel(view, 256, 363));

		// OK: photo and marks in one 1280 wide picture for the share screen
		p.findViewById(R.id.btn_ok).performClick();
		IntentForResult share = go(p, 144);
		assertEquals(SharedActivity.class.getName(), share.intent.getComponent().getClassName());
		assertEquals(chosen.getStringExtra("product_id"), share.intent.getStringExtra("product_id"));
		Bitmap merged = bitmap(share.intent.getData());
		assertEquals(1280, merged.getWidth());
		assertEquals(1280, merged.getHeight());
		// The mark's last spot (256, 363) scaled by 1280 / 720 lands at (455.1, 645.3); the blank
		// photo stays near black in the corner.
		assertTrue(near(nail, merged.getPixel(455, 645)));
		assertTrue(near(Color.BLACK, merged.getPixel(100, 100)));

		// the share screen's cancel goes up the chain
		open(p, share);
		back(p, share, 999, null);
		assertTrue(p.isFinishing());
		assertEquals(999, shadowOf(p).getResultCode());
	}

	@Test
	public void marksFollowHandAndRatio() throws Exception {
		// right hand (state 2) at 3:4: marks 6-10 on a 540 x 720 photo, the first at (948, 737) of the reference
		PreviewActivity p = preview(marks101(), 2, photo("shot.jpg", 960, 1280));
		ImgMarkView view = (ImgMarkView) p.findViewById(R.id.hf_mark);
		assertEquals(540, view.getLayoutParams().width);
		TestApp.waitFor(() -> view.getMarkSize() == 5);
		assertEquals(color(marks101().get(5)), pixel(view, 474, 459));
		assertEquals(color(marks101().get(6)), pixel(view, 375, 194));
	}

	@Test
	public void okOnAPhotoThatCannotBeReadSharesItAsItIs() throws Exception {
		File empty = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg");
		// An empty file that cannot be decoded; OK passes its Uri to the share screen unchanged.
		empty.createNewFile();
		PreviewActivity p = preview(marks101(), 1, Uri.fromFile(empty));
		ImgMarkView view = (ImgMarkView) p.findViewById(R.id.hf_mark);
		TestApp.waitFor(() -> view.getMarkSize() == 5);
		p.findViewById(R.id.btn_ok).performClick();
		assertEquals(Uri.fromFile(empty), go(p, 144).intent.getData());
	}

	/**
	 * Set by stickers() and used by done() to return the sticker screen's result to the preview.
	 */
	private IntentForResult pick;

	/** Opens the sticker screen from the preview, its grid shown. */
	private GridView stickers(PreviewActivity p) throws Exception {
		p.findViewById(R.id.btn_tiezhi).performClick();
		pick = go(p, 134);
		Activity screen = open(p, pick);
		GridView grid = (GridView) screen.findViewById(R.id.gridview);
		// Waits until all four stickers are both in the adapter and laid out as child views, since
		// selected() reads those views.
		TestApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4 && grid.getChildCount() == 4);
		return grid;
	}

	private void tap(PreviewActivity p, GridView grid, int position) {
		// Passing the item's view lets the click reach its listener; the sticker screen finishes
		// with its list.
		grid.performItemClick(grid.getChildAt(position), position, position);
		done(p, (Activity) grid.getContext());
	}

	private void done(PreviewActivity p, Activity screen) {
		assertTrue(screen.isFinishing());
		back(p, pick, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
	}

	private static boolean selected(GridView grid, int position) {
		// Selection is read from the item's hf_paster view.
		return grid.getChildAt(position).findViewById(R.id.hf_paster).isSelected();
	}

	@Test
	public void stickersAreToggledOnTheirScreenAndDeletedOnThePhoto() throws Exception {
		PreviewActivity p = preview(null, 1, photo("shot.jpg", 1280, 1280));
		ImgMarkView view = (ImgMarkView) p.findViewById(R.id.hf_mark);
		GridView grid = stickers(p);
		assertFalse(selected(grid, 1));
		tap(p, grid, 1);
		TestApp.waitFor(() -> view.hasImage(0, 11));
		// A new sticker is drawn at the centre of the 720 x 720 view.
		assertEquals(color("paster_2.png"), pixel(view, 360, 360));

		// by its corner: twice the size, an eighth round; flung by its tip past the photo's edge it
		// stays, and its corner still brings it back
		gesture(view, 330, 395);
		// From centre (360, 360) the corner goes from 48√2 ≈ 67.9 px away at 45 degrees to 135.8
		// px at 0 degrees: twice the size, an eighth of a turn.
		gesture(view, 408, 408, 495.8f, 360);
		assertEquals(color("paster_2.png"), pixel(view, 440, 390));
		gesture(view, 474.5f, 378.4f, 11, 378.4f);
		assertEquals(color("paster_2.png"), pixel(view, 440, 390));
		// Dragging the corner back to (408, 408) returns it to its first size and angle, and (440,
		// 390) is empty again.
		gesture(view, 495.8f, 360, 408, 408);
		assertEquals(0, pixel(view, 440, 390));

		// the earlier pick shows selected; OK returns the list as it is
		grid = stickers(p);
		assertTrue(selected(grid, 1));
		((Activity) grid.getContext()).findViewById(R.string.hf_ok).performClick();
		done(p, (Activity) grid.getContext());
		// Coming back from the sticker screen with nothing changed leaves the one sticker on the
		// photo.
		assertEquals(1, view.getMarkSize());

		// on the photo: select it, tap its ×; the sticker screen then shows it off
		gesture(view, 330, 395);
		// The first tap selects the sticker; (312, 312) is the corner opposite (408, 408), where
		// its delete mark sits.
		gesture(view, 312, 312);
		assertEquals(0, view.getMarkSize());
		grid = stickers(p);
		assertFalse(selected(grid, 1));
		tap(p, grid, 1);
		TestApp.waitFor(() -> view.getMarkSize() == 1);

		// a second tap on its screen takes it off the photo
		grid = stickers(p);
		tap(p, grid, 1);
		assertEquals(0, view.getMarkSize());
	}

	/** Registers a user as the login screen would, so the app holds a token. */
	private static void logIn() throws Exception {
		// Filled by the model's observer and read by waitFor's polling, so it is synchronized.
		List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());
		RegisterModel reg = new RegisterModel();
		reg.onResume((o, arg) -> heard.add(arg));
		// The number varies with nanoTime, so repeated runs do not register the same mobile
		// number.
		String mobile = "137" + (10000000 + (int) (System.nanoTime() % 89999999));
		reg.msgSend(mobile);
		TestApp.waitFor(() -> heard.contains(Command.cmd_msg_send));
		// The first four-digit run in the last SMS the test server sent to that number is used as
		// the code.
		Matcher code = Pattern.compile("\\d{4}").matcher(TestApp.server().lastSms(mobile));
		assertTrue(code.find());
		reg.reg(null, mobile, code.group(), "secret1", "小美");
		TestApp.waitFor(() -> heard.contains(Command.cmd_reg));
	}

	private static SharedActivity share(Uri merged) throws Exception {
		Activity parent = parent();
		// Opens the share screen with the title, product "101", state 1 and the merged photo,
		// using request code 144.
		IntentUtil.startActivityShared("樱粉渐变", "101", 1, merged, parent, 144);
		return (SharedActivity) open(parent, go(parent, 144));
	}

	@Test
	public void shareScreenSavesToMyPhotosAfterLoginSharesWatermarkedCopyAndGoesHome() throws Exception {
		SharedActivity s = share(photo("merged.jpg", 1280, 1280));
		assertEquals(720, s.findViewById(R.id.hf_preview).getLayoutParams().width);
		tutorial(s);

		s.findViewById(R.id.hf_save).performClick();
		// Saving without a token first opens login with code 102 and "isFromThirdPage" set; after
		// login, save shows the success dialog.
		IntentForResult login = go(s, 102);
		assertTrue(login.intent.getBooleanExtra("isFromThirdPage", false));
		open(s, login);
		logIn();
		back(s, login, Activity.RESULT_OK, null);
		s.findViewById(R.id.hf_save).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyDialog);
		assertEquals("保存成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		// it is on My photos now
		List<Object> heard = Collections.synchronizedList(new ArrayList<Object>());
		HomeModel home = new HomeModel();
		home.onResume((o, arg) -> heard.add(arg));
		// The saved photo is read back from the server as the user's single photo, with its
		// product and title.
		home.cmdPhoto(true);
		TestApp.waitFor(() -> heard.contains(Command.cmd_user_photo));
		assertEquals(1, home.getPhotoList().size());
		assertEquals("101", home.getPhotoList().get(0).getProduct_id());
		assertEquals("樱粉渐变", home.getPhotoList().get(0).getTitle());

		s.findViewById(R.id.hf_share).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MyListDialog);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
		String image = UMSocialService.lastShare().image.path;
		// The shared copy is a temp.jpg of the same width; it differs from the blank black photo
		// near its bottom-left corner while its centre stays black.
		assertTrue(image.endsWith("/temp.jpg"));
		Bitmap copy = BitmapFactory.decodeFile(image);
		assertEquals(1280, copy.getWidth());
		assertFalse(near(Color.BLACK, copy.getPixel(48, 1212)));
		assertTrue(near(Color.BLACK, copy.getPixel(640, 640)));

		s.findViewById(R.id.hf_home).performClick();
		// Home restarts the main screen with CLEAR_TOP; the action bar's back finishes the screen
		// with 999.
		Intent main = shadowOf(s).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue((main.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		s.findViewById(R.id.actionbar_home_btn).performClick();
		assertEquals(999, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());
	}

	@Test
	public void saveWithExpiredLoginShowsServerErrorAndNoSavedDialog() throws Exception {
		// A token the server rejects: save shows the server's login error as a toast and no
		// success dialog.
		SharedDataBase.getInstance().setToken("expired");
		SharedActivity s = share(photo("merged.jpg", 1280, 1280));
		s.findViewById(R.id.hf_save).performClick();
		TestApp.waitFor(() -> "登录已失效，请重新登录".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
		assertFalse(ShadowDialog.getLatestDialog() instanceof MyDialog);
	}
}
