/*
 * Checks the launcher's routing. With no stored token it ends on BaseActivity hosting
 * LoginFragment, and after a token is saved a second start lands on MainActivity.
 */
package com.zennomex.fashion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;

import com.zennomex.fashion.data.SharedDataBase;
import com.zennomex.fashion.view.BaseActivity;
import com.zennomex.fashion.view.login.LoginFragment;
import com.zennomex.fashion.view.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		// Resets the shared singletons so that a token left by an earlier test cannot change the
		// first screen.
		TestApp.setUp();
	}

	@Test
	public void launcherOpensLoginWithoutTokenAndMainWithOne() throws Exception {
		Activity screen = TestApp.start();
		assertEquals(BaseActivity.class, screen.getClass());
		assertTrue(((FragmentActivity) screen).getSupportFragmentManager().getFragments().get(0) instanceof LoginFragment);

		// Set between the two starts, so the only difference the second start sees is the token.
		SharedDataBase.getInstance().setToken("token");
		assertEquals(MainActivity.class, TestApp.start().getClass());
	}
}
