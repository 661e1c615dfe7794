/*
 * Checks that the guide screens lead to login. Launch shows GuideUiActivity; the start button
 * appears only on the third page. Tapping it opens LoginActivity and stores the has_enter_guide
 * flag in the preferences read through Sputil.
 */
package com.elmerio.xicheclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.elmerio.xicheclient.ui.activity.GuideUiActivity;
import com.elmerio.xicheclient.ui.activity.LoginActivity;
import com.elmerio.xicheclient.utils.Sputil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {
	private Host host;

	@After
	public void close() {
		host.close();
	}

	@Test
	public void guideEndsOnLogin() throws Exception {
		// A null location clears the location property, and launch grants the requested
		// permissions before starting the launcher activity.
		host = new Host(null).launch();
		assertTrue(host.top() instanceof GuideUiActivity);
		assertEquals(View.GONE, host.view("btn_start").getVisibility());
		((ViewPager) host.view("viewpager")).setCurrentItem(2);
		host.settle();
		assertEquals(View.VISIBLE, host.view("btn_start").getVisibility());
		host.tap("btn_start");
		assertTrue(host.top() instanceof LoginActivity);
		assertTrue(Sputil.getBoolean(RuntimeEnvironment.getApplication(), "has_enter_guide"));
		assertTrue(host.texts().toString(), host.view("tv_phonelogin").isShown());
	}
}
