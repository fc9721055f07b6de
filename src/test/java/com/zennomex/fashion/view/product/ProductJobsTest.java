/*
 * Robolectric tests of the product grid and product detail screens. Each screen is opened through
 * BaseActivity.newInstance from a bare host activity, with the extras its callers put. open()
 * checks the request code the host recorded, then builds the real BaseActivity from the started
 * intent and keeps every controller in shown so tearDown can close them all. names reads the
 * grid's adapter, cell finds a grid cell by the text of its name view, and drag simulates a
 * vertical finger move, which drives load-more and pull-to-refresh. Counts, names and ids come
 * from the test server's data, and anything loaded from it is awaited with TestApp.waitFor.
 */
package com.zennomex.fashion.view.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.model.LoginModel;
import com.zennomex.fashion.net.data.Product;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.BaseFragmentActivity.ActivityType;
import com.zennomex.fashion.view.camera.CameraActivity;
import com.zennomex.fashion.view.pull.list.PLA_AdapterView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The product list and detail, opened with the extras their callers put. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

	/**
	 * Receives every newInstance call; open reads what it started from its shadow.
	 */
	private Activity parent;
	/**
	 * Controller of the screen opened most recently, kept so a test can recreate that screen.
	 */
	private ActivityController<BaseActivity> last;
	private final List<ActivityController<BaseActivity>> shown = new ArrayList<ActivityController<BaseActivity>>();

	@Before
	public void setUp() {
		TestApp.setUp();
		// Built fresh for each test, so its record of started activities holds only that test's
		// starts.
		parent = Robolectric.buildActivity(Activity.class).setup().get();
		// the splash stores the screen width the grids are sized from
		SharedDataBase.getInstance().setScreenWidth(parent.getResources().getDisplayMetrics().widthPixels);
	}

	/** Screens left resumed would go on answering the message bus in later tests. */
	@After
	public void tearDown() {
		for (ActivityController<BaseActivity> c : shown) {
			c.pause().stop().destroy();
		}
	}

	/**
	 * A requestCode of 0 means no result is wanted, and the shadow then reports -1; a positive
	 * code must come through unchanged. The same intent is then taken from the plain
	 * started-activities record and set up as BaseActivity.
	 */
	private Activity open(Intent extras, ActivityType type, int requestCode) {
		BaseActivity.newInstance(parent, extras, type, requestCode);
		assertEquals(requestCode > 0 ? requestCode : -1, shadowOf(parent).getNextStartedActivityForResult().requestCode);
		shown.add(last = Robolectric.buildActivity(BaseActivity.class, shadowOf(parent).getNextStartedActivity()).setup());
		return last.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Reads names from the grid's adapter, so the count covers every loaded item, not just the
	 * cells on screen; the cast assumes every item is a Product.
	 */
	private static List<String> names(Activity a) {
		Adapter adapter = ((PLA_AdapterView<?>) a.findViewById(R.id.list)).getAdapter();
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			l.add(((Product) adapter.getItem(i)).getProductName());
		}
		return l;
	}

	private static void waitCount(final Activity a, final int n) throws Exception {
		TestApp.waitFor(() -> names(a).size() == n);
	}

	/** The grid cell showing the product of that name. */
	private static View cell(View v, String name) {
		if (v.getId() == R.id.name && name.equals(((TextView) v).getText().toString())) {
			return (View) v.getParent();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = cell(((ViewGroup) v).getChildAt(i), name);
			if (c != null) {
				return c;
			}
		}
		return null;
	}

	/** A finger moved straight up or down the view, then lifted. */
	private static void drag(View v, int fromY, int toY) throws Exception {
		// Sends a down, ten evenly spaced moves 100 ms apart and an up at 1100 ms, all at x=100;
		// from 400 to 50 the moves land at y 365, 330 and so on, down to 50. The looper is then
		// advanced one second. The thread sleeps 200 ms of real time and the looper is drained
		// again, so anything posted from other threads in that time also runs.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 100, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * k / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void searchListShowsTutorialsLoadsMoreToTheLastPageAndOpensDetail() throws Exception {
		// A keyword search opens the grid without wanting a result, so the code is 0.
		Activity a = open(new Intent().putExtra("search", "美甲"), ActivityType.hf_product, 0);
		// first visit: the list tutorial under the action bar; tapping it brings the tag one at the arrow
		RelativeLayout layer = (RelativeLayout) a.findViewById(R.id.jiaochengbg);
		int bar = a.getResources().getDimensionPixelSize(R.dimen.actionbar_height);
		assertEquals(bar, ((RelativeLayout.LayoutParams) layer.getChildAt(0).getLayoutParams()).topMargin);
		layer.performClick();
		assertEquals(View.GONE, layer.getVisibility());
		// The tap hides the layer, and the second tutorial is shown only after a post, so the
		// looper is advanced 20 ms before the layer is checked again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(View.VISIBLE, layer.getVisibility());
		int arrow = a.findViewById(R.id.hf_product_arrow).getLeft();
		assertEquals(arrow, ((RelativeLayout.LayoutParams) layer.getChildAt(0).getLayoutParams()).leftMargin);
		layer.performClick();

		// 25 products match: pages of 10 come as the grid is pushed to its end, then no more
		waitCount(a, 10);
		assertEquals(a.getString(R.string.hf_all_tags), text(a, R.id.hf_product_title));
		View list = a.findViewById(R.id.list);
		// Drags until all 25 items have loaded or 30 drags have been made. Three more drags then
		// prove that no page follows the last one: the pages hold 10, 10 and 5 items, which gives
		// counts of 10, 20 and 25.
		for (int i = 0; i < 30 && names(a).size() < 25; i++) {
			drag(list, 400, 50);
		}
		for (int i = 0; i < 3; i++) {
			drag(list, 400, 50);
		}
		assertEquals(25, names(a).size());

		// The 25th item starts the detail screen as a plain activity, with the type name in
		// activity_type and id 125.
		cell(list, names(a).get(24)).performClick();
		Intent detail = shadowOf(a).getNextStartedActivity();
		assertEquals(ActivityType.hf_product_detail.name(), detail.getStringExtra("activity_type"));
		assertEquals("125", detail.getStringExtra("id"));
	}

	@Test
	public void themeListTakesItsTitleFromTheServerAndSearchActionOpensSearch() throws Exception {
		// A theme list takes its frame title from the server's theme name, and its layout has no
		// tag title view at all.
		Activity a = open(new Intent().putExtra("theme_id", "2"), ActivityType.hf_product, 0);
		waitCount(a, 6);
		assertEquals("夏日清凉", text(a, R.id.hf_frame_title));
		assertNull(a.findViewById(R.id.hf_product_title));
		a.findViewById(R.drawable.nav_icon_search).performClick();
		assertEquals(ActivityType.hf_search.name(), shadowOf(a).getNextStartedActivity().getStringExtra("activity_type"));
	}

	@Test
	public void tagPickReloadsByTagKeepsItAcrossRecreateAndTryTapReturnsTheMarks() throws Exception {
		// With tag and try set and request 135, the screen loads a tag list of 7 entries beside
		// the first page of 10. Choosing a product then returns it to the caller instead of
		// opening the detail screen.
		Activity a = open(new Intent().putExtra("tag", true).putExtra("try", true), ActivityType.hf_product, 135);
		final ListView tags = (ListView) a.findViewById(R.id.hf_product_list);
		TestApp.waitFor(() -> tags.getAdapter().getCount() == 7);
		waitCount(a, 10);

		// Tapping the title shows the tag list; picking position 2 sets the title to that tag and
		// reloads the grid with only its 4 products.
		a.findViewById(R.id.hf_product_title).performClick();
		assertEquals(View.VISIBLE, tags.getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		tags.performItemClick(tags.getChildAt(2), 2, tags.getItemIdAtPosition(2));
		assertEquals("法式", text(a, R.id.hf_product_title));
		waitCount(a, 4);
		assertEquals("[薄荷法式, 珍珠法式, 玫瑰法式, 墨黑法式]", names(a).toString());
		// Reopening the list paints the picked row in the hf_main colour and leaves the other rows
		// in a different colour.
		a.findViewById(R.id.hf_product_arrow).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		int pink = a.getResources().getColor(R.color.hf_main);
		assertEquals(pink, ((TextView) tags.getChildAt(2)).getCurrentTextColor());
		assertFalse(pink == ((TextView) tags.getChildAt(0)).getCurrentTextColor());

		// a rebuilt screen asks again by the picked tag
		a = last.recreate().get();
		// A count of 4 rather than 10 shows that the rebuilt screen asked again by the tag.
		waitCount(a, 4);
		cell(a.findViewById(R.id.list), "珍珠法式").performClick();
		// In try mode, tapping a cell finishes the screen with RESULT_OK and a result holding
		// product_id, title and ten mark image paths, the first of them ending in nail_3.png.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		Intent data = shadowOf(a).getResultIntent();
		assertEquals("108 珍珠法式", data.getStringExtra("product_id") + " " + data.getStringExtra("title"));
		assertTrue(data.getStringArrayListExtra("marks").get(0).endsWith("/nail_3.png"));
		assertEquals(10, data.getStringArrayListExtra("marks").size());
		assertTrue(a.isFinishing());
	}

	private Activity openDetail(String id) throws Exception {
		final Activity a = open(new Intent().putExtra("id", id), ActivityType.hf_product_detail, 0);
		// Waits until both the head's name and the related grid are filled, since the tests read
		// both.
		TestApp.waitFor(() -> text(a, R.id.name).length() > 0 && names(a).size() > 0);
		return a;
	}

	@Test
	public void detailShowsHeadRelatedTutorialAndCameraWhileWantNeedsLogin() throws Exception {
		Activity a = openDetail("101");
		// The product name shows in both the frame title and the head, the watch count is a bare
		// integer, the banner has 2 pages and the related grid holds a first page of 10.
		assertEquals("樱粉渐变 樱粉渐变", text(a, R.id.hf_frame_title) + " " + text(a, R.id.name));
		assertTrue(text(a, R.id.content).startsWith("樱粉渐变款美甲"));
		assertTrue(text(a, R.id.watch).matches("\\d+"));
		assertEquals(2, ((ViewPager) a.findViewById(R.id.hf_banner)).getAdapter().getCount());
		assertEquals(10, names(a).size());

		// the tutorial comes a second later
		RelativeLayout layer = (RelativeLayout) a.findViewById(R.id.jiaochengbg);
		// The layer stays empty until the looper is advanced a full second.
		assertEquals(0, layer.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(1, layer.getChildCount());
		layer.performClick();

		// Without a login, want only toasts the login hint and leaves its label and count as they
		// were.
		String want = text(a, R.id.onedayhand_want);
		a.findViewById(R.id.onedayhand_want).performClick();
		assertEquals(a.getString(R.string.hf_login_info), ShadowToast.getTextOfLatestToast());
		assertEquals(want, text(a, R.id.onedayhand_want));

		a.findViewById(R.id.camera).performClick();
		// The camera starts CameraActivity for request 140 with the product id, title and ten mark
		// paths, here nail_5 at index 4 and nail_1 at index 9.
		ShadowActivity.IntentForResult cam = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(140, cam.requestCode);
		assertEquals(CameraActivity.class.getName(), cam.intent.getComponent().getClassName());
		assertEquals("101 樱粉渐变", cam.intent.getStringExtra("product_id") + " " + cam.intent.getStringExtra("title"));
		ArrayList<String> marks = cam.intent.getStringArrayListExtra("marks");
		assertTrue(marks.size() == 10 && marks.get(4).endsWith("/nail_5.png") && marks.get(9).endsWith("/nail_1.png"));

		cell(a.findViewById(R.id.list), "星空闪粉").performClick();
		assertEquals("105", shadowOf(a).getNextStartedActivity().getStringExtra("id"));
	}

	@Test
	public void wantAndDoneToggleOnTheServerAndPullRefreshesTheHead() throws Exception {
		// Logs in first so that want and done reach the server. The counts are then parsed by
		// dropping every non-digit from labels of the form "想做 " plus a count.
		new LoginModel().loginThird("1", "product-jobs", "", "试款人");
		TestApp.waitFor(() -> !SharedDataBase.getInstance().hasNeedLogin());
		final Activity a = openDetail("119");
		final TextView want = (TextView) a.findViewById(R.id.onedayhand_want);
		final TextView done = (TextView) a.findViewById(R.id.onedayhand_done);
		int wants = Integer.parseInt(want.getText().toString().replaceAll("\\D", ""));
		int dones = Integer.parseInt(done.getText().toString().replaceAll("\\D", ""));
		// Each tap toggles its flag on the server: want goes up to count + 1 and selected, then
		// back to the original count and unselected, while done ends selected.
		want.performClick();
		TestApp.waitFor(() -> want.isSelected());
		assertEquals("想做 " + (wants + 1), want.getText().toString());
		assertEquals("推荐成功", ShadowToast.getTextOfLatestToast());
		want.performClick();
		TestApp.waitFor(() -> !want.isSelected());
		assertEquals("想做 " + wants, want.getText().toString());
		done.performClick();
		TestApp.waitFor(() -> done.isSelected());
		assertEquals("做过 " + (dones + 1), done.getText().toString());

		// pulling the grid down asks the head again: the server counted the visit and kept "done"
		final String watched = text(a, R.id.watch);
		// A drag down from 50 to 400 pulls to refresh. The reloaded head shows the watch count one
		// higher, and the selection flags come back from the server, so done stays on and want
		// stays off.
		drag(a.findViewById(R.id.list), 50, 400);
		TestApp.waitFor(() -> !watched.equals(text(a, R.id.watch)));
		assertEquals(Integer.parseInt(watched) + 1, Integer.parseInt(text(a, R.id.watch)));
		assertTrue(done.isSelected());
		assertFalse(want.isSelected());
	}

	@Test
	public void unknownProductToastsTheServerErrorAndLeavesTheHeadEmpty() throws Exception {
		// Id 999 is unknown to the server. Its error message is toasted, the name stays empty, and
		// the camera button starts nothing because no product loaded.
		final Activity a = open(new Intent().putExtra("id", "999"), ActivityType.hf_product_detail, 0);
		TestApp.waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", text(a, R.id.name));
		a.findViewById(R.id.camera).performClick();
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void shareHandsOnAWatermarkedCopyOfTheFirstBannerImage() throws Exception {
		Activity a = openDetail("123");
		// the banner's first image in the image cache (named by the MD5 of its url)
		String url = TestApp.server().url() + "img/big_2.png";
		final File cached = new File(new File(a.getCacheDir(), "images"),
				new BigInteger(1, MessageDigest.getInstance("MD5").digest(url.getBytes())).toString(16));
		// Share is tried only once the banner image is on disk, since the shared copy is compared
		// with that file.
		TestApp.waitFor(() -> cached.exists());
		a.findViewById(R.drawable.nav_icon_share).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
		UMSocialService.Share share = UMSocialService.lastShare();
		assertEquals("极光渐变", share.title);
		assertEquals("", share.url);

		// the mark sits at the left edge 20 px above the bottom; elsewhere the copy is the banner image
		Bitmap banner = BitmapFactory.decodeFile(cached.getPath());
		Bitmap copy = BitmapFactory.decodeFile(share.image.path);
		// Thirty pixels above the bottom lies inside the mark, which ends 20 px above the bottom,
		// so at x=10 the copy must differ from the banner. A pixel near the top-right corner must
		// match within tolerance.
		int y = copy.getHeight() - 30;
		assertEquals(banner.getWidth(), copy.getWidth());
		assertFalse(near(banner.getPixel(10, y), copy.getPixel(10, y)));
		assertTrue(near(banner.getPixel(copy.getWidth() - 5, 5), copy.getPixel(copy.getWidth() - 5, 5)));
	}

	/** Same colour but for the bits the copy's RGB_565 drops. */
	private static boolean near(int a, int b) {
		// Each channel may differ by up to 8, because RGB_565 keeps 5 bits of red and blue (steps
		// of 8) and 6 bits of green (steps of 4).
		return Math.abs(Color.red(a) - Color.red(b)) <= 8 && Math.abs(Color.green(a) - Color.green(b)) <= 8
				&& Math.abs(Color.blue(a) - Color.blue(b)) <= 8;
	}
}
