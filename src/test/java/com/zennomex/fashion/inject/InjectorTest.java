/*
 * Checks Injector on a two-level class. injectObject fills @InjectView fields by view id from a
 * root, including the fields declared in the superclass. save and onRestore carry @InjectData
 * fields through a Bundle keyed by field name.
 */
package com.zennomex.fashion.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class InjectorTest {

	static class Base {
		@InjectView(1) View head;
		@InjectData int index;
	}

	static class Screen extends Base {
		@InjectView(2) TextView title;
		@InjectData boolean again;
		/**
		 * The initial value shows that restoring from a bundle without this key leaves the field
		 * untouched.
		 */
		@InjectData String name = "default";
		@InjectData Uri uri;
		@InjectData ArrayList<String> marks;
		@InjectData ArrayList<Uri> uris;
		/**
		 * This field has no annotation, so save must leave it out of the bundle.
		 */
		String plain;
	}

	@Test
	public void injectViewFillsFieldsOfTheWholeHierarchy() {
		Context c = RuntimeEnvironment.getApplication();
		FrameLayout root = new FrameLayout(c);
		View head = new View(c);
		head.setId(1);
		root.addView(head);
		TextView title = new TextView(c);
		title.setId(2);
		root.addView(title);
		Screen s = new Screen();
		Injector.injectObject(s, root);
		assertSame(head, s.head);
		assertSame(title, s.title);
	}

	@Test
	public void injectDataIsSavedByFieldNameAndRestoredFromAParceledBundle() {
		Screen s = new Screen();
		s.index = 3;
		s.again = true;
		s.name = "n";
		s.uri = Uri.parse("file:///a.jpg");
		s.marks = new ArrayList<String>(Arrays.asList("m1", "m2"));
		s.uris = new ArrayList<Uri>(Arrays.asList(Uri.parse("file:///b.jpg")));
		s.plain = "p";
		Bundle out = new Bundle();
		Injector.save(s, out);
		assertFalse(out.containsKey("plain"));

		// Writing the bundle to a Parcel and reading it back means restore sees parceled values
		// rather than the same objects, including the Uri and both list types.
		Parcel p = Parcel.obtain();
		out.writeToParcel(p, 0);
		p.setDataPosition(0);
		Bundle in = Bundle.CREATOR.createFromParcel(p);
		p.recycle();
		Screen r = new Screen();
		Injector.onRestore(r, in);
		assertEquals(3, r.index);
		assertTrue(r.again);
		assertEquals("n", r.name);
		assertEquals(s.uri, r.uri);
		assertEquals(s.marks, r.marks);
		assertEquals(s.uris, r.uris);

		Screen fresh = new Screen();
		// An empty bundle has no key for name, so the default value must remain.
		Injector.onRestore(fresh, new Bundle());
		assertEquals("default", fresh.name);
	}
}
