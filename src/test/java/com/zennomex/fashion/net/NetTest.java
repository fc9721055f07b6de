/*
 * Unit checks of the networking layer with no server involved. They cover NetArrayData's paging
 * flag, how HttpJsonResponse wraps array and scalar data, how a command parses a success and
 * reports an error code to observers, and HttpUtility.read on a gzip body.
 */
package com.zennomex.fashion.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zennomex.fashion.net.cmd.CmdTheme;
import com.zennomex.fashion.net.data.Theme;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;
import java.util.zip.GZIPOutputStream;

@RunWith(RobolectricTestRunner.class)
public class NetTest {

	private static ArrayList<Theme> themes(int n) {
		ArrayList<Theme> list = new ArrayList<Theme>();
		for (int i = 0; i < n; i++) {
			list.add(new Theme());
		}
		return list;
	}

	@Test
	public void pagingStopsOnShortOrEmptyPageAndRefreshStartsOver() {
		NetArrayData<Theme> data = new NetArrayData<Theme>(Command.cmd_theme, "theme");
		data.addAllData(themes(10));
		// A full page of 10 items keeps hasMore true, and a page of 3 then clears it.
		assertTrue(data.hasMore());
		data.addAllData(themes(3));
		assertFalse(data.hasMore());
		assertEquals(13, data.getList().size());
		// cmd(true) starts over: the list is emptied and hasMore is set again.
		data.cmd(true);
		assertTrue(data.hasMore());
		assertTrue(data.getList().isEmpty());
		// A null page counts as empty and ends paging.
		data.addAllData(null);
		assertFalse(data.hasMore());
	}

	@Test
	public void envelopeWrapsArrayAndScalarData() throws Exception {
		HttpJsonResponse list = new HttpJsonResponse(1, new JSONObject("{\"code\":0,\"data\":[1,2]}"), null);
		assertTrue(list.isSucceeded());
		// Array data is wrapped under the key list, and scalar data under the key data.
		assertEquals(2, list.getData().getJSONArray("list").length());
		HttpJsonResponse scalar = new HttpJsonResponse(1, new JSONObject("{\"code\":0,\"data\":\"sent\"}"), null);
		assertEquals("sent", scalar.getData().getString("data"));
	}

	@Test
	public void commandParsesItsListOrTellsObserversTheErrorText() throws Exception {
		final ArrayList<Object> heard = new ArrayList<Object>();
		CmdTheme theme = new CmdTheme();
		theme.addObserver(new Observer() {
			@Override
			public void update(Observable o, Object arg) {
				heard.add(arg);
			}
		});
		theme.onJsonResponse(Command.cmd_theme,
				new JSONObject("{\"code\":0,\"data\":[{\"theme_id\":\"7\",\"name\":\"t\"}]}"), null);
		// With a nonzero code, the error string is what observers receive.
		theme.onJsonResponse(Command.cmd_theme, new JSONObject("{\"code\":3,\"error\":\"bad token\"}"), null);
		// Observers are notified through the main looper, so idling it delivers both updates in
		// order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("7", theme.getList().get(0).getTheme_id());
		// The failed response leaves the list parsed from the first response as it was.
		assertEquals(1, theme.getList().size());
		assertEquals(Command.cmd_theme, heard.get(0));
		assertEquals("bad token", heard.get(1));
	}

	@Test
	public void readUnpacksGzipBody() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		GZIPOutputStream gz = new GZIPOutputStream(bytes);
		gz.write("{\"code\":0}".getBytes("UTF-8"));
		gz.close();
		BasicHttpResponse r = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		r.setEntity(new ByteArrayEntity(bytes.toByteArray()));
		// With Content-Encoding set to gzip, the compressed entity must come back as the plain
		// JSON text.
		r.addHeader("Content-Encoding", "gzip");
		assertEquals("{\"code\":0}", HttpUtility.read(r));
	}
}
