/*
 * A single Robolectric test builds a MultiColumnListView by hand with a header, a footer and six
 * fixed-height items, and lays it out at 320 by 400. It then checks which column each item lands
 * in, the position and id a click reports, and the first and last visible positions.
 */
package com.zennomex.fashion.view.pull.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MultiColumnListViewTest {

	@Test
	public void itemsGoToShortestColumnAndClickIdIsAdapterIndex() {
		// With ties going to the left column, the trace runs: item 0 goes left (300), items 1 to 3
		// go right (100, 200, 300), item 4 goes left on the tie (600) and item 5 goes right (400).
		final int[] heights = { 300, 100, 100, 100, 300, 100 };
		final View[] items = new View[heights.length];
		final long[] clicked = { -1, -1 };
		MultiColumnListView list = new MultiColumnListView(RuntimeEnvironment.getApplication());
		list.addHeaderView(fixed(50));
		list.addFooterView(fixed(50));
		list.setAdapter(new BaseAdapter() {
			public int getCount() { return heights.length; }
			public Object getItem(int i) { return i; }
			public long getItemId(int i) { return i; }
			public View getView(int i, View convert, ViewGroup parent) {
				return items[i] = fixed(heights[i]);
			}
		});
		list.setOnItemClickListener(new PLA_AdapterView.OnItemClickListener() {
			public void onItemClick(PLA_AdapterView<?> parent, View view, int position, long id) {
				clicked[0] = position;
				clicked[1] = id;
			}
		});
		list.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 400);

		// 300 goes left, then 100s go right until the right column is as tall, and so on
		assertSame(items[1].getParent(), items[3].getParent());
		assertNotSame(items[0].getParent(), items[3].getParent());
		assertSame(items[0].getParent(), items[4].getParent());
		// The count includes the header and footer: 6 items + 2 = 8.
		assertEquals(8, list.getCount());

		// The header takes position 0, so item 2 reports position 3, while the id stays the
		// adapter's own id, 2.
		items[2].performClick();
		assertEquals(3, clicked[0]);
		assertEquals(2, clicked[1]);

		// header [0,50], left 0:[50,350] 4:[350,650], right 1..3 then 5:[350,450], footer [650,700]
		assertEquals(0, list.getFirstVisiblePosition());
		assertEquals(6, list.getLastVisiblePosition());
		list.setSelection(1);
		assertEquals(1, list.getFirstVisiblePosition());
		assertEquals(6, list.getLastVisiblePosition());
		list.scrollTo(0, 300);
		assertEquals(7, list.getLastVisiblePosition());
	}

	/**
	 * Header, footer and items are plain views whose only size is the fixed height in their layout
	 * params.
	 */
	private static View fixed(int height) {
		View v = new View(RuntimeEnvironment.getApplication());
		v.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
		return v;
	}
}
