package com.zennomex.fashion.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.view.BaseActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class WebViewJobsTest {

	/**
	 * Plain activity used only as the caller of newInstance; its shadow records the intent to
	 * open.
	 */
	private Activity parent;

	@Before
	public void setUp() {
		TestApp.setUp();
		parent = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** The first ssz:// link of the page as the stand-in serves it. */
	private static String link(String path) throws Exception {
		// Reads the page the same way a browser would request it, from the test server's base url
		// plus the path.
		try (InputStream in = new URL(TestApp.server().url() + path).openStream()) {
			Matcher m = Pattern.compile("href=\"(ssz://[^\"]+)\"").matcher(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
			assertTrue(m.find());
			return m.group(1);
		}
	}

	private WebViewActivity page(String title, String url) throws Exception {
		WebViewActivity.newInstance(parent, title, url, 0);
		// Opens the screen from the intent newInstance recorded on the parent.
		return (WebViewActivity) TestApp.open(shadowOf(parent).getNextStartedActivity());
	}

	/** What the WebView does when a link of the page is tapped. */
	private static boolean tap(Activity page, String url) {
		WebView web = (WebView) page.findViewById(R.id.web_view);
		// A true result means the app handled the link itself instead of letting the WebView load
		// it.
		return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
	}

	/**
	 * Checks the consumed next intent targets BaseActivity with the given type and extra, and that
	 * the page finished itself.
	 */
	private static void assertOpened(Activity from, BaseActivity.ActivityType type, String key, String value) {
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(type.name(), it.getStringExtra("activity_type"));
		assertEquals(value, it.getStringExtra(key));
		assertTrue(from.isFinishing());
	}

	@Test
	public void adPageLoadsWithProgressAndItsProductLinkOpensTheDetail() throws Exception {
		String url = TestApp.server().url() + "page/ad/1";
		WebViewActivity page = page("本周热门：樱粉渐变", url);
		assertEquals("本周热门：樱粉渐变", ((TextView) page.findViewById(R.id.hf_frame_title)).getText().toString());
		WebView web = (WebView) page.findViewById(R.id.web_view);
		ShadowWebView shadow = shadowOf(web);
		// The given url is loaded unchanged.
		assertEquals(url, shadow.getLastLoadedUrl());
		// The progress dialog is the fragment tagged "dialog", shown while the page loads.
		DialogFragment progress = (DialogFragment) page.getSupportFragmentManager().findFragmentByTag("dialog");
		assertTrue(progress.isAdded());
		// Reporting 100 percent dismisses the dialog; idling the main looper runs the pending
		// fragment removal so isAdded turns false.
		shadow.getWebChromeClient().onProgressChanged(web, 100);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(progress.isAdded());

		String link = link("page/ad/1");
		assertEquals("ssz://product/101", link);
		assertTrue(tap(page, link));
		assertOpened(page, BaseActivity.ActivityType.hf_product_detail, "id", "101");
	}

	@Test
	public void themeLinkOpensItsListAlsoFromAnSszIntent() throws Exception {
		WebViewActivity page = page("夏日清凉专题", TestApp.server().url() + "page/ad/2");
		assertTrue(tap(page, link("page/ad/2")));
		// A theme link opens the product list with the theme id as a string extra, here 2 from
		// page/ad/2.
		assertOpened(page, BaseActivity.ActivityType.hf_product, "theme_id", "2");

		// An external VIEW intent with the ssz scheme is resolved through the package manager to
		// the activity that declares it, which opens the detail for 102 and finishes.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ssz://product/102"));
		view.setComponent(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(view, 0)
				.getComponentInfo().getComponentName());
		assertOpened(TestApp.open(view), BaseActivity.ActivityType.hf_product_detail, "id", "102");
	}

	@Test
	public void webLinkBecomesThePageUrlThatShareHandsOn() throws Exception {
		WebViewActivity page = page("晒单有礼", TestApp.server().url() + "page/ad/3");
		String target = TestApp.server().url() + "page/word/0";
		// A web link carries a url-encoded target; handling it makes the target the page's url.
		assertTrue(tap(page, "ssz://web?url=" + Uri.encode(target)));
		// The share button is found by its drawable id used as a view id.
		page.findViewById(R.drawable.nav_icon_share).performClick();
		// The share dialog and its list of targets appear asynchronously.
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
		// The share keeps the page's title but carries the url of the followed link.
		UMSocialService.Share share = UMSocialService.lastShare();
		assertEquals("晒单有礼", share.title);
		assertEquals(target, share.url);

		// the same link from outside the app opens a page that loads its url
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("ssz://web?url=" + Uri.encode(target)));
		// Aimed at WebViewActivity directly, the page loads the decoded target and, unlike the
		// product and theme links, stays open.
		view.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), WebViewActivity.class));
		Activity outside = TestApp.open(view);
		assertEquals(target, shadowOf((WebView) outside.findViewById(R.id.web_view)).getLastLoadedUrl());
		assertFalse(outside.isFinishing());
	}
}
