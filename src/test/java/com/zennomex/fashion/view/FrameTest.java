/*
 * Exercises the screen framework built around BaseActivity. host() calls BaseActivity.newInstance
 * from a parent activity, takes the intent that was started for a result and builds it as a
 * resumed BaseActivity, so each test sees the fragment that ActivityType chooses, together with
 * its extras. The tests cover the tutorial layer, the HandlerUtil message bus, the album-to-crop
 * path for a head image and the share dialog. clickDialogRow clicks a row in the newest dialog's
 * list and idles the main looper so that posted work runs.
 */
package com.zennomex.fashion.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.view.camera.ImageWatchActivity;
import com.zennomex.fashion.view.custom.CircleImageDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FrameTest {

	private BaseActivity host(Activity parent, Intent extras, BaseActivity.ActivityType type, int requestCode) {
		BaseActivity.newInstance(parent, extras, type, requestCode);
		ShadowActivity.IntentForResult started = shadowOf(parent).getNextStartedActivityForResult();
		// Checks that the request code is passed through, since results come back matched by it.
		assertEquals(requestCode, started.requestCode);
		return Robolectric.buildActivity(BaseActivity.class, started.intent).setup().get();
	}

	private void clickDialogRow(int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.list)).getChildAt(row).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void hostsTypedFragmentWithExtrasAndForwardsClicksAndTutorial() {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		Intent extras = new Intent();
		extras.putExtra("title", "昵称");
		extras.putExtra("input", "小明");
		// The hf_input screen shows the title extra and returns the input extra on submit.
		BaseActivity host = host(parent, extras, BaseActivity.ActivityType.hf_input, 150);
		assertEquals("昵称", ((TextView) host.findViewById(R.id.hf_frame_title)).getText().toString());

		// 框架的教程层借用 jiaochengbg 的 id：加视图即显示，点一下收起
		RelativeLayout layer = (RelativeLayout) host.findViewById(R.id.jiaochengbg);
		host.addJiaochengView(new View(host), new RelativeLayout.LayoutParams(10, 10));
		assertEquals(View.VISIBLE, layer.getVisibility());
		layer.performClick();
		assertEquals(View.GONE, layer.getVisibility());
		assertEquals(0, layer.getChildCount());

		// Submitting with the text unchanged returns the input as given, together with RESULT_OK.
		host.findViewById(R.id.hf_submit).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
		assertEquals("小明", shadowOf(host).getResultIntent().getStringExtra("input"));
	}

	@Test
	public void busDeliversToEveryRegisteredObserverOnly() {
		final List<String> got = new ArrayList<String>();
		HandlerObserver a = new HandlerObserver() {
			public void handleMessage(Message msg) {
				got.add("a" + msg.what);
			}
		};
		HandlerObserver b = new HandlerObserver() {
			public void handleMessage(Message msg) {
				got.add("b" + msg.what);
			}
		};
		HandlerUtil bus = HandlerUtil.instance();
		bus.addObserver(a);
		bus.addObserver(b);
		// Adding a twice still gives a single delivery per message, as the expected list shows.
		bus.addObserver(a);
		bus.sendMessage(Message.obtain(null, 90001));
		shadowOf(Looper.getMainLooper()).idle();
		// Once a is removed, only b hears 90002.
		bus.deleteObserver(a);
		bus.sendMessage(Message.obtain(null, 90002));
		shadowOf(Looper.getMainLooper()).idle();
		// Removing b leaves the shared bus with no observers from this test.
		bus.deleteObserver(b);
		assertEquals("[a90001, b90001, b90002]", got.toString());
	}

	@Test
	public void albumPickIsCroppedAndPutAsHead() throws Exception {
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		// For hf_register, the fragment is found under the tag fragment and is cast to
		// BaseUploadImageFragment.
		BaseActivity host = host(parent, new Intent(), BaseActivity.ActivityType.hf_register, 101);
		File image = new File(host.getCacheDir(), "crop.jpg");
		FileOutputStream out = new FileOutputStream(image);
		// A real JPEG file for the crop result to point at, so that the head image can be decoded
		// and drawn.
		Bitmap.createBitmap(1280, 1280, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();

		((BaseUploadImageFragment<?>) host.getSupportFragmentManager().findFragmentByTag("fragment")).popHeadOption();
		// Row 1 of the head option dialog opens the album chooser.
		clickDialogRow(1);
		ShadowActivity.IntentForResult album = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, album.intent.getAction());
		Uri picked = Uri.parse("content://media/external/images/media/7");
		// Returning the album result must start the crop screen, with the picked URI as the string
		// extra URI.
		shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));

		ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
		assertEquals(ImageWatchActivity.class.getName(), crop.intent.getComponent().getClassName());
		assertEquals(picked.toString(), crop.intent.getStringExtra("URI"));
		shadowOf(host).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		// The image at the crop result's file URI must end up shown as a CircleImageDrawable.
		assertTrue(((ImageView) host.findViewById(R.id.reg_head)).getDrawable() instanceof CircleImageDrawable);
	}

	@Test
	public void shareHandsChosenPlatformTheContent() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		BaseShareActivity.share(activity, new BaseShareActivity.ShareData() {
			public String getUrl() {
				return "http://127.0.0.1/p/1";
			}

			public String getName() {
				return "新品";
			}

			public String getShareImageurl() {
				// An empty image URL must result in a share that carries no image.
				return "";
			}
		});
		// Row 1 of the share dialog must choose SINA as the platform.
		clickDialogRow(1);
		UMSocialService.Share share = UMSocialService.lastShare();
		assertEquals(SHARE_MEDIA.SINA, share.platform);
		assertEquals("新品", share.text);
		assertEquals("http://127.0.0.1/p/1", share.url);
		assertNull(share.image);
	}
}
