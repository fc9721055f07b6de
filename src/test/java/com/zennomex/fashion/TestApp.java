/*
 * Shared start-up helpers for the launcher and the tests. setUp clears the app's singletons and
 * points JsonClient at a base URL. start opens the manifest's launch intent, waits for the splash
 * to finish and opens the activity it started. register and waitFor drive background requests by
 * pumping the main looper until an expected result has arrived. The ApiServer is created lazily
 * and then reused.
 */
package com.zennomex.fashion;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.umeng.socialize.controller.UMServiceFactory;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageWorker;
import com.zennomex.fashion.model.RegisterModel;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.JsonClient;
import com.zennomex.fashion.util.DownloadFactory;
import com.zennomex.fashion.view.HandlerUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.ApiServer;

/**
 * The host's part of the app's start, shared by the launcher and the tests: the API stand-in in-process,
 * the app pointed at it (system property api.url, default the in-process stand-in), and the launcher
 * activity from the manifest followed to the screen it opens.
 */
public final class TestApp {

	/**
	 * Held in a static field that setUp never clears, so one server and the data it holds outlive
	 * single tests.
	 */
	private static ApiServer server;

	private TestApp() {
	}

	public static ApiServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port, so runs do not compete for a fixed
				// one.
				server = new ApiServer().start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		return server;
	}

	/**
	 * Points the app at the API and starts it as a fresh process would: the preferences, image worker,
	 * message bus, downloader and social stand-in an earlier test's application left behind are dropped.
	 */
	public static String setUp() {
		SharedDataBase.cancelDB();
		ImageWorker.clear();
		UMServiceFactory.reset();
		// Both classes keep their singleton in a private static field named instance; nulling it
		// by reflection drops what an earlier test left. A missing field surfaces as
		// IllegalStateException.
		for (Class<?> single : new Class<?>[] { HandlerUtil.class, DownloadFactory.class }) {
			try {
				Field instance = single.getDeclaredField("instance");
				instance.setAccessible(true);
				instance.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		// The system property takes precedence; when it is absent, the in-process server's URL is
		// used.
		String url = System.getProperty("api.url");
		if (url == null) {
			url = server().url();
		}
		JsonClient.instance().updateUrl(url);
		return url;
	}

	/** Registers a user through the app's register model with the stand-in's SMS code; the model stores the token. */
	public static void register(String mobile, String name) throws Exception {
		final List<Object> heard = new ArrayList<Object>();
		RegisterModel reg = new RegisterModel();
		reg.onResume(new Observer() {
			@Override
			public void update(Observable observable, Object data) {
				heard.add(data);
			}
		});
		reg.msgSend(mobile);
		// The send request completes off the main thread, so the SMS is read only after observers
		// have heard cmd_msg_send.
		waitFor(() -> heard.contains(Command.cmd_msg_send));
		// The code is the first run of four digits in the last SMS text the server recorded for
		// this number.
		Matcher code = Pattern.compile("\\d{4}").matcher(server().lastSms(mobile));
		if (!code.find()) {
			throw new AssertionError("no code sent to " + mobile);
		}
		reg.reg(null, mobile, code.group(), "secret", name);
		waitFor(() -> heard.contains(Command.cmd_reg));
	}

	/** Runs the main looper until the condition holds, giving background threads up to 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Each round first runs the main-looper work that was posted, such as observer
			// callbacks, and then tests the condition. The 20 ms sleep gives worker threads time
			// between rounds.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition that holds in the last
			// round still passes.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	/** Starts an activity the app asked for with its intent and brings it to the resumed state. */
	public static Activity open(Intent intent) throws Exception {
		// The intent must name an explicit component, because getComponent is dereferenced with no
		// check.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The manifest's launcher activity, its splash let finish, then the screen it opens. */
	public static Activity start() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity splash = open(launch);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return splash.isFinishing();
			}
		});
		// getNextStartedActivity yields the intent the splash launched, which open then builds and
		// resumes.
		return open(shadowOf(splash).getNextStartedActivity());
	}
}
