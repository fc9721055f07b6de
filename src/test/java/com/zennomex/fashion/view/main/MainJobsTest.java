/*
 * Runs the main screen the way a user does: its tutorial overlay, bottom bar, floating tab row,
 * home fragments, paging lists, badges, update dialog and back-key tip. It checks visible state,
 * started intents and the model behind them. Every test reaches MainActivity through start, which
 * either lands there directly or skips the login screen when there is no token. Taps and drags
 * drain the main looper, while server-backed results are awaited with TestApp.waitFor. Results
 * from the screens that were opened are fed back by hand through receiveResult.
 */
package com.zennomex.fashion.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.AD;
import com.zennomex.fashion.view.HandlerObserver;
import com.zennomex.fashion.view.HandlerUtil;
import com.zennomex.fashion.view.camera.CameraActivity;
import com.zennomex.fashion.view.custom.DotView;
import com.zennomex.fashion.view.pull.list.RTPullMultiColumnListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The main screen and its home tabs, badges, update check and run permission, as the user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void setUp() {
		// Resets the app state and fake server before each test, so tutorial, badges and update
		// snooze begin unseen.
		TestApp.setUp();
	}

	/** Registers a new user through the app's register model (it stores the token). */
	private void register() throws Exception {
		// The number is 139 followed by eight zero-padded digits from the nanosecond clock. For
		// example, a value ending in 00000005 gives 13900000005, so repeated calls rarely clash on
		// the server.
		TestApp.register(String.format("139%08d", System.nanoTime() % 100000000L), "小林");
	}

	/** The launcher followed to the main screen (through the login screen's skip when there is no token). */
	private MainActivity start() throws Exception {
		// With a stored token the launcher opens MainActivity directly. Otherwise it opens the
		// login screen, whose skip icon starts the main screen, and that screen is opened here.
		Activity first = TestApp.start();
		if (first instanceof MainActivity) {
			return (MainActivity) first;
		}
		tap(first.findViewById(R.id.login_icon_shouzhi));
		return (MainActivity) TestApp.open(shadowOf(first).getNextStartedActivity());
	}

	private static View shown(MainActivity main, String fragment) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragment);
		// Returns null both when no fragment has the tag and when it exists but is hidden, so
		// assertNull proves a tab switch hid the old one.
		return f != null && f.isVisible() ? f.getView() : null;
	}

	/** The screen an activity asked for (with its request code when it waits for a result). */
	private static Intent next(Activity a, int requestCode) {
		// A request code of 0 or below skips the request-code check, for screens that are started
		// without waiting for a result.
		if (requestCode > 0) {
			assertEquals(requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
		}
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int drawable(View v) {
		// Gives the resource id the background was created from, which lets badge tests tell the
		// new-item selector from the plain one.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void tap(View v) {
		// Asserting that the click was handled catches taps on views that have no listener.
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag on the view from y0 to y1. */
	private static void drag(View v, int y0, int y1) {
		// Down at x 100, then ten moves 20 ms apart, each covering a tenth of the way, then up at
		// 220 ms. Dragging 360 to 60 moves through 330, 300 and on to 60.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y1, 0));
	}

	@Test
	public void mainScreenTabsTutorialMineNeedsLoginAndBackTip() throws Exception {
		final MainActivity main = start();
		View tutorial = main.findViewById(R.id.jiaochengbg);
		// The tutorial overlay shows on first launch and one tap hides it; the home label starts
		// white, which marks the current tab.
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		tap(tutorial);
		assertEquals(View.GONE, tutorial.getVisibility());
		assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.tp_bottom_home)).getCurrentTextColor());

		// 首页列表头在屏上时浮动页签藏起，列表滚开后出现
		final View tab = main.findViewById(R.id.tab);
		final ListView themes = (ListView) shown(main, "HomeFragment").findViewById(R.id.list);
		// The floating tab row waits hidden while the list header is on screen. Scrolling the list
		// up 300 px must show it.
		TestApp.waitFor(() -> themes.getAdapter().getCount() > 6 && tab.getVisibility() == View.INVISIBLE);
		drag(themes, 360, 60);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tab.getVisibility());

		// 浮动页签换 fragment
		tap(tab.findViewById(R.id.hf_sheshou));
		assertNull(shown(main, "HomeFragment"));
		assertNotNull(shown(main, "SheShouFragment"));
		assertTrue(tab.findViewById(R.id.hf_sheshou).isSelected());
		assertFalse(tab.findViewById(R.id.hf_shou).isSelected());

		// 动作条：搜索；底栏：拍手
		tap(main.findViewById(R.drawable.nav_icon_search));
		assertEquals("hf_search", next(main, 0).getStringExtra("activity_type"));
		tap(main.findViewById(R.id.tp_bottom_camera));
		assertEquals(CameraActivity.class.getName(), next(main, 140).getComponent().getClassName());

		// 没有 token：我的 → 登录页（102），取消回首页
		tap(main.findViewById(R.id.tp_bottom_mine));
		Intent login = next(main, 102);
		assertEquals("hf_login", login.getStringExtra("activity_type"));
		// A cancelled login must leave home as the current tab, white, and Mine as grey
		// 0xffaaaaaa.
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.tp_bottom_home)).getCurrentTextColor());
		assertEquals(0xffaaaaaa, ((TextView) main.findViewById(R.id.tp_bottom_mine)).getCurrentTextColor());

		// 再点“我的”，在登录页登录成功：登录页只回报给主界面（不另开主界面），主界面换到“我的”
		tap(main.findViewById(R.id.tp_bottom_mine));
		login = next(main, 102);
		Activity loginScreen = TestApp.open(login);
		// Registering stores a token. When the phone sign-in then reports OK, the login screen
		// only returns RESULT_OK to the main screen and starts nothing itself.
		register();
		tap(loginScreen.findViewById(R.id.login_icon_phone));
		shadowOf(loginScreen).receiveResult(next(loginScreen, 102), Activity.RESULT_OK, null);
		assertTrue(loginScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
		assertNull(shadowOf(loginScreen).getNextStartedActivity());
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
		// Once the main screen receives that result it switches to Mine. The title changes and the
		// floating tab row stays hidden.
		assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.tp_bottom_mine)).getCurrentTextColor());
		assertEquals(main.getString(R.string.hf_title_mine), text(main, R.id.hf_frame_title));
		assertFalse(tab.getVisibility() == View.VISIBLE);
		tap(main.findViewById(R.drawable.nav_icon_setup));
		assertEquals("hf_setting", next(main, 121).getStringExtra("activity_type"));

		// 返回键按一次只提示（按两次会结束进程，不测）
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals(main.getString(R.string.hf_close_program_tips), ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
	}

	@Test
	public void themesBannerAdvancesAndOpensAdPullRefreshesAndThemeOpensProducts() throws Exception {
		// 运行许可的控制文件在这里连不上：错误走 cmd_err，主界面照常
		final List<Integer> bus = new ArrayList<Integer>();
		HandlerObserver listen = new HandlerObserver() {
			@Override
			public void handleMessage(Message msg) {
				bus.add(msg.what);
			}
		};
		HandlerUtil.instance().addObserver(listen);
		final MainActivity main = start();
		View home = shown(main, "HomeFragment");
		final ListView list = (ListView) home.findViewById(R.id.list);
		final ViewPager banner = (ViewPager) home.findViewById(R.id.hf_banner);
		// Three banner pages, and 13 list rows for the ten themes plus the two headers and the
		// load-more footer, must load; the failed permission check must leave the main screen
		// open.
		TestApp.waitFor(() -> banner.getAdapter().getCount() == 3 && list.getAdapter().getCount() == 13 && bus.contains(Command.cmd_err));
		HandlerUtil.instance().deleteObserver(listen);
		assertFalse(main.isFinishing());
		assertEquals(3, ((DotView) home.findViewById(R.id.hf_dot)).getCount());

		// 每 3 秒换一张；点广告开网页
		assertEquals(0, banner.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertEquals(1, banner.getCurrentItem());
		View page = null;
		// The last banner child with a tag holds the shown page and its AD object, whose title and
		// URL must reach WebViewActivity as extras.
		for (int i = 0; i < banner.getChildCount(); i++) {
			if (banner.getChildAt(i).getTag() != null) {
				page = banner.getChildAt(i);
			}
		}
		AD ad = (AD) page.getTag();
		tap(page);
		Intent web = next(main, 0);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(ad.getTitle(), web.getStringExtra("data_title"));
		assertEquals(ad.getUrl(), web.getStringExtra("data_url"));

		// 第一页 10 个专题（另有两个列表头和加载更多的脚）；拉到底（底部转圈）加载末页，共 12 个，再拉不再加载
		for (int i = 0; i < 10 && list.getAdapter().getCount() < 15; i++) {
			drag(list, 360, 20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			if (list.findViewById(R.id.pb).getVisibility() == View.VISIBLE) {
				TestApp.waitFor(() -> list.getAdapter().getCount() == 15);
			}
		}
		// After the last page the model stops loading more: three further drags keep the count at
		// 15, the spinner hidden and the last row visible.
		assertFalse(main.getModel().isLoadMore());
		for (int i = 0; i < 3; i++) {
			drag(list, 360, 20);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		}
		assertEquals(list.getCount() - 1, list.getLastVisiblePosition());
		assertEquals(View.GONE, list.findViewById(R.id.pb).getVisibility());
		assertEquals(15, list.getAdapter().getCount());

		// 回到顶部下拉刷新（从广告下方拉起）：刷新中，数据回来后又是第一页的 10 个专题
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		final TextView tips = (TextView) list.findViewById(R.id.head_tipsTextView);
		// A 300 px downward drag from below the banner starts a refresh. The tip shows the
		// updating text until the first page of ten themes replaces the twelve.
		drag(list, 160, 460);
		assertEquals(main.getString(R.string.tp_updateing), tips.getText().toString());
		TestApp.waitFor(() -> tips.getText().toString().equals(main.getString(R.string.tp_drop_dowm)) && main.getModel().getList().size() == 10
				&& list.getAdapter().getCount() == 13);
		assertTrue(main.getModel().isLoadMore());
		assertEquals("春日花园", ((TextView) list.findViewById(R.id.name)).getText().toString());

		// 点专题 → 该专题的商品列表
		int row = list.getHeaderViewsCount();
		list.performItemClick(list.getChildAt(row - list.getFirstVisiblePosition()), row, list.getItemIdAtPosition(row));
		Intent products = next(main, 0);
		assertEquals("hf_product", products.getStringExtra("activity_type"));
		assertEquals(main.getModel().getList().get(0).getTheme_id(), products.getStringExtra("theme_id"));
	}

	@Test
	public void rankGridPagesToTheLastPageAndOpensDetail() throws Exception {
		final MainActivity main = start();
		tap(shown(main, "HomeFragment").findViewById(R.id.hf_sheshou));
		final RTPullMultiColumnListView grid = (RTPullMultiColumnListView) shown(main, "SheShouFragment").findViewById(R.id.list);
		// The rank grid loads ten items first. Each load at the bottom adds a page, giving 20 and
		// then 25 at the last page, and a further drag loads nothing.
		TestApp.waitFor(() -> grid.getAdapter().getCount() == 10);
		// 拉到底（底部转圈）加载下一页，直到末页
		for (final int want : new int[] { 20, 25 }) {
			for (int i = 0; i < 10 && grid.getAdapter().getCount() < want; i++) {
				drag(grid, 360, 20);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
				if (grid.findViewById(R.id.pb).getVisibility() == View.VISIBLE) {
					TestApp.waitFor(() -> grid.getAdapter().getCount() == want);
				}
			}
			assertEquals(want, grid.getAdapter().getCount());
		}
		drag(grid, 360, 20);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertEquals(View.GONE, grid.findViewById(R.id.pb).getVisibility());
		assertEquals(25, grid.getAdapter().getCount());

		// Tapping the first card opens a detail screen keyed by the product id of the first rank
		// item.
		tap((View) grid.findViewById(R.id.name).getParent());
		Intent detail = next(main, 0);
		assertEquals("hf_product_detail", detail.getStringExtra("activity_type"));
		assertEquals(main.getModel().getRankList().get(0).getProductId(), detail.getStringExtra("id"));
	}

	@Test
	public void recommendWantAndDoneNeedTokenThenToggleOnServer() throws Exception {
		final MainActivity main = start();
		tap(shown(main, "HomeFragment").findViewById(R.id.hf_youyishou));
		final View rec = shown(main, "RecommendFragment");
		TestApp.waitFor(() -> rec.findViewById(R.id.onedayhand_want) != null);
		// Without a token the want button only shows the login toast, while the camera button
		// opens CameraActivity with code 140 either way.
		tap(rec.findViewById(R.id.onedayhand_want));
		assertEquals(main.getString(R.string.hf_login_info), ShadowToast.getTextOfLatestToast());
		tap(rec.findViewById(R.id.camera));
		assertEquals(CameraActivity.class.getName(), next(main, 140).getComponent().getClassName());

		register();
		// Each tap flips the selected state on the server. The count is read by dropping
		// non-digits, so a label holding 12 reads as 12 and must rise or fall by one. Want is
		// tapped twice, so it ends unselected while done ends selected.
		for (final int id : new int[] { R.id.onedayhand_want, R.id.onedayhand_want, R.id.onedayhand_done }) {
			TextView button = (TextView) rec.findViewById(id);
			final boolean was = button.isSelected();
			int count = Integer.parseInt(button.getText().toString().replaceAll("\\D", ""));
			tap(button);
			TestApp.waitFor(() -> rec.findViewById(id).isSelected() != was);
			String now = ((TextView) rec.findViewById(id)).getText().toString();
			assertEquals(count + (was ? -1 : 1), Integer.parseInt(now.replaceAll("\\D", "")));
		}
		assertTrue(rec.findViewById(R.id.onedayhand_done).isSelected());
		assertFalse(rec.findViewById(R.id.onedayhand_want).isSelected());
	}

	@Test
	public void badgesShowUnseenTabsAndClearOnceSeen() throws Exception {
		// Registering before start lets the unseen-tab check run, so both tab copies show the
		// new-item selector.
		register();
		final MainActivity main = start();
		final View sheshou = main.findViewById(R.id.tab).findViewById(R.id.hf_sheshou);
		final View youyishou = main.findViewById(R.id.tab).findViewById(R.id.hf_youyishou);
		final View headSheshou = shown(main, "HomeFragment").findViewById(R.id.hf_sheshou);
		TestApp.waitFor(() -> drawable(sheshou) == R.drawable.hf_home_page_new_selector
				&& drawable(headSheshou) == R.drawable.hf_home_page_new_selector);
		assertEquals(R.drawable.hf_home_page_new_selector, drawable(youyishou));

		// 看过排行后，回到前台时再问：设手作不再是“新”
		tap(headSheshou);
		final RTPullMultiColumnListView list = (RTPullMultiColumnListView) shown(main, "SheShouFragment").findViewById(R.id.list);
		TestApp.waitFor(() -> list.getAdapter().getCount() == 10);
		// A pause and resume ask the server again. Having viewed the rank list, its badge clears
		// in both places, while the recommend badge stays.
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
		androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
		TestApp.waitFor(() -> drawable(sheshou) == R.drawable.hf_home_page_selector
				&& drawable(list.findViewById(R.id.hf_sheshou)) == R.drawable.hf_home_page_selector);
		assertEquals(R.drawable.hf_home_page_new_selector, drawable(youyishou));
	}

	@Test
	public void newVersionIsDownloadedThenOfferedForInstallAndAskedAgainOnlyAfterSnooze() throws Exception {
		final MainActivity main = start();
		// The update check shows exactly one dialog. Accepting it closes the dialog and moves the
		// next prompt at least 14,400,000 ms, four hours, ahead.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		android.app.Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.hf_dialog_new_info), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
		long now = System.currentTimeMillis();
		tap(dialog.findViewById(R.id.ok));
		assertFalse(dialog.isShowing());
		assertTrue(SharedDataBase.getInstance().getVersionTime() >= now + 4 * 3600 * 1000L);

		Context app = RuntimeEnvironment.getApplication();
		DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
		Cursor c = dm.query(new DownloadManager.Query());
		assertTrue(c.moveToFirst());
		long id = c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID));
		// The app queues a DownloadManager request for the APK URL. Marking it successful and
		// sending the completion broadcast must start an install view of the APK file.
		ShadowDownloadManager.ShadowRequest request = Shadow.extract(((ShadowDownloadManager) Shadow.extract(dm)).getRequest(id));
		assertEquals(TestApp.server().url() + "download/fashion-1.1.0.apk", request.getUri().toString());
		request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
		app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(install.getData().getPath().endsWith("fashion.apk"));

		// 4 小时内再开主界面不再问
		int shown = ShadowDialog.getShownDialogs().size();
		final MainActivity again = (MainActivity) TestApp.open(new Intent(main, MainActivity.class));
		// A second main screen skips the tutorial. After its data loads, 300 ms of real time and a
		// drained looper give any late dialog a chance to appear, and none may.
		assertEquals(View.GONE, again.findViewById(R.id.jiaochengbg).getVisibility());
		TestApp.waitFor(() -> again.getModel().getList().size() == 10 && again.getModel().getAdList().size() == 3);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, ShadowDialog.getShownDialogs().size());
	}
}
