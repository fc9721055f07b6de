/*
 * Fills the image cache directory with twelve 1 MiB files, each one minute older than the next,
 * then creates the ImageWorker and waits until at most four files remain. The names that are kept,
 * img8 to img11, are the newest by modified time, so the trim removes files from the oldest first.
 */
package com.zennomex.fashion.image;

import static org.junit.Assert.assertEquals;

import com.zennomex.fashion.TestApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/** The image disk cache as the image worker starts it. */
@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

	@Before
	public void setUp() {
		TestApp.setUp();
	}

	@Test
	public void startTrimsAnOversizedCacheFromItsOldestFiles() throws Exception {
		File dir = ImageUtils.getCachePath(RuntimeEnvironment.getApplication());
		long now = System.currentTimeMillis();
		for (int i = 0; i < 12; i++) {
			File f = new File(dir, "img" + i);
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			raf.setLength(1024 * 1024);
			raf.close();
			// img0 gets now minus 12 minutes and img11 gets now minus 1 minute.
			f.setLastModified(now - (12 - i) * 60000L);
		}
		ImageWorker.instance();
		TestApp.waitFor(() -> dir.list().length <= 4);
		String[] left = dir.list();
		Arrays.sort(left);
		// A string sort puts img10 and img11 ahead of img8.
		assertEquals("[img10, img11, img8, img9]", Arrays.toString(left));
	}
}
