/*
 * Runs the app from its launcher intent with a user registered through TestApp, waits for the
 * splash to hand over to MainActivity and switches to the mine tab, then exercises the mine head,
 * the photo, liked and visited lists, the profile editor and the message list. Data is seeded
 * through the models themselves: await attaches the observer to a model, runs a call and waits
 * until that command's notification arrives, so the data exists before any screen reads it. shown,
 * row and rows always search whichever fragment is visible, so they stay valid across tab
 * switches, and the dialog helpers act on the latest dialog.
 */
package com.zennomex.fashion.view.mine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.image.AsyncDrawable;
import com.zennomex.fashion.model.EditModel;
import com.zennomex.fashion.model.HomeModel;
import com.zennomex.fashion.model.JsonModel;
import com.zennomex.fashion.model.ProductDetailModel;
import com.zennomex.fashion.model.SharedModel;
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
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.Callable;

/** The mine side, profile edit and messages, reached through the launcher with a registered user. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

	/**
	 * Every argument the observer received; await clears it before each call.
	 */
	private final List<Object> heard = new ArrayList<Object>();
	/**
	 * Records notification arguments; await looks for the command constant among them.
	 */
	private final Observer observer = (o, arg) -> heard.add(arg);
	/**
	 * Kept so the profile test can pause and resume the main screen after the editor returns.
	 */
	private ActivityController<MainActivity> controller;
	private MainActivity main;
	/**
	 * Lists date each entry with the day in ISO form, e.g. yyyy-MM-dd, which this matches.
	 */
	private final String today = LocalDate.now().toString();

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	private static void until(Callable<Boolean> c) throws Exception {
		TestApp.waitFor(c);
	}

	private void await(JsonModel<?> model, Runnable call, Object what) throws Exception {
		// Cleared first so a notification left from an earlier call cannot satisfy this wait.
		heard.clear();
		// Attached before the call runs, so the reply to this call is heard.
		model.onResume(observer);
		call.run();
		until(() -> heard.contains(what));
	}

	/** The launcher, its splash let finish, the main screen it opens, then the mine side (photo tab). */
	private void openMine() throws Exception {
		// The package's launch intent starts the splash screen.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity splash = TestApp.open(launch);
		// The splash finishes once it has started the main screen; its recorded intent builds
		// MainActivity.
		until(() -> splash.isFinishing());
		controller = Robolectric.buildActivity(MainActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
		main = controller.get();
		main.findViewById(R.id.tp_bottom_mine).performClick();
		// A non-empty name in the head shows the user has loaded.
		until(() -> shown(R.id.hf_m_name) != null && text(shown(R.id.hf_m_name)).length() > 0);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String text(Activity a, int id) {
		return text(a.findViewById(id));
	}

	private Fragment visible() {
		// First visible fragment, or null while none is shown yet.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f.isVisible()) {
				return f;
			}
		}
		return null;
	}

	/** A view of the mine fragment shown (each has its own head). */
	private View shown(int id) {
		// Null before a fragment is visible, so waits such as the one in openMine can poll it.
		return visible() == null ? null : visible().getView().findViewById(id);
	}

	private int rows() {
		ListView l = (ListView) shown(R.id.list);
		// Adapter items only; the count includes headers and footers, e.g. a count of 4 with one
		// header and one footer gives 2 rows.
		return l.getCount() - l.getHeaderViewsCount() - l.getFooterViewsCount();
	}

	/** The row of the adapter item at index, scrolled to when out of sight. */
	private View row(int index) throws Exception {
		ListView list = (ListView) shown(R.id.list);
		// Adapter index 0 sits after the header views.
		int position = list.getHeaderViewsCount() + index;
		// Scrolls only when the row is off screen; the layout that follows setSelection is waited
		// for on the next line.
		if (position < list.getFirstVisiblePosition() || position > list.getLastVisiblePosition()) {
			list.setSelection(position);
		}
		until(() -> position >= list.getFirstVisiblePosition() && position <= list.getLastVisiblePosition());
		// Children are numbered from the first visible position, e.g. position 5 with position 3
		// first visible is child 2.
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static void clickDialog(int id) throws Exception {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		until(() -> true);
	}

	private static void clickDialogRow(int row) throws Exception {
		((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.list)).getChildAt(row).performClick();
		until(() -> true);
	}

	private static Activity openForResult(Activity from, int requestCode) throws Exception {
		// Consumes the next for-result intent and checks its request code before opening it.
		IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		return TestApp.open(next.intent);
	}

	private static File image(String name, int color) throws Exception {
		// A solid 200 by 300 PNG in the cache dir; the share step checks that the shared copy
		// keeps this size.
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void mineHeadShowsTheUserAndItsButtonsAndTabsLeadOn() throws Exception {
		TestApp.register("13900000001", "小林");
		openMine();
		// A newly registered user has no signature.
		assertEquals("", text(shown(R.id.hf_m_signature)));
		// the seed's messages are unread
		assertEquals(R.drawable.you_icon_msg01, shadowOf(((ImageView) shown(R.id.hf_m_msg)).getDrawable()).getCreatedFromResId());
		// The avatar arrives asynchronously and is in place once it is the circle drawable.
		until(() -> ((ImageView) shown(R.id.hf_m_head)).getDrawable() instanceof CircleImageDrawable);

		shown(R.id.hf_m_edit_btn).performClick();
		IntentForResult edit = shadowOf(main).getNextStartedActivityForResult();
		// The edit button starts the editor for result with code 120, passing the user as a
		// parcelable extra.
		assertEquals(120, edit.requestCode);
		assertEquals("hf_user_edit", edit.intent.getStringExtra("activity_type"));
		assertEquals("小林", ((User) edit.intent.getParcelableExtra("user")).getScreen_name());
		shown(R.id.hf_m_msg).performClick();
		IntentForResult msg = shadowOf(main).getNextStartedActivityForResult();
		// The message icon starts the message screen for result with code 122.
		assertEquals(122, msg.requestCode);
		assertEquals("hf_message", msg.intent.getStringExtra("activity_type"));

		int[] tabs = { R.id.hf_tab_good, R.id.hf_tab_visit, R.id.hf_tab_photo };
		Class<?>[] shows = { GoodFragment.class, VisitFragment.class, MineFragment.class };
		for (int i = 0; i < tabs.length; i++) {
			// The tab is clicked in the head of the fragment visible now, so after each switch
			// lookups move to the new fragment.
			shown(tabs[i]).performClick();
			until(() -> true);
			assertEquals(shows[i], visible().getClass());
			assertTrue(shown(tabs[i]).isSelected());
			assertEquals("小林", text(shown(R.id.hf_m_name)));
		}
	}

	@Test
	public void myPhotosTogglePanelOpenDetailShareACopyAndDeleteOnlyAfterConfirm() throws Exception {
		TestApp.register("13900000002", "小周");
		SharedModel shared = new SharedModel();
		String uid = SharedDataBase.getInstance().getUserId();
		File a = image("a.png", Color.RED), b = image("b.png", Color.BLUE);
		// Two uploads in order; the list shows newest first, so 第二张 becomes row 0 and 第一张 row 1.
		await(shared, () -> shared.photoUpload(uid, "101", a, "第一张"), Command.cmd_photo_upload);
		await(shared, () -> shared.photoUpload(uid, "102", b, "第二张"), Command.cmd_photo_upload);
		openMine();
		until(() -> rows() == 2);
		// Each caption is followed by a space and the upload day.
		assertEquals("第一张 " + today, text(row(1).findViewById(R.id.name)));
		assertEquals("第二张 " + today, text(row(0).findViewById(R.id.name)));

		// The more button toggles the option panel: the first tap shows it, the second hides it.
		View option = row(0).findViewById(R.id.hf_mine_option);
		row(0).findViewById(R.id.more).performClick();
		assertEquals(View.VISIBLE, option.getVisibility());
		row(0).findViewById(R.id.more).performClick();
		assertEquals(View.GONE, option.getVisibility());

		ImageView image = (ImageView) row(0).findViewById(R.id.image);
		// Tapping the picture opens the detail of the product it was uploaded for, here 102.
		image.performClick();
		Intent detail = shadowOf(main).getNextStartedActivity();
		assertEquals("hf_product_detail", detail.getStringExtra("activity_type"));
		assertEquals("102", detail.getStringExtra("id"));

		// share: a copy of the cached image (the watermark drawn on it shows only with native graphics)
		until(() -> image.getDrawable() != null && !(image.getDrawable() instanceof AsyncDrawable));
		// The panel is opened again to reach share; the share dialog is recognised as a dialog
		// other than the latest one before.
		row(0).findViewById(R.id.more).performClick();
		Object before = ShadowDialog.getLatestDialog();
		row(0).findViewById(R.id.hf_mine_share).performClick();
		until(() -> ShadowDialog.getLatestDialog() != before);
		// Row 0 of the dialog is the first share target.
		clickDialogRow(0);
		UMSocialService.Share share = UMSocialService.lastShare();
		assertEquals("第二张", share.text);
		// The shared image is a file holding a copy at the cached picture's 200 by 300 size.
		Bitmap copy = BitmapFactory.decodeFile(share.image.path);
		assertEquals(200, copy.getWidth());
		assertEquals(300, copy.getHeight());

		row(0).findViewById(R.id.more).performClick();
		// Delete closes the panel and asks for confirmation; cancel keeps both rows.
		row(0).findViewById(R.id.hf_mine_delete).performClick();
		assertEquals(View.GONE, row(0).findViewById(R.id.hf_mine_option).getVisibility());
		clickDialog(R.id.cancel);
		assertEquals(2, rows());
		// Though the panel is hidden, its delete button is clicked directly to ask again.
		row(0).findViewById(R.id.hf_mine_delete).performClick();
		clickDialog(R.id.ok);
		// After OK the newer photo is gone, leaving 第一张 in row 0.
		until(() -> rows() == 1);
		assertEquals("第一张 " + today, text(row(0).findViewById(R.id.name)));
	}

	/** The product ids of the strip in a list row, each tapped to open its detail. */
	private String strip(int index) throws Exception {
		// The scroll view's single child holds one view per product.
		ViewGroup strip = (ViewGroup) ((ViewGroup) row(index).findViewById(R.id.scroll)).getChildAt(0);
		StringBuilder ids = new StringBuilder();
		for (int i = 0; i < strip.getChildCount(); i++) {
			// Each click's intent is consumed in turn and its id appended with a space, e.g. "102
			// 101".
			strip.getChildAt(i).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals("hf_product_detail", next.getStringExtra("activity_type"));
			ids.append(i > 0 ? " " : "").append(next.getStringExtra("id"));
		}
		return ids.toString();
	}

	@Test
	public void likedAndVisitedListsGroupProductsByDayAndOpenTheTappedOne() throws Exception {
		TestApp.register("13900000003", "小陈");
		HomeModel home = new HomeModel();
		// Recommending 101 then 102 fills the liked list; loading the detail of 103 records a
		// visit.
		await(home, () -> home.addRecommend("101"), Command.cmd_add_recommend);
		await(home, () -> home.addRecommend("102"), Command.cmd_add_recommend);
		ProductDetailModel detail = new ProductDetailModel();
		await(detail, () -> detail.detail("103"), Command.cmd_product_detail);
		openMine();

		shown(R.id.hf_tab_good).performClick();
		until(() -> visible() instanceof GoodFragment && rows() == 1);
		assertEquals(today, text(row(0).findViewById(R.id.time)));
		// Both likes fall on today, so they share one row, newest first.
		assertEquals("102 101", strip(0));

		shown(R.id.hf_tab_visit).performClick();
		until(() -> visible() instanceof VisitFragment && rows() == 1);
		assertEquals(today, text(row(0).findViewById(R.id.time)));
		assertEquals("103", strip(0));
	}

	/** Opens the input screen a row asks for, types and submits; answers what it showed first. */
	private static String input(Activity edit, int row, int requestCode, String typed) throws Exception {
		edit.findViewById(row).performClick();
		IntentForResult next = shadowOf(edit).getNextStartedActivityForResult();
		assertEquals(requestCode, next.requestCode);
		Activity input = TestApp.open(next.intent);
		TextView field = (TextView) input.findViewById(R.id.hf_input);
		// The prefilled text, or when the field is empty its hint prefixed with "hint:", e.g.
		// "hint:请输入个性签名" for a blank signature.
		String shown = field.getText().length() > 0 ? field.getText().toString() : "hint:" + field.getHint();
		field.setText(typed);
		input.findViewById(R.id.hf_submit).performClick();
		// Delivers the input screen's result code and data to the editor so it shows the typed
		// text.
		shadowOf(edit).receiveResult(next.intent, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		return shown;
	}

	@Test
	public void profileEditSavesEveryFieldWithTheAvatarAndTheMineHeadShowsThemOnReturn() throws Exception {
		TestApp.register("13900000004", "小王");
		openMine();
		shown(R.id.hf_m_edit_btn).performClick();
		Activity edit = openForResult(main, 120);
		assertEquals("小王", text(edit, R.id.hf_nick_name));
		// A newly registered user shows 男.
		assertEquals("男", text(edit, R.id.hf_gender));

		assertEquals("小王", input(edit, R.id.hf_nick_name, 150, "王小二"));
		assertEquals("hint:请输入个性签名", input(edit, R.id.hf_signature, 151, "今天也要好看"));
		assertEquals("王小二", text(edit, R.id.hf_nick_name));
		assertEquals("今天也要好看", text(edit, R.id.hf_signature));
		edit.findViewById(R.id.hf_gender).performClick();
		// Row 1 of the gender dialog is 女.
		clickDialogRow(1);
		assertEquals("女", text(edit, R.id.hf_gender));
		edit.findViewById(R.id.hf_address).performClick();
		// Address is picked in two dialogs, province row 2 then city row 1, giving "广东 深圳".
		clickDialogRow(2);
		clickDialogRow(1);
		assertEquals("广东 深圳", text(edit, R.id.hf_address));

		// avatar: from the album, cropped, shown as a circle
		edit.findViewById(R.id.hf_head_icon_item).performClick();
		// Row 1 of the photo dialog picks from the album; the album result leads to a crop
		// request, whose result file becomes the avatar.
		clickDialogRow(1);
		IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/9")));
		IntentForResult crop = shadowOf(edit).getNextStartedActivityForResult();
		shadowOf(edit).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image("head.png", Color.GREEN))));
		assertTrue(((ImageView) edit.findViewById(R.id.hf_head_icon)).getDrawable() instanceof CircleImageDrawable);

		edit.findViewById(R.id.hf_password).performClick();
		// The password row starts the forget flow.
		assertEquals("hf_forget", shadowOf(edit).getNextStartedActivity().getStringExtra("activity_type"));

		// Submitting saves and finishes the editor with RESULT_OK.
		edit.findViewById(R.string.hf_submit).performClick();
		until(() -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());

		// back on the mine side (receiveResult would match the last BaseActivity intent, so the
		// result goes to onActivityResult): the cached user is dropped and fetched again on resume
		ReflectionHelpers.callInstanceMethod(Activity.class, main, "onActivityResult", ClassParameter.from(int.class, 120),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		// Resuming makes the mine side fetch the user again.
		controller.pause().resume();
		until(() -> "王小二".equals(text(shown(R.id.hf_m_name))));
		assertEquals("今天也要好看", text(shown(R.id.hf_m_signature)));
		EditModel model = new EditModel();
		await(model, () -> model.userInfo(), Command.cmd_user_info);
		// 女 is saved as gender "1".
		assertEquals("1", model.getUserInfo().getGender());
		assertEquals("深圳", model.getUserInfo().getCity_name());
		// The uploaded avatar gets a url ending in img/up_ and digits, .png.
		assertTrue(model.getUserInfo().getAvatar().matches(".*/img/up_\\d+\\.png"));
	}

	@Test
	public void editWithoutAPassedUserFetchesItAndSavingANameKeepsTheGenderWhileACancelledInputChangesNothing() throws Exception {
		TestApp.register("13900000005", "小赵");
		EditModel model = new EditModel();
		// Sets signature 早安 and gender "1" before the editor opens; the name stays 小赵, as checked
		// below.
		await(model, () -> model.edit(null, null, "早安", "1", null, null), Command.cmd_user_edit);
		openMine();
		// Started without a user extra, so the editor has to fetch the user; the wait below covers
		// that.
		BaseActivity.newInstance(main, BaseActivity.ActivityType.hf_user_edit, 120);
		Activity edit = openForResult(main, 120);
		until(() -> "小赵".equals(text(edit, R.id.hf_nick_name)));
		// Gender "1" shows as 女.
		assertEquals("女", text(edit, R.id.hf_gender));

		edit.findViewById(R.id.hf_signature).performClick();
		// A cancelled input result leaves the signature as it was.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertEquals("早安", text(edit, R.id.hf_signature));
		input(edit, R.id.hf_nick_name, 150, "赵小五");
		edit.findViewById(R.string.hf_submit).performClick();
		until(() -> edit.isFinishing());

		// Saving only a new name keeps the earlier gender and signature.
		await(model, () -> model.userInfo(), Command.cmd_user_info);
		assertEquals("赵小五", model.getUserInfo().getScreen_name());
		assertEquals("1", model.getUserInfo().getGender());
		assertEquals("早安", model.getUserInfo().getSignature());
	}

	/** A finger drag on the view from y0 to y1, resting at the end so it does not fling. */
	private static void drag(View view, int y0, int y1) throws Exception {
		// One down time for all events: down at y0, a move to the midpoint at 100 ms, a move to y1
		// at 200 ms, then up a second later at y1, so there is no fling on release; drag(list,
		// 400, 0) passes through 200. The x coordinate is fixed at 50.
		long t = SystemClock.uptimeMillis();
		int[][] moves = { { 0, MotionEvent.ACTION_DOWN, y0 }, { 100, MotionEvent.ACTION_MOVE, (y0 + y1) / 2 },
				{ 200, MotionEvent.ACTION_MOVE, y1 }, { 1200, MotionEvent.ACTION_UP, y1 } };
		for (int[] m : moves) {
			MotionEvent e = MotionEvent.obtain(t, t + m[0], m[1], 50, m[2], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		until(() -> true);
	}

	@Test
	public void messagesLoadMoreAtTheEndRefreshOnPullAndOpenTheTappedUrl() throws Exception {
		TestApp.register("13900000006", "小孙");
		openMine();
		// the seed holds 12 messages, newest first (one page is 10)
		shown(R.id.hf_m_msg).performClick();
		Activity screen = openForResult(main, 122);
		ListView list = (ListView) screen.findViewById(R.id.list);
		// Adapter items only, without the header and footer views.
		Callable<Integer> rows = () -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
		// The first page holds 10 messages.
		until(() -> rows.call() == 10);
		// Child index of the first item: the header count less the first visible position.
		View first = list.getChildAt(list.getHeaderViewsCount() - list.getFirstVisiblePosition());
		assertEquals("海边度假专题", text(first.findViewById(R.id.hf_title)));
		assertEquals("2015-05-17 10:00:00", text(first.findViewById(R.id.hf_date)));

		// Dragging up from 400 to 0 reaches the end and loads the next page, bringing the count to
		// 12.
		drag(list, 400, 0);
		until(() -> rows.call() == 12);
		// Back at the top, pulling down from 10 to 900 refreshes, reloading only the first page of
		// 10.
		list.setSelection(0);
		until(() -> list.getFirstVisiblePosition() == 0);
		drag(list, 10, 900);
		until(() -> rows.call() == 10);

		// The second message opens a web page titled 新版本发布 that loads page/msg/11.
		int position = list.getHeaderViewsCount() + 1;
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		Intent web = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		Activity page = TestApp.open(web);
		assertEquals("新版本发布", text(page, R.id.hf_frame_title));
		assertEquals(TestApp.server().url() + "page/msg/11", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
