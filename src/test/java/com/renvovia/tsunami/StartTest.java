/*
 * Checks a single app start. The pedometerdata folder must exist, and the web view (id 100) must
 * have been given the bundled index page. The Loading.... toast must already be cancelled when the
 * Device constructor returns. After 2.5 s the page must be visible, the service must have been
 * asked for, an RPC must be answered, and a wake lock must be held.
 */
package com.renvovia.tsunami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startMakesFolderLoadsPageServesRpcAndAsksForService() throws Exception {
		Device device = new Device();
		assertTrue(new File(Device.STORAGE, "pedometerdata").isDirectory());
		WebView page = (WebView) device.app.findViewById(100);
		assertEquals("file:///android_asset/www/index.html", shadowOf(page).getLastLoadedUrl());
		assertEquals("Loading....", ShadowToast.getTextOfLatestToast());
		assertTrue(shadowOf(ShadowToast.getLatestToast()).isCancelled());
		device.tick(2500);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(PedometerService.class.getName(), device.serviceIntent.getComponent().getClassName());
		assertEquals("[]", Device.rpc("RecordListGet", ""));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
