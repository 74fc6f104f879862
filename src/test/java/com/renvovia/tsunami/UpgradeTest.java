/*
 * Checks the upgrade steps run at app start against a JDK HttpServer on a free loopback port. The
 * http.proxyHost and http.proxyPort properties route the app's HTTP requests for pedometer.example
 * to it. The info handler answers the test's current offer JSON and counts calls; the apk handler
 * serves the bytes of the file named by the upgradeApk property. The tests check three things: a
 * newer offer for the matching product is downloaded and marked ready, other offers download
 * nothing, and a cached apk left marked ready or mid-upgrade is cleared on the next start.
 */
package com.renvovia.tsunami;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The upgrade server is the test's own, on loopback: the JVM's proxy setting points pedometer.example
 * at it.
 */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
	private final byte[] apk;
	private final File cached = new File(Device.STORAGE, "crazysportmanupgrade.apk");
	/**
	 * The counters are atomic because the server's handler threads update them while the test
	 * thread reads them.
	 */
	private final AtomicInteger infoAsked = new AtomicInteger();
	private final AtomicInteger apkAsked = new AtomicInteger();
	private com.sun.net.httpserver.HttpServer server;
	/**
	 * Volatile so that the offer set on the test thread is seen by the handler thread.
	 */
	private volatile String info;

	public UpgradeTest() throws Exception {
		apk = Files.readAllBytes(Paths.get(System.getProperty("upgradeApk")));
	}

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the OS pick a free port; the real port is read back from the bound address
		// when the proxy is set.
		server = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/pedometer/upgradeinfo.asp", exchange -> {
			byte[] body = info.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// The count goes up only after the body has been written and the exchange closed, so a
			// waiter on this counter knows the answer was sent.
			infoAsked.incrementAndGet();
		});
		server.createContext("/pedometer/upgrade.apk", exchange -> {
			apkAsked.incrementAndGet();
			exchange.sendResponseHeaders(200, apk.length);
			exchange.getResponseBody().write(apk);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void stopServer() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// The proxy properties are cleared before the server stops, so later requests are no
		// longer routed to the closed port.
		server.stop(0);
	}

	private static String offer(String result, String version, String producttype) {
		return "{\"m_result\":\"" + result + "\",\"m_newestverison\":\"" + version + "\",\"m_producttype\":\""
				+ producttype + "\",\"m_downloadurl\":\"http://pedometer.example/pedometer/upgrade.apk\"}";
	}

	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.tsunami.sport.crazesportman",
				Context.MODE_PRIVATE);
	}

	private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			Device.settle();
		}
		// Polls up to 100 times at 100 ms, settling the looper between checks, which allows about
		// 10 s before the final assert fails.
		assertTrue(done.getAsBoolean());
	}

	@Test
	public void newerVersionIsDownloadedAndMarkedReady() throws Exception {
		info = offer("success", "1.0.1", "baiduad");
		new Device();
		waitFor(() -> "ready".equals(prefs().getString("Upgrade_Ready", "")));
		// The offer's 1.0.1 is expected to be stored as the integer 101.
		assertEquals(101, prefs().getInt("Upgrade_Version", 0));
		assertArrayEquals(apk, Files.readAllBytes(cached.toPath()));
	}

	@Test
	public void noDownloadWhenNotNewerOtherProductOrFailed() throws Exception {
		String[] offers = { offer("success", "1.0.0", "baiduad"), offer("success", "1.0.1", "otherad"),
				offer("failed", "1.0.1", "baiduad") };
		for (String offer : offers) {
			info = offer;
			int asked = infoAsked.get();
			new Device();
			waitFor(() -> infoAsked.get() > asked);
			// Nothing signals that no download started, so a short wait follows the info answer
			// before the apk counter is checked to still be 0.
			Thread.sleep(300);
			assertEquals(offer, 0, apkAsked.get());
			assertFalse(cached.exists());
		}
	}

	@Test
	public void nextStartRefusesAnApkThatFailsTheSignerCheck() throws Exception {
		info = offer("failed", "1.0.1", "baiduad");
		Device.freshStorage();
		Files.write(cached.toPath(), apk);
		prefs().edit().putString("Upgrade_Ready", "ready").putInt("Upgrade_Version", 101).commit();
		new Device(false);
		// The ready mark becomes unknow and the version 0; the cached file is awaited separately,
		// since its deletion may come later.
		waitFor(() -> "unknow".equals(prefs().getString("Upgrade_Ready", "")));
		assertEquals(0, prefs().getInt("Upgrade_Version", -1));
		waitFor(() -> !cached.exists());
		assertEquals(0, apkAsked.get());
	}

	@Test
	public void interruptedUpgradeIsClearedAtStart() throws Exception {
		info = offer("failed", "1.0.1", "baiduad");
		Device.freshStorage();
		Files.write(cached.toPath(), apk);
		prefs().edit().putString("Upgrade_Ready", "ready").putInt("Upgrade_Version", 101)
				.putInt("Upgrading_Flag", 99).commit();
		new Device(false);
		// Here the clearing must already be done when the constructor returns, with no waiting.
		assertEquals(0, prefs().getInt("Upgrading_Flag", -1));
		assertEquals("unknow", prefs().getString("Upgrade_Ready", ""));
		assertFalse(cached.exists());
	}
}
