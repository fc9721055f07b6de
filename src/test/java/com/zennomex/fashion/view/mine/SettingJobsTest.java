/*
 * Robolectric tests that drive the settings screen and the screens it opens, always through real
 * clicks on views and reading back through shadows or shared state. Each test starts from
 * TestApp.setUp. It then opens settings the way the app does, through BaseActivity.newInstance
 * with request code 121, or starts the screen under test directly. Dialog confirmations go through
 * ok(), which taps the newest dialog's ok button and drains the main looper. Results that show up
 * only later are awaited by polling a condition with TestApp.waitFor rather than asserted at once.
 */
package com.zennomex.fashion.view.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Reply;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.ImageUtils;
import com.zennomex.fashion.model.LoginModel;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.main.MainActivity;
import com.zennomex.fashion.view.main.WebViewActivity;
import com.zennomex.fashion.wxapi.WXEntryActivity;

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
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	/**
	 * Acts on whichever dialog was shown last, so it must follow the click that opened that
	 * dialog. Idling the main looper afterwards lets the work the click posted run before the
	 * caller checks its effects.
	 */
	private static void ok() {
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The settings screen as the app opens it (BaseActivity hf_setting, request 121). */
	private static Activity setting() throws Exception {
		// The bare host activity only records what it is asked to start. Its next
		// started-for-result intent is then opened as the real settings screen, with request code
		// 121, which is the code the first test sees MainActivity use.
		Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
		BaseActivity.newInstance(parent, BaseActivity.ActivityType.hf_setting, 121);
		return TestApp.open(shadowOf(parent).getNextStartedActivityForResult().intent);
	}

	@Test
	public void settingsFromMineLogoutBringsHomeAndMineAsksLoginAgain() throws Exception {
		// Logs in first because a logged-out tap on the mine tab starts a login screen with
		// request 102, as the end of this test shows. Waiting for hasNeedLogin to turn false makes
		// sure the login has finished before MainActivity starts.
		new LoginModel().loginThird("weixin", "wx-setting", "", "小设");
		TestApp.waitFor(() -> !SharedDataBase.getInstance().hasNeedLogin());
		MainActivity main = (MainActivity) TestApp.start();
		main.findViewById(R.id.tp_bottom_mine).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		main.findViewById(R.drawable.nav_icon_setup).performClick();
		ShadowActivity.IntentForResult it = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(121, it.requestCode);
		Activity setting = TestApp.open(it.intent);

		// Push begins enabled, and one tap on the push row both disables the agent and clears the
		// stored message flag, so both are checked.
		assertTrue(PushAgent.getInstance(setting).isEnabled());
		setting.findViewById(R.id.hf_set_push).performClick();
		assertFalse(PushAgent.getInstance(setting).isEnabled());
		assertFalse(SharedDataBase.getInstance().isMsgOn());

		// Logout needs the dialog's ok; after it the settings screen is finishing and the stored
		// state again asks for a login.
		setting.findViewById(R.id.hf_logout).performClick();
		ok();
		assertTrue(setting.isFinishing());
		assertTrue(SharedDataBase.getInstance().hasNeedLogin());
		// The finished screen's result is fed to MainActivity by hand, because Robolectric does
		// not pass it back by itself. Afterwards the frame shows the home title, and the mine tab
		// now starts request 102 instead of showing the mine page.
		shadowOf(main).receiveResult(it.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(main.getString(R.string.hf_title_main), ((TextView) main.findViewById(R.id.hf_frame_title)).getText().toString());
		main.findViewById(R.id.tp_bottom_mine).performClick();
		assertEquals(102, shadowOf(main).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void rowsShowCacheClearItShareCheckVersionAndOpenTheirScreens() throws Exception {
		// Writes one file of 1536 × 1024 bytes into the image cache, which gives the size label a
		// known value of 1.5MB; after clearing, the label must read 0MB and the file must be gone.
		File cache = ImageUtils.getCacheDir();
		try (FileOutputStream out = new FileOutputStream(new File(cache, "a"))) {
			out.write(new byte[1536 * 1024]);
		}
		Activity setting = setting();
		TextView size = (TextView) setting.findViewById(R.id.hf_set_clear_cache);
		assertEquals("清除缓存（1.5MB）", size.getText().toString());
		size.performClick();
		ok();
		// Waited for rather than asserted, since the label changes only once the clear has
		// finished.
		TestApp.waitFor(() -> size.getText().toString().equals("清除缓存（0MB）"));
		assertFalse(new File(cache, "a").exists());

		// Share opens a dialog of targets, and tapping the first one hands a share to
		// UMSocialService; its image must be a non-empty file whose name ends in tuijian.jpg.
		setting.findViewById(R.id.hf_set_share).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list) != null);
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(0).performClick();
		UMSocialService.Share share = UMSocialService.lastShare();
		assertTrue(share.image.path.endsWith("tuijian.jpg"));
		assertTrue(new File(share.image.path).length() > 0);

		// The new-version dialog appears only after the check answers, hence the wait on its
		// message text. Pressing ok then queues exactly one DownloadManager request, for the 1.1.0
		// apk on the test server.
		setting.findViewById(R.id.hf_set_version).performClick();
		TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
						.equals(setting.getString(R.string.hf_dialog_new_info)));
		ok();
		DownloadManager dm = (DownloadManager) setting.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		assertEquals(TestApp.server().url() + "download/fashion-1.1.0.apk", shadowOf(shadowOf(dm).getRequest(0)).getUri().toString());

		// Feedback and contact-us are started with plain startActivity, so getNextStartedActivity
		// sees them; contact-us carries its page title in the data_title extra.
		setting.findViewById(R.id.hf_set_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
		setting.findViewById(R.id.hf_set_contact_us).performClick();
		Intent web = shadowOf(setting).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("联系我们", web.getStringExtra("data_title"));
		// The tips screen has 4 pages and finishes itself only when the last page, index 3, is
		// reached; page 2 leaves it open.
		setting.findViewById(R.id.hf_set_tips).performClick();
		Activity tips = TestApp.open(shadowOf(setting).getNextStartedActivity());
		ViewPager pager = (ViewPager) tips.findViewById(R.id.hf_view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		pager.setCurrentItem(2);
		assertFalse(tips.isFinishing());
		pager.setCurrentItem(3);
		assertTrue(tips.isFinishing());
	}

	@Test
	public void versionCheckWithNothingNewerSaysUpToDate() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Setting the installed versionName to 1.1.0, the version of the apk the server offers
		// above, makes the check find nothing newer, so a toast is shown instead of the download
		// dialog.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.1.0";
		Activity setting = setting();
		setting.findViewById(R.id.hf_set_version).performClick();
		TestApp.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void feedbackNeedsTextThenSendsItWithThePhoneAndClosesOk() throws Exception {
		// This stored phone is expected later in the feedback contact map under the key phone.
		SharedDataBase.getInstance().setUserPhone("13800000009");
		Activity feedback = TestApp.open(new Intent(RuntimeEnvironment.getApplication(), FeedbackActivity.class));
		EditText input = (EditText) feedback.findViewById(R.id.hf_input);
		// Input of only spaces counts as empty: the test expects a toast and no dialog at all.
		input.setText("  ");
		feedback.findViewById(R.id.hf_submit).performClick();
		assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowDialog.getLatestDialog() == null);

		input.setText("颜色再多一些");
		// A valid submit shows the success dialog. A fresh FeedbackAgent on the same preferences
		// then reads back the text as the first reply, marked sent, together with the phone
		// contact. The contact's sent flag may be set later, so it is awaited before ok closes the
		// screen with RESULT_OK.
		feedback.findViewById(R.id.hf_submit).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("反馈成功", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
		FeedbackAgent agent = new FeedbackAgent(feedback);
		List<Reply> replies = agent.getDefaultConversation().getReplyList();
		assertEquals("颜色再多一些", replies.get(0).content);
		assertTrue(replies.get(0).sent);
		assertEquals("13800000009", agent.getUserInfo().getContact().get("phone"));
		TestApp.waitFor(() -> agent.isUserInfoSent());
		ok();
		assertEquals(Activity.RESULT_OK, shadowOf(feedback).getResultCode());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void weixinCallbackIsDeclaredAndStarts() throws Exception {
		// The weixin callback activity must resolve as exported from the manifest, and opened with
		// an empty intent it finishes at once.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
		assertTrue(RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(it, 0).activityInfo.exported);
		assertTrue(TestApp.open(it).isFinishing());
	}
}
