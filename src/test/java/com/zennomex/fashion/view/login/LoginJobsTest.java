/*
 * Drives the login, register, phone sign-in and forgot-password screens through Robolectric as a
 * user would, and checks the toasts, stored session, server state and screens each action leads
 * to. Each test opens a screen through BaseActivity.newInstance, then types into fields, taps
 * views and feeds activity results back by hand. After each tap the main looper is drained so that
 * posted work and dialogs settle. The shared message bus is recorded into a list during every
 * test. A fake SMS inbox provider supplies rows for the forgot-password auto-fill check.
 */
package com.zennomex.fashion.view.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.util.FileManager;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.HandlerObserver;
import com.zennomex.fashion.view.HandlerUtil;
import com.zennomex.fashion.view.camera.ImageWatchView;
import com.zennomex.fashion.view.custom.CircleImageDrawable;
import com.zennomex.fashion.view.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each test starts from TestApp.setUp, so stored data and the fake server start fresh; tests that
 * need a signed-in user register one first and then blank the token to appear signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

	/** The phone's SMS inbox, newest first (rows: date, body). */
	public static class SmsInbox extends ContentProvider {
		/**
		 * Shared across all instances and tests; setUp clears it, so each test fills in only the
		 * rows it needs.
		 */
		static final List<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() { return true; }
		/**
		 * Ignores the URI, projection, selection and sort order: every row is returned in
		 * insertion order, so a caller asking for newest first sees the list exactly as the test
		 * built it.
		 */
		public Cursor query(Uri uri, String[] p, String s, String[] a, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { "date", "body" });
			for (Object[] row : rows) {
				c.addRow(row);
			}
			return c;
		}

		/**
		 * The remaining provider operations keep nothing: inserts, deletes and updates are dropped
		 * and report null or zero.
		 */
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Holds the what code of every message posted on the HandlerUtil bus during the current test,
	 * in arrival order.
	 */
	private final List<Integer> bus = new ArrayList<Integer>();
	private final HandlerObserver busRecorder = new HandlerObserver() {
		public void handleMessage(Message msg) {
			bus.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		// The application is reset before the inbox is cleared and the observer added, so no
		// message from an earlier test lands in the bus list.
		TestApp.setUp();
		SmsInbox.rows.clear();
		HandlerUtil.instance().addObserver(busRecorder);
	}

	@After
	public void tearDown() {
		// Without this removal the shared HandlerUtil singleton would keep the observer, and later
		// tests would append to this test's list.
		HandlerUtil.instance().deleteObserver(busRecorder);
	}

	/**
	 * Builds a throwaway parent activity and lets BaseActivity.newInstance start the wanted screen
	 * type with request code 1. It then takes the intent that was queued and opens it through
	 * TestApp, so the screen starts exactly as the app would start it.
	 */
	private static Activity screen(BaseActivity.ActivityType type, Intent extras) throws Exception {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		BaseActivity.newInstance(parent, extras, type, 1);
		Intent intent = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).clearNextStartedActivities();
		return TestApp.open(intent);
	}

	/** Taps a view; the screen it asks for (with its request code) is opened. */
	private static ShadowActivity.IntentForResult tap(Activity a, int id) {
		// Drains the main looper after the click so that posted work runs before the result is
		// read. Returns null when the tap started no activity for a result.
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivityForResult();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Blocks until the activity starts finishing; waiting is needed because the server replies
	 * come in off the main thread.
	 */
	private static void finished(final Activity a) throws Exception {
		TestApp.waitFor(() -> a.isFinishing());
	}

	private static String toastAfter(Activity a, int id) {
		// Resetting first ensures a toast left over from an earlier step is never returned; if the
		// tap shows no toast, the result is null.
		ShadowToast.reset();
		tap(a, id);
		return ShadowToast.getTextOfLatestToast();
	}

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** The code of the latest SMS the server "sent" to mobile, once it differs from before. */
	private static String smsCode(String mobile, String before) throws Exception {
		// A null before accepts any message. A previous text makes the wait last until a new,
		// different message arrives, so a resend is not mistaken for the old one.
		TestApp.waitFor(() -> TestApp.server().lastSms(mobile) != null && !TestApp.server().lastSms(mobile).equals(before));
		// Takes the first run of four digits, for example 1234 from a message that contains it;
		// the assert fails the test when the message has no such run.
		Matcher m = Pattern.compile("\\d{4}").matcher(TestApp.server().lastSms(mobile));
		assertTrue(m.find());
		return m.group();
	}

	/** Fills the register screen, sends the code and registers; the screen closes with RESULT_OK. */
	private static void register(Activity reg, String mobile, String name, String password) throws Exception {
		type(reg, R.id.reg_name, name);
		type(reg, R.id.reg_phonenum, mobile);
		tap(reg, R.id.reg_id_code);
		type(reg, R.id.reg_idcode, smsCode(mobile, null));
		type(reg, R.id.reg_key, password);
		type(reg, R.id.reg_key_0, password);
		tap(reg, R.id.reg_submit);
		finished(reg);
		assertEquals(Activity.RESULT_OK, shadowOf(reg).getResultCode());
	}

	/** A touch with a pointer at each x. */
	private static void touch(Activity a, int action, float... xs) {
		// Pointer ids run from 0 to n-1 and every pointer sits at y = 400, so only horizontal
		// spacing differs between events.
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = 400;
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are both now. Meta state, button state, device, edge flags,
		// source and flags are all zero, with precision 1 on both axes.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	private static void assertMainOpened(Activity login) {
		assertTrue(login.isFinishing());
		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startSetsPushFromSettingAndStoresScreenAndShareImage() throws Exception {
		PushAgent.getInstance(RuntimeEnvironment.getApplication()).enable();
		SharedDataBase.getInstance().setMsgOn(false);
		TestApp.start();
		assertFalse(PushAgent.getInstance(RuntimeEnvironment.getApplication()).isEnabled());
		assertTrue(SharedDataBase.getInstance().getScreenWidth() > 0);
		assertTrue(new File(FileManager.getFileRoot(), "tuijian.jpg").length() > 0);
	}

	@Test
	public void weixinSignInOpensMainAndWeiboWithoutAccountIsCancelled() throws Exception {
		// Tapping the weibo icon with no account set up only shows the cancel toast and leaves the
		// login screen open.
		Activity login = screen(BaseActivity.ActivityType.hf_login, new Intent());
		assertEquals("授权取消", toastAfter(login, R.id.login_icon_weibo));
		assertFalse(login.isFinishing());

		Map<String, Object> info = new HashMap<String, Object>();
		info.put("openid", "wx-open-1");
		info.put("headimgurl", "http://127.0.0.1/h.png");
		info.put("nickname", "微信用户");
		// Registers a weixin account with openid, avatar URL and nickname, so tapping the weixin
		// icon signs in without any user step; the session must then no longer need a login.
		UMServiceFactory.giveAccount(SHARE_MEDIA.WEIXIN, "wx-1", info);
		tap(login, R.id.login_icon_weixin);
		finished(login);
		assertFalse(SharedDataBase.getInstance().hasNeedLogin());
		assertMainOpened(login);
	}

	@Test
	public void skipIconShakesElevenTimesAndSkipOrCancelLeaves() throws Exception {
		Activity login = screen(BaseActivity.ActivityType.hf_login, new Intent());
		// Thirty seconds of main-looper time must post exactly eleven messages with what 10000 on
		// the bus, and no more.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		int shakes = 0;
		for (int what : bus) {
			shakes += what == 10000 ? 1 : 0;
		}
		assertEquals(11, shakes);
		// The cancel icon is found by a drawable resource id used as a view id. Tapping it leaves
		// the login screen for the main screen.
		tap(login, R.drawable.nav_icon_cancel);
		assertMainOpened(login);

		// opened by another page: skipping only reports back
		Activity third = screen(BaseActivity.ActivityType.hf_login, new Intent().putExtra("isFromThirdPage", true));
		tap(third, R.id.login_icon_shouzhi);
		assertTrue(third.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(third).getResultCode());
		// With isFromThirdPage set, the skip tap finishes the screen with RESULT_OK and starts
		// nothing, so the caller decides where to go.
		assertNull(shadowOf(third).getNextStartedActivity());
	}

	@Test
	public void registerWithCroppedAvatarFromLoginScreen() throws Exception {
		Activity login = screen(BaseActivity.ActivityType.hf_login, new Intent());
		ShadowActivity.IntentForResult toReg = tap(login, R.id.login_icon_creat);
		// The login screen opens the register screen with request code 101, and its result is fed
		// back to the login screen later.
		assertEquals(101, toReg.requestCode);
		Activity reg = TestApp.open(toReg.intent);

		tap(reg, R.id.reg_head);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(1).performClick();
		ShadowActivity.IntentForResult album = shadowOf(reg).getNextStartedActivityForResult();
		File photo = new File(reg.getCacheDir(), "photo.jpg");
		try (OutputStream out = new FileOutputStream(photo)) {
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(reg).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		// Answering the picker makes the register screen start the crop screen for a result.
		ShadowActivity.IntentForResult toCrop = shadowOf(reg).getNextStartedActivityForResult();
		Activity crop = TestApp.open(toCrop.intent);
		// a pinch spreading two fingers from 100 to 200 px apart shows the picture twice as large
		ImageWatchView zoom = (ImageWatchView) crop.findViewById(R.id.zoomview);
		float fitted = zoom.getBitmapWidth();
		// The action carries pointer index 1 in its index bits, so the second finger goes down:
		// fingers at 300 and 400 start 100 px apart.
		touch(crop, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 300, 400);
		touch(crop, MotionEvent.ACTION_MOVE, 250, 450);
		// After the move the fingers are at 250 and 450, 200 px apart. The shown width must
		// double, within 1 px.
		assertEquals(2 * fitted, zoom.getBitmapWidth(), 1);
		crop.findViewById(R.id.img_watch_ok).performClick();
		finished(crop);
		Uri square = shadowOf(crop).getResultIntent().getData();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(square.getPath(), o);
		// Reading only the bounds of the saved file is enough to check that the crop result is
		// square.
		assertEquals(o.outWidth, o.outHeight);
		shadowOf(reg).receiveResult(toCrop.intent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
		// Passing the crop result back must turn the avatar view into a CircleImageDrawable.
		assertTrue(((ImageView) reg.findViewById(R.id.reg_head)).getDrawable() instanceof CircleImageDrawable);

		register(reg, "13900550001", "小红", "abc123");
		String token = SharedDataBase.getInstance().getToken();
		assertFalse(token.isEmpty());
		shadowOf(login).receiveResult(toReg.intent, Activity.RESULT_OK, null);
		assertMainOpened(login);

		// the server keeps the name as typed and the uploaded avatar
		HttpURLConnection c = (HttpURLConnection) new URL(TestApp.server().url() + "user/info").openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(("token=" + token).getBytes(StandardCharsets.UTF_8));
		try (InputStream in = c.getInputStream()) {
			String user = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			assertTrue(user, user.contains("\"screen_name\":\"小红\""));
			assertFalse(user, user.contains("avatar.png"));
		}
	}

	@Test
	public void registerChecksInOrderAndCodeButtonCountsDown() throws Exception {
		Activity reg = screen(BaseActivity.ActivityType.hf_register, new Intent());
		// The checks fire in order: an empty name is reported first. A number starting 154 is then
		// refused both on submit and on the code button, and the button label stays unchanged.
		assertEquals(str(R.string.hf_name_err), toastAfter(reg, R.id.reg_submit));
		type(reg, R.id.reg_name, "小蓝");
		type(reg, R.id.reg_phonenum, "15412345678");
		assertEquals(str(R.string.tp_login_phone_err2), toastAfter(reg, R.id.reg_submit));
		assertEquals(str(R.string.tp_login_phone_err2), toastAfter(reg, R.id.reg_id_code));
		assertEquals(str(R.string.hf_reg_get_code), text(reg, R.id.reg_id_code));
		type(reg, R.id.reg_phonenum, "13900550002");
		// With a valid number, the missing code is reported next. A wrong confirmation, abc124
		// against abc123, is reported only after a code is present.
		assertEquals(str(R.string.hf_code_err), toastAfter(reg, R.id.reg_submit));
		type(reg, R.id.reg_idcode, "1234");
		type(reg, R.id.reg_key, "abc123");
		type(reg, R.id.reg_key_0, "abc124");
		assertEquals(str(R.string.hf_key_err_1), toastAfter(reg, R.id.reg_submit));

		tap(reg, R.id.reg_id_code);
		// The button label counts down from 60. One second of looper time gives 59, and sixty more
		// seconds bring back the original label.
		assertEquals("60秒后重新获取", text(reg, R.id.reg_id_code));
		smsCode("13900550002", null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("59秒后重新获取", text(reg, R.id.reg_id_code));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(str(R.string.hf_reg_get_code), text(reg, R.id.reg_id_code));
	}

	@Test
	public void phoneSignInFromLoginScreen() throws Exception {
		// A user is registered first and the token is blanked, so the login screen behaves as
		// signed out while the account exists on the server.
		register(screen(BaseActivity.ActivityType.hf_register, new Intent()), "13900550003", "小绿", "abc123");
		SharedDataBase.getInstance().setToken("");
		Activity login = screen(BaseActivity.ActivityType.hf_login, new Intent());
		ShadowActivity.IntentForResult toPhone = tap(login, R.id.login_icon_phone);
		// The phone sign-in screen is opened with request code 102. It reuses the reg_name field
		// for the phone number and reg_key for the password.
		assertEquals(102, toPhone.requestCode);
		Activity phone = TestApp.open(toPhone.intent);
		type(phone, R.id.reg_name, "13900550003");
		type(phone, R.id.reg_key, "abc123");
		tap(phone, R.id.reg_submit);
		finished(phone);
		assertEquals(Activity.RESULT_OK, shadowOf(phone).getResultCode());
		assertFalse(SharedDataBase.getInstance().hasNeedLogin());
		assertEquals("13900550003", SharedDataBase.getInstance().getUserPhone());
		// Only after the login screen receives the 102 OK result does it finish and open the main
		// screen.
		shadowOf(login).receiveResult(toPhone.intent, Activity.RESULT_OK, null);
		assertMainOpened(login);
	}

	@Test
	public void phoneSignInChecksAndWrongPassword() throws Exception {
		register(screen(BaseActivity.ActivityType.hf_register, new Intent()), "13900550004", "小紫", "abc123");
		SharedDataBase.getInstance().setToken("");
		Activity phone = screen(BaseActivity.ActivityType.hf_phone_login, new Intent());
		// Validation order on the phone sign-in screen: a missing phone comes first, then a
		// missing password, then a five-character password.
		assertEquals(str(R.string.tp_login_phone_err1), toastAfter(phone, R.id.reg_submit));
		type(phone, R.id.reg_name, "13900550004");
		assertEquals(str(R.string.hf_key_err_0), toastAfter(phone, R.id.reg_submit));
		type(phone, R.id.reg_key, "abc12");
		assertEquals(str(R.string.hf_key_err_2), toastAfter(phone, R.id.reg_submit));
		type(phone, R.id.reg_key, "abc999");
		tap(phone, R.id.reg_submit);
		// A well-formed but wrong password reaches the server, which answers with a toast. The
		// screen stays open and the session still needs a login.
		TestApp.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(phone.isFinishing());
		assertTrue(SharedDataBase.getInstance().hasNeedLogin());
		// The create icon here opens registration with the same request code 101 the login screen
		// uses.
		assertEquals(101, tap(phone, R.id.reg_create).requestCode);
	}

	@Test
	public void forgotPasswordWithSmsAutoFillThenSignsInWithNewPassword() throws Exception {
		String mobile = "13900550005";
		register(screen(BaseActivity.ActivityType.hf_register, new Intent()), mobile, "小白", "abc123");
		SharedDataBase.getInstance().setToken("");
		// Installs the fake inbox under the authority sms, so the forgot screen's content observer
		// and query reach SmsInbox.
		Robolectric.setupContentProvider(SmsInbox.class, "sms");
		Activity phone = screen(BaseActivity.ActivityType.hf_phone_login, new Intent());
		ShadowActivity.IntentForResult toForget = tap(phone, R.id.reg_forget);
		assertEquals(100, toForget.requestCode);
		Activity forget = TestApp.open(toForget.intent);
		assertEquals(str(R.string.hf_title_forget_password), text(forget, R.id.hf_frame_title));

		type(forget, R.id.reg_phonenum, mobile);
		// The registration message is captured as the baseline, so smsCode waits for the code sent
		// by this screen and not the earlier one.
		String before = TestApp.server().lastSms(mobile);
		tap(forget, R.id.reg_idcode_btn);
		assertEquals("60秒后重新获取", text(forget, R.id.reg_idcode_btn));
		String code = smsCode(mobile, before);
		long now = System.currentTimeMillis();
		// newest first: a message without the marker, the code, an old code from before the screen
		SmsInbox.rows.add(new Object[] { now + 2000, "您的订单8888已发货" });
		SmsInbox.rows.add(new Object[] { now + 1000, TestApp.server().lastSms(mobile) });
		SmsInbox.rows.add(new Object[] { now - 60000, "【设手座】您的验证码是1111" });
		// Notifying the inbox URI makes the screen query the inbox. The field must end up holding
		// only the fresh code, so neither the newer row nor the older four-digit row may be
		// picked.
		forget.getContentResolver().notifyChange(Uri.parse(SmsContent.SMS_URI_INBOX), null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(code, text(forget, R.id.reg_idcode));

		type(forget, R.id.reg_key, "new456");
		type(forget, R.id.reg_key_0, "new456");
		tap(forget, R.id.reg_submit);
		finished(forget);
		// The forgot screen returns the phone and new password. Delivering them under request code
		// 100 fills both fields of the phone sign-in screen, so one tap signs in with the new
		// password.
		Intent back = shadowOf(forget).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(forget).getResultCode());
		shadowOf(phone).receiveResult(toForget.intent, Activity.RESULT_OK, back);
		assertEquals(mobile, text(phone, R.id.reg_name));
		assertEquals("new456", text(phone, R.id.reg_key));
		tap(phone, R.id.reg_submit);
		finished(phone);
		assertFalse(SharedDataBase.getInstance().hasNeedLogin());
	}
}
