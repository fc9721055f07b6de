/*
 * Drives the app's models and commands against the in-process ApiServer, as screens would. Each
 * test subscribes the shared observer, triggers a request and waits with TestApp.waitFor until the
 * expected command or error text arrives. The observer asserts that it runs on the main looper, so
 * results produced on worker threads must be handed back there. The tests cover the NetStatus
 * sequence and HTTP errors, token storage on register and login, list paging, photo upload and
 * fetch, and the persisted device id.
 */
package com.zennomex.fashion.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.zennomex.fashion.TestApp;
import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.net.Command;
import com.zennomex.fashion.net.JsonClient;
import com.zennomex.fashion.net.NetStatus;
import com.zennomex.fashion.net.cmd.CmdTheme;
import com.zennomex.fashion.net.data.Photo;
import com.zennomex.fashion.util.DeviceUuidFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Models and commands against the API stand-in, as the screens call them. */
@RunWith(RobolectricTestRunner.class)
public class ModelApiTest {

	/** What the screens' update() would get, checked to arrive on the main looper. */
	private final List<Object> heard = new ArrayList<Object>();
	/**
	 * An assertion inside update fails the test if a model notifies from a background thread.
	 */
	private final Observer observer = new Observer() {
		@Override
		public void update(Observable o, Object arg) {
			assertTrue(Looper.myLooper() == Looper.getMainLooper());
			heard.add(arg);
		}
	};

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	private void await(Object arg) throws Exception {
		// contains compares with equals, so arg may be a Command constant or an error string.
		TestApp.waitFor(() -> heard.contains(arg));
	}

	/** Registers through the code the stand-in "sends" by SMS; the token of reg is stored. */
	private void register(String mobile, String password, String name) throws Exception {
		RegisterModel reg = new RegisterModel();
		reg.onResume(observer);
		reg.msgSend(mobile);
		await(Command.cmd_msg_send);
		// Takes the same first four-digit run as TestApp.register; this copy lets each test choose
		// its own password.
		Matcher code = Pattern.compile("\\d{4}").matcher(TestApp.server().lastSms(mobile));
		assertTrue(code.find());
		reg.reg(null, mobile, code.group(), password, name);
		await(Command.cmd_reg);
	}

	@Test
	public void statusGoesThroughLoadingToSuccessOrFailsWithErrorOnHttpError() throws Exception {
		final List<NetStatus> seen = Collections.synchronizedList(new ArrayList<NetStatus>());
		// The subclass records every status change the command makes before handling it as usual.
		CmdTheme theme = new CmdTheme() {
			@Override
			protected void setStatus(NetStatus status) {
				seen.add(status);
				super.setStatus(status);
			}
		};
		theme.addObserver(observer);
		theme.cmd(true);
		theme.commit(true);
		await(Command.cmd_theme);
		// A successful request goes idle, loading, loaded, load_success, in that order.
		assertEquals(Arrays.asList(NetStatus.idle, NetStatus.loading, NetStatus.loaded, NetStatus.load_success), seen);
		// A full first page of 10 items keeps hasMore true.
		assertEquals(10, theme.getList().size());
		assertTrue(theme.hasMore());

		// the server answers 404 to an unknown path
		JsonClient.instance().updateUrl(TestApp.server().url() + "none/");
		seen.clear();
		theme.cmd(true);
		theme.commit(true);
		await(Command.cmd_err);
		assertEquals(NetStatus.failed, seen.get(seen.size() - 1));
		// Restores the base URL so that later tests do not inherit the broken path.
		TestApp.setUp();
	}

	@Test
	public void tokenOfRegAndLoginIsStoredAndSentWhileWrongPasswordTellsTheError() throws Exception {
		register("13800000001", "secret1", "小林");
		String regToken = SharedDataBase.getInstance().getToken();
		// The registration token is the baseline that the failed login must leave unchanged.
		assertFalse(regToken.isEmpty());

		LoginModel login = new LoginModel();
		login.onResume(observer);
		login.login("13800000001", "wrong");
		// The server's error text reaches observers as the update argument, in place of a command.
		await("密码错误");
		assertFalse(heard.contains(Command.cmd_login));
		assertEquals(regToken, SharedDataBase.getInstance().getToken());
		login.login("13800000001", "secret1");
		await(Command.cmd_login);
		// A successful login replaces the stored token with a different one.
		assertNotEquals(regToken, SharedDataBase.getInstance().getToken());

		EditModel edit = new EditModel();
		edit.onResume(observer);
		edit.userInfo();
		await(Command.cmd_user_info);
		assertEquals("小林", edit.getUserInfo().getScreen_name());
		// After the user info request, the stored user id equals the id in the returned profile.
		assertEquals(edit.getUserInfo().getUser_id(), SharedDataBase.getInstance().getUserId());
	}

	@Test
	public void productListPagesUntilAShortPage() throws Exception {
		ProductModel model = new ProductModel();
		model.onResume(observer);
		// Expected running totals: two full pages of 10 items, then a page of 5 that ends paging.
		int[] sizes = { 10, 20, 25 };
		for (int i = 0; i < sizes.length; i++) {
			heard.clear();
			// Only the first call refreshes; later calls append the next page.
			model.cmdProduct(i == 0, null, null, null);
			await(Command.cmd_product);
			assertEquals(sizes[i], model.getList().size());
			assertEquals(i < 2, model.hasMore());
		}
		// 25 distinct ids show that no page repeated an item.
		assertEquals(25, model.getList().stream().map(p -> p.getProductId()).distinct().count());
	}

	@Test
	public void uploadedPhotoIsListedWithItsTitleAndBytes() throws Exception {
		register("13800000002", "secret2", "小周");
		// Every byte value from 0 to 255 appears once, so any change made by the upload or the
		// download shows up.
		byte[] bytes = new byte[256];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) i;
		}
		File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hand.jpg");
		Files.write(image.toPath(), bytes);

		SharedModel shared = new SharedModel();
		shared.onResume(observer);
		shared.photoUpload(SharedDataBase.getInstance().getUserId(), "101", image, "我的 作品");
		await(Command.cmd_photo_upload);

		HomeModel home = new HomeModel();
		home.onResume(observer);
		home.cmdPhoto(true);
		await(Command.cmd_user_photo);
		assertEquals(1, home.getPhotoList().size());
		Photo photo = home.getPhotoList().get(0);
		assertEquals("我的 作品", photo.getTitle());
		assertEquals("101", photo.getProduct_id());
		try (InputStream in = new URL(photo.getImage()).openStream()) {
			// The buffer is larger than the 256 expected bytes, so a longer body shows up as a
			// length mismatch.
			byte[] got = new byte[300];
			int n = 0;
			// The loop stops at end of stream, where read returns -1, or when the buffer is full
			// and read is asked for 0 bytes.
			for (int r; (r = in.read(got, n, got.length - n)) > 0;) {
				n += r;
			}
			assertArrayEquals(bytes, Arrays.copyOf(got, n));
		}
	}

	/** The device id every request carries: kept in its file, and written again when that file is empty. */
	@Test
	public void deviceIdIsKeptInItsFileAndWrittenAgainWhenTheFileIsEmpty() throws Exception {
		Field sid = DeviceUuidFactory.class.getDeclaredField("sID");
		Field dir = DeviceUuidFactory.class.getDeclaredField("mFileDir");
		sid.setAccessible(true);
		dir.setAccessible(true);
		// Clearing the cached id forces id() to go back to its file.
		sid.set(null, null);
		String id = DeviceUuidFactory.id();
		assertNotNull(id);
		File file = new File((File) dir.get(null), ".data");
		// Truncates .data to zero length, the empty case that must be written again.
		new FileOutputStream(file).close();
		sid.set(null, null);
		String again = DeviceUuidFactory.id();
		assertNotNull(again);
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
			// readUTF expects the id in DataOutput's length-prefixed modified UTF-8 form.
			assertEquals(again, f.readUTF());
		}
	}
}
