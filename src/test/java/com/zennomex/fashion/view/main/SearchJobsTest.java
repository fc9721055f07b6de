/*
 * Drives the search screen under Robolectric, starting it the way BaseActivity.newInstance does
 * from a plain parent activity, then checks the hot-word rows, the submit action and the search
 * history. openSearch builds each screen from the intent the parent recorded and keeps its
 * controller in shown, so tearDown can pause, stop and destroy every screen a test opened.
 * listAsked reads the product-list intent that a search started. History persists in
 * SharedDataBase across the screens of one test, so the order of the submits decides what a later
 * visit lists.
 */
package com.zennomex.fashion.view.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zennomex.fashion.R;
import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.view.BaseActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The search screen as MainActivity and the product list open it. */
@RunWith(RobolectricTestRunner.class)
public class SearchJobsTest {

	/**
	 * Plain activity that only serves as the caller of newInstance; its shadow records the intent
	 * the search screen is then built from.
	 */
	private Activity parent;
	/**
	 * Every controller openSearch set up, in the order opened, all torn down together after the
	 * test.
	 */
	private final List<ActivityController<BaseActivity>> shown = new ArrayList<ActivityController<BaseActivity>>();

	@Before
	public void setUp() {
		// Called first so that whatever TestApp prepares is in place before any activity is built.
		TestApp.setUp();
		parent = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/** Screens left resumed would go on answering the message bus in later tests. */
	@After
	public void tearDown() {
		for (ActivityController<BaseActivity> c : shown) {
			c.pause().stop().destroy();
		}
	}

	private Activity openSearch() {
		// Under Robolectric this only records the intent on the parent's shadow; the next line
		// builds the screen from it.
		BaseActivity.newInstance(parent, BaseActivity.ActivityType.hf_search, 0);
		// getNextStartedActivity consumes the recorded intent, so each call of openSearch builds
		// from the intent its own newInstance call recorded.
		ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class, shadowOf(parent).getNextStartedActivity());
		// setup drives create, start, resume and visible, so the screen's views exist when the
		// test looks them up.
		shown.add(c.setup());
		return c.get();
	}

	/** The product list the search asked for: its type and search key. */
	private static String listAsked(Activity a) {
		// Consumes the intent, so each search can be checked only once; with nothing started, the
		// next line fails on a null intent rather than on an assertion.
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(BaseActivity.ActivityType.hf_product.name(), it.getStringExtra("activity_type"));
		return it.getStringExtra("search");
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-mdpi")
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void hotWordsFillRowsUpToTheScreenWidthAndOpenTheirPage() throws Exception {
		// the width the splash stores
		SharedDataBase.getInstance().setScreenWidth(RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels);
		Activity s = openSearch();
		final ViewGroup hot = (ViewGroup) s.findViewById(R.id.hf_hot_words);
		// Hot words are added asynchronously, so the test waits until the first row appears.
		TestApp.waitFor(() -> hot.getChildCount() > 0);
		// Collects the layout as text, e.g. "a,b|c|": words of a row joined by commas, each row
		// closed by a bar.
		String rows = "";
		for (int i = 0; i < hot.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) hot.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++) {
				TextView w = (TextView) row.getChildAt(j);
				rows += w.getText() + (j + 1 < row.getChildCount() ? "," : "|");
				// shown at the width it was counted with, none squeezed to an empty box
				assertTrue(w.getWidth() >= w.getPaddingLeft() + w.getPaddingRight() + w.getPaint().measureText(w.getText().toString()));
			}
		}
		// 360 px less both margins leaves 350; each 28 px word costs its text plus 2 spaces and 2 margins: 58
		assertEquals("法式,渐变,闪粉,珍珠,花卉,几何|纯色|", rows);
		// Row 0, child 1 is the second word, 渐变; the url asserted below ends in its index,
		// page/word/1.
		TextView word = (TextView) ((ViewGroup) hot.getChildAt(0)).getChildAt(1);
		word.performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("渐变", web.getStringExtra("data_title"));
		assertEquals(TestApp.server().url() + "page/word/1", web.getStringExtra("data_url"));
	}

	/** Types the key into the field the screen put in the action bar, then taps the submit action. */
	private static void submit(Activity s, String key) {
		((EditText) ((ViewGroup) s.findViewById(R.id.hf_frame_custom)).getChildAt(0)).setText(key);
		// The submit action is looked up by a string resource id used as a view id, the id the
		// screen gives that action's view.
		s.findViewById(R.string.hf_search_submit).performClick();
	}

	@Test
	public void submitSavesTheKeyFirstInHistoryThenHistoryRowsSearchAndClear() throws Exception {
		Activity s = openSearch();
		// With no history yet, the history tip stays hidden.
		assertEquals(View.GONE, s.findViewById(R.id.hf_history_tip).getVisibility());
		// An empty key only toasts the error text and starts nothing.
		submit(s, "");
		assertEquals(s.getString(R.string.hf_search_submit_err), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(s).getNextStartedActivity());
		submit(s, "法式");
		assertEquals("法式", listAsked(s));
		// A successful submit also finishes the search screen, so every later step opens a fresh
		// one.
		assertTrue(s.isFinishing());
		s = openSearch();
		submit(s, "渐变");
		assertEquals("渐变", listAsked(s));

		// a new visit lists the history, newest first; a row searches again and moves to the top
		s = openSearch();
		final ViewGroup history = (ViewGroup) s.findViewById(R.id.hf_history);
		// History rows are added asynchronously; two submits so far give two rows.
		TestApp.waitFor(() -> history.getChildCount() == 2);
		assertEquals(View.VISIBLE, s.findViewById(R.id.hf_history_tip).getVisibility());
		assertEquals("渐变", ((TextView) history.getChildAt(0)).getText().toString());
		// Tapping the older row, 法式, searches it again and moves it ahead of 渐变 in the stored
		// history.
		history.getChildAt(1).performClick();
		assertEquals("法式", listAsked(s));
		// History is kept as a JSON array string, newest first.
		assertEquals("[\"法式\",\"渐变\"]", SharedDataBase.getInstance().getSearchHistory());

		s = openSearch();
		final ViewGroup rows = (ViewGroup) s.findViewById(R.id.hf_history);
		TestApp.waitFor(() -> rows.getChildCount() == 2);
		// Clearing empties the rows, hides the clear button and stores an empty string.
		s.findViewById(R.id.hf_clear_history).performClick();
		TestApp.waitFor(() -> rows.getChildCount() == 0);
		assertEquals(View.GONE, s.findViewById(R.id.hf_clear_history).getVisibility());
		assertEquals("", SharedDataBase.getInstance().getSearchHistory());
	}
}
