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
import com.zennomex.fashion.model.RegisterModel;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The main screen and its home tabs, badges, update check and run permission, as the user runs them. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	/** Registers a new user through the app's register model (it stores the token). */
	private void register() throws Exception {
		final List<Object> heard = new ArrayList<Object>();
		Observer o = new Observer() {
			@Override
			public void update(Observable ob, Object arg) {
				heard.add(arg);
			}
		};
		String mobile = String.format("139%08d", System.nanoTime() % 100000000L);
		RegisterModel reg = new RegisterModel();
		reg.onResume(o);
		reg.msgSend(mobile);
		TestApp.waitFor(() -> heard.contains(Command.cmd_msg_send));
		Matcher code = Pattern.compile("\\d{4}").matcher(TestApp.server().lastSms(mobile));
		assertTrue(code.find());
		reg.reg(null, mobile, code.group(), "123456", "小林");
		TestApp.waitFor(() -> heard.contains(Command.cmd_reg));
	}

	/** The launcher followed to the main screen (through the login screen's skip when there is no token). */
	private MainActivity start() throws Exception {
		Activity first = TestApp.start();
		if (first instanceof MainActivity) {
			return (MainActivity) first;
		}
		tap(first.findViewById(R.id.login_icon_shouzhi));
		return (MainActivity) TestApp.open(shadowOf(first).getNextStartedActivity());
	}

	private static View shown(MainActivity main, String fragment) {
		Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragment);
		return f != null && f.isVisible() ? f.getView() : null;
	}

	/** The screen an activity asked for (with its request code when it waits for a result). */
	private static Intent next(Activity a, int requestCode) {
		if (requestCode > 0) {
			assertEquals(requestCode, shadowOf(a).getNextStartedActivityForResult().requestCode);
		}
		return shadowOf(a).getNextStartedActivity();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int drawable(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	private static void tap(View v) {
		assertTrue(v.performClick());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger drag on the view from y0 to y1. */
	private static void drag(View v, int y0, int y1) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y0, 0));
		for (int i = 1; i <= 10; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, y0 + (y1 - y0) * i / 10, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 100, y1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	@Test
	public void mainScreenTabsTutorialMineNeedsLoginAndBackTip() throws Exception {
		final MainActivity main = start();
		View tutorial = main.findViewById(R.id.jiaochengbg);
		assertEquals(View.VISIBLE, tutorial.getVisibility());
		tap(tutorial);
		assertEquals(View.GONE, tutorial.getVisibility());
		assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.tp_bottom_home)).getCurrentTextColor());

		// 首页列表头在屏上时浮动页签藏起，列表滚开后出现
		final View tab = main.findViewById(R.id.tab);
		final ListView themes = (ListView) shown(main, "HomeFragment").findViewById(R.id.list);
		TestApp.waitFor(() -> themes.getAdapter().getCount() > 6 && tab.getVisibility() == View.INVISIBLE);
		drag(themes, 400, 100);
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
		shadowOf(main).receiveResult(login, Activity.RESULT_CANCELED, null);
		assertEquals(0xffffffff, ((TextView) main.findViewById(R.id.tp_bottom_home)).getCurrentTextColor());
		assertEquals(0xffaaaaaa, ((TextView) main.findViewById(R.id.tp_bottom_mine)).getCurrentTextColor());

		// 再点“我的”，在登录页登录成功：登录页只回报给主界面（不另开主界面），主界面换到“我的”
		tap(main.findViewById(R.id.tp_bottom_mine));
		login = next(main, 102);
		Activity loginScreen = TestApp.open(login);
		register();
		tap(loginScreen.findViewById(R.id.login_icon_phone));
		shadowOf(loginScreen).receiveResult(next(loginScreen, 102), Activity.RESULT_OK, null);
		assertTrue(loginScreen.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(loginScreen).getResultCode());
		assertNull(shadowOf(loginScreen).getNextStartedActivity());
		shadowOf(main).receiveResult(login, Activity.RESULT_OK, null);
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
}
