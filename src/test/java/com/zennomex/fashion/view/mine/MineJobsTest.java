package com.zennomex.fashion.view.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.model.HomeModel;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.model.ProductDetailModel;
import com.zennomex.fashion.model.RegisterModel;
import com.zennomex.fashion.model.SharedModel;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.data.User;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.custom.CircleImageDrawable;
import com.zennomex.fashion.view.main.MainActivity;
import com.zennomex.fashion.view.main.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The mine side, profile edit and messages, reached through the launcher with a registered user. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	private final List<Object> heard = new ArrayList<Object>();
	private final Observer observer = new Observer() {
		public void update(Observable o, Object arg) {
			heard.add(arg);
		}
	};
	private ActivityController<MainActivity> controller;
	private MainActivity main;

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	private void await(JsonModel<?> model, Runnable call, final Object what) throws Exception {
		heard.clear();
		model.onResume(observer);
		call.run();
		TestApp.waitFor(() -> heard.contains(what));
	}

	private static void until(Callable<Boolean> c) throws Exception {
		TestApp.waitFor(c);
	}

	private void register(String mobile, String name) throws Exception {
		final RegisterModel reg = new RegisterModel();
		await(reg, () -> reg.msgSend(mobile), Command.cmd_msg_send);
		final Matcher code = Pattern.compile("\\d{4}").matcher(TestApp.server().lastSms(mobile));
		assertTrue(code.find());
		await(reg, () -> reg.reg(null, mobile, code.group(), "secret", name), Command.cmd_reg);
	}

	/** The launcher, its splash let finish, the main screen it opens, then the mine side's photo tab. */
	private void openMine() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		final Activity splash = TestApp.open(launch);
		until(() -> splash.isFinishing());
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		main = controller.get();
		main.findViewById(R.id.tp_bottom_mine).performClick();
		until(() -> main.findViewById(R.id.hf_m_name) != null && text(main, R.id.hf_m_name).length() > 0);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The visible header of the mine fragment shown (each mine fragment has its own). */
	private View shown(int id) {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible() && f.getView().findViewById(id) != null) {
				return f.getView().findViewById(id);
			}
		}
		return null;
	}

	private android.support.v4.app.Fragment visible() {
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	private static void clickDialog(int id) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(id).performClick();
		until(() -> true);
	}

	private static void clickDialogRow(int row) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((ViewGroup) dialog.findViewById(R.id.list)).getChildAt(row).performClick();
		until(() -> true);
	}

	private static Activity openForResult(Activity from, int requestCode) throws Exception {
		ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return TestApp.open(next.intent);
	}

	private static File image(String name, int color) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return f;
	}

	private static Object res(View image) {
		return shadowOf(((android.widget.ImageView) image).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void mineHeadShowsTheUserAndItsButtonsAndTabsLeadOn() throws Exception {
		register("13900000001", "小林");
		openMine();
		assertEquals("", ((TextView) shown(R.id.hf_m_signature)).getText().toString());
		// the seed's messages are unread
		assertEquals(R.drawable.you_icon_msg01, res(shown(R.id.hf_m_msg)));
		until(() -> ((android.widget.ImageView) shown(R.id.hf_m_head)).getDrawable() instanceof CircleImageDrawable);

		shown(R.id.hf_m_edit_btn).performClick();
		ShadowActivity.IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(120, edit.requestCode);
		assertEquals("hf_user_edit", edit.intent.getStringExtra("activity_type"));
		assertEquals("小林", ((User) edit.intent.getParcelableExtra("user")).getScreen_name());
		shown(R.id.hf_m_msg).performClick();
		ShadowActivity.IntentForResult msg = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(122, msg.requestCode);
		assertEquals("hf_message", msg.intent.getStringExtra("activity_type"));

		int[] tabs = { R.id.hf_tab_good, R.id.hf_tab_visit, R.id.hf_tab_photo };
		Class<?>[] shows = { GoodFragment.class, VisitFragment.class, MineFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			shown(tabs[i]).performClick();
			until(() -> true);
			assertTrue(shown(R.id.list).getParent() != null);
			assertEquals(shows[i], visible().getClass());
			assertTrue(shown(tabs[i]).isSelected());
			assertEquals("小林", ((TextView) shown(R.id.hf_m_name)).getText().toString());
		}
	}

	private int rows() {
		ListView l = list();
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	private ListView list() {
		return (ListView) shown(R.id.list);
	}

	/** The list row showing the adapter item at index, scrolled to when out of sight. */
	private View row(int index) throws Exception {
		final ListView list = list();
		final int position = list.getHeaderViewsCount() + index;
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		until(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	@Test
	public void myPhotosListTogglePanelOpenShareWatermarkedAndDeleteAfterConfirm() throws Exception {
		register("13900000002", "小周");
		final SharedModel shared = new SharedModel();
		final String uid = SharedDataBase.getInstance().getUserId();
		final File a = image("a.png", Color.RED), b = image("b.png", Color.BLUE);
		await(shared, () -> shared.photoUpload(uid, "101", a, "第一张"), Command.cmd_photo_uload);
		await(shared, () -> shared.photoUpload(uid, "102", b, "第二张"), Command.cmd_photo_uload);
		openMine();
		until(() -> rows() == 2);
		String today = java.time.LocalDate.now().toString();
		assertEquals("第一张 " + today, ((TextView) row(1).findViewById(R.id.name)).getText().toString());
		assertEquals("第二张 " + today, ((TextView) row(0).findViewById(R.id.name)).getText().toString());

		View option = row(0).findViewById(R.id.hf_mine_option);
		row(0).findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, option.getVisibility());
		row(0).findViewById(R.id.more).performClick();
		assertEquals(View.GONE, option.getVisibility());

		row(0).findViewById(R.id.image).performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("hf_product_detail", detail.getStringExtra("activity_type"));
		assertEquals("102", detail.getStringExtra("id"));

		// share: the cached image with the watermark 20 px above the bottom, handed to the share service
		until(() -> !(((android.widget.ImageView) row(0).findViewById(R.id.image)).getDrawable() instanceof com.zennomex.fashion.image.AsyncDrawable)
				&& ((android.widget.ImageView) row(0).findViewById(R.id.image)).getDrawable() != null);
		row(0).findViewById(R.id.more).performClick();
		Dialog before = ShadowDialog.getLatestDialog();
		row(0).findViewById(R.id.hf_mine_share).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before);
		clickDialogRow(0);
		UMSocialService.Share share = UMSocialService.lastShare();
		assertEquals("第二张", share.text);
		// a copy of the cached photo (the watermark drawn on it shows only with native graphics)
		File copy = new File(share.image.path);
		assertTrue(copy.isFile() && !copy.getName().equals(b.getName()));
		Bitmap out = BitmapFactory.decodeFile(copy.getPath());
		assertEquals(200, out.getWidth());
		assertEquals(300, out.getHeight());

		row(0).findViewById(R.id.more).performClick();
		row(0).findViewById(R.id.hf_mine_delete).performClick();
		assertEquals(View.GONE, row(0).findViewById(R.id.hf_mine_option).getVisibility());
		clickDialog(R.id.cancel);
		assertEquals(2, rows());
		row(0).findViewById(R.id.hf_mine_delete).performClick();
		clickDialog(R.id.ok);
		until(() -> rows() == 1);
		assertEquals("第一张 " + today, ((TextView) row(0).findViewById(R.id.name)).getText().toString());
	}

	/** The product ids of the strip in the list row at index, each tapped to open its detail. */
	private String strip(int index) throws Exception {
		ViewGroup strip = (ViewGroup) ((ViewGroup) row(index).findViewById(R.id.scroll)).getChildAt(0);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			strip.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("hf_product_detail", next.getStringExtra("activity_type"));
			ids.append(next.getStringExtra("id")).append(' ');
		}
		return ids.toString().trim();
	}

	@Test
	public void likedAndVisitedListsGroupProductsByDayAndOpenTheTappedOne() throws Exception {
		register("13900000003", "小陈");
		final HomeModel home = new HomeModel();
		await(home, () -> home.addRecommend("101"), Command.cmd_add_recommend);
		await(home, () -> home.addRecommend("102"), Command.cmd_add_recommend);
		final ProductDetailModel detail = new ProductDetailModel();
		await(detail, () -> detail.detail("103"), Command.cmd_product_detail);
		openMine();
		String today = java.time.LocalDate.now().toString();

		shown(R.id.hf_tab_good).performClick();
		until(() -> visible() instanceof GoodFragment && rows() == 1);
		assertEquals(today, ((TextView) row(0).findViewById(R.id.time)).getText().toString());
		assertEquals("102 101", strip(0));

		shown(R.id.hf_tab_visit).performClick();
		until(() -> visible() instanceof VisitFragment && rows() == 1);
		assertEquals(today, ((TextView) row(0).findViewById(R.id.time)).getText().toString());
		assertEquals("103", strip(0));
	}

	/**
	 * Hands a screen's result to the caller's onActivityResult (receiveResult matches the request by
	 * Intent.filterEquals, which all BaseActivity intents share).
	 */
	private static void result(Activity caller, int requestCode, int resultCode) {
		ReflectionHelpers.callInstanceMethod(Activity.class, caller, "onActivityResult", ClassParameter.from(int.class, requestCode),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, null));
	}

	/** Opens the input screen a row asked for (150/151), types and submits, and hands the result back. */
	private static String input(Activity edit, int row, int requestCode, String typed) throws Exception {
		edit.findViewById(row).performClick();
		ShadowActivity.IntentForResult next = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		Activity input = TestApp.open(next.intent);
		TextView field = (TextView) input.findViewById(R.id.hf_input);
		String shown = field.getText().length() > 0 ? field.getText().toString() : "hint:" + field.getHint();
		field.setText(typed);
		input.findViewById(R.id.hf_submit).performClick();
		assertTrue(input.isFinishing());
		shadowOf(edit).receiveResult(next.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		return shown;
	}

	@Test
	public void profileEditFillsTheFormAndSavesEveryFieldWithTheAvatarThenTheMineHeadShowsThem() throws Exception {
		register("13900000004", "小王");
		openMine();
		shown(R.id.hf_m_edit_btn).performClick();
		ShadowActivity.IntentForResult opened = shadowOf(main).getNextStartedActivityForResult();
		final Activity edit = TestApp.open(opened.intent);
		assertEquals("小王", text(edit, R.id.hf_nick_name));
		assertEquals("男", text(edit, R.id.hf_gender));
		assertEquals("", text(edit, R.id.hf_signature));

		assertEquals("小王", input(edit, R.id.hf_nick_name, 150, "王小二"));
		assertEquals("hint:请输入个性签名", input(edit, R.id.hf_signature, 151, "今天也要好看"));
		assertEquals("王小二", text(edit, R.id.hf_nick_name));
		assertEquals("今天也要好看", text(edit, R.id.hf_signature));

		edit.findViewById(R.id.hf_gender).performClick();
		clickDialogRow(1);
		assertEquals("女", text(edit, R.id.hf_gender));
		edit.findViewById(R.id.hf_address).performClick();
		clickDialogRow(2);
		clickDialogRow(1);
		assertEquals("广东 深圳", text(edit, R.id.hf_address));

		// avatar: from the album, cropped, shown as a circle
		edit.findViewById(R.id.hf_head_icon_item).performClick();
		clickDialogRow(1);
		ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.parse("content://media/external/images/media/9")));
		ShadowActivity.IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		File head = image("head.png", Color.GREEN);
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(head)));
		assertTrue(((android.widget.ImageView) edit.findViewById(R.id.hf_head_icon)).getDrawable() instanceof CircleImageDrawable);

		edit.findViewById(R.id.hf_password).performClick();
		assertEquals("hf_forget", shadowOf(edit).getNextStartedActivity().getStringExtra("activity_type"));

		edit.findViewById(R.string.hf_submit).performClick();
		until(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// back on the mine side: the cached user is dropped and fetched again on resume
		result(main, 120, Activity.RESULT_OK);
		controller.pause().resume();
		until(() -> "王小二".equals(((TextView) shown(R.id.hf_m_name)).getText().toString()));
		assertEquals("今天也要好看", ((TextView) shown(R.id.hf_m_signature)).getText().toString());
		final com.zennomex.fashion.model.EditModel model = new com.zennomex.fashion.model.EditModel();
		await(model, () -> model.userInfo(), Command.cmd_user_info);
		User user = model.getUserInfo();
		assertEquals("1", user.getGender());
		assertEquals("深圳", user.getCity_name());
		assertTrue(user.getAvatar().endsWith(".png") && user.getAvatar().contains("/img/up_"));
	}

	@Test
	public void editWithoutAPassedUserFetchesItAndSavingANameKeepsTheGenderWhileACancelledInputChangesNothing() throws Exception {
		register("13900000005", "小赵");
		final com.zennomex.fashion.model.EditModel model = new com.zennomex.fashion.model.EditModel();
		await(model, () -> model.edit(null, null, "早安", "1", null, null), Command.cmd_user_edit);
		openMine();
		BaseActivity.newInstance(main, BaseActivity.ActivityType.hf_user_edit, 120);
		final Activity edit = openForResult(main, 120);
		until(() -> "小赵".equals(text(edit, R.id.hf_nick_name)));
		assertEquals("女", text(edit, R.id.hf_gender));

		edit.findViewById(R.id.hf_signature).performClick();
		ShadowActivity.IntentForResult sign = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(sign.intent, Activity.RESULT_CANCELED, null);
		assertEquals("早安", text(edit, R.id.hf_signature));
		input(edit, R.id.hf_nick_name, 150, "赵小五");
		edit.findViewById(R.string.hf_submit).performClick();
		until(() -> edit.isFinishing());

		await(model, () -> model.userInfo(), Command.cmd_user_info);
		assertEquals("赵小五", model.getUserInfo().getScreen_name());
		assertEquals("1", model.getUserInfo().getGender());
		assertEquals("早安", model.getUserInfo().getSignature());
	}
}
