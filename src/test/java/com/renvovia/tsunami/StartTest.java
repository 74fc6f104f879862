package com.renvovia.tsunami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void startMakesFolderLoadsPageServesRpcAndAsksForService() throws Exception {
		Device device = new Device();
		assertTrue(new File(Device.STORAGE, "pedometerdata").isDirectory());
		assertEquals("file:///android_asset/www/index.html", shadowOf((WebView) device.app.findViewById(100)).getLastLoadedUrl());
		assertEquals(PedometerService.class.getName(), device.serviceIntent.getComponent().getClassName());
		assertEquals("[]", Device.rpc("RecordListGet", ""));
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
