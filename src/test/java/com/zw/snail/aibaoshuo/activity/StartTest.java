/*
 * Checks under Robolectric that the running application is the app's own application class with
 * its error table already filled, and that the main screen's tab bar moves the selection from the
 * first tab to a tapped one.
 */
package com.zw.snail.aibaoshuo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zw.app.core.base.MyAppCore;

/** J1: the app starts with its tab bar, and a tapped tab is selected. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startsWithTabBarAndSwitchesTabs() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof MyAppCore);
		// The table holds this entry before any screen is built, so it is filled when the
		// application starts.
		assertEquals("网络异常,请稍候访问.", MyAppCore.errMap.get("0"));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = main.findViewById(R.id.button_state0);
		View create = main.findViewById(R.id.button_state3);
		assertTrue(home.isSelected());

		// Only two of the tab buttons are checked; the tap must both select the tapped tab and
		// clear the first one.
		create.performClick();
		assertTrue(create.isSelected());
		assertFalse(home.isSelected());
	}
}
