package com.renvovia.tsunami;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.shadow.api.Shadow;

import until.tools;

/**
 * Plays the host's part, as the README's start does: launches Pedometer, creates the PedometerService
 * it asked for on a device with an accelerometer, plays the load of the page that the web view is given,
 * and plays the device (samples, power key).
 */
class Device {
	static final File STORAGE = new File("target/sdcard").getAbsoluteFile();

	final ActivityController<Pedometer> activity;
	final Pedometer app;
	final Intent serviceIntent;
	final PedometerService service;
	final SensorManager sensors;
	final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

	/** The app's web view, and the last URL whose load was played in it. */
	private static WebView page;
	private static String played;

	Device() {
		this(true);
	}

	/** With fresh false, external storage keeps what a test put there. */
	Device(boolean fresh) {
		if (fresh) {
			freshStorage();
		} else {
			useStorage();
		}
		activity = Robolectric.buildActivity(Pedometer.class).setup();
		app = activity.get();
		page = (WebView) app.findViewById(100);
		played = null;
		serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(accelerometer);
		service = Robolectric.buildService(PedometerService.class, serviceIntent).create().get();
		tick(0);
	}

	static void freshStorage() {
		tools.deleteFile(STORAGE);
		useStorage();
	}

	static void useStorage() {
		STORAGE.mkdirs();
		ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
	}

	/** Lets the given time pass, on the real clock and the main looper's. */
	void tick(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		settle();
	}

	/**
	 * Runs the main looper's work. As a WebView does for a local page, plays the load of a URL that the web view
	 * was given; as the window manager does, gives window focus to a dialog that was shown.
	 */
	static void settle() {
		shadowOf(Looper.getMainLooper()).idle();
		String url = shadowOf(page).getLastLoadedUrl();
		if (url != null && !url.equals(played)) {
			played = url;
			shadowOf(page).getWebViewClient().onPageStarted(page, url, null);
			shadowOf(Looper.getMainLooper()).idle();
			shadowOf(page).getWebViewClient().onPageFinished(page, url);
			shadowOf(Looper.getMainLooper()).idle();
		}
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			View decor = dialog.getWindow().getDecorView();
			if (dialog.isShowing() && !decor.hasWindowFocus()) {
				((ShadowViewRootImpl) Shadow.extract(decor.getViewRootImpl())).callWindowFocusChanged(true);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** One line of a device file: "x,y,z" is a sample, 20 ms long; SCREEN_OFF and SCREEN_ON are the power key. */
	void play(String line) {
		line = line.trim();
		if (line.equals("SCREEN_OFF") || line.equals("SCREEN_ON")) {
			app.sendBroadcast(new Intent("android.intent.action." + line));
			tick(0);
		} else if (!line.isEmpty()) {
			String[] xyz = line.split(",");
			float[] values = new float[3];
			for (int i = 0; i < 3; i++) {
				values[i] = Float.parseFloat(xyz[i].trim());
			}
			shadowOf(sensors).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(values).build());
			tick(20);
		}
	}

	/** Walking: y swings 5 around 9.8 with a 2 s period, for the given number of periods. */
	void walk(int periods) {
		for (int i = 0; i < periods * 100; i++) {
			play("0," + (9.8 + 5 * Math.sin(2 * Math.PI * i / 100)) + ",0");
		}
	}

	/** Sends an RPC over HTTP on loopback, then runs the work it posted to the main looper. */
	static String rpc(String method, String data) throws Exception {
		String body = send(method, data);
		settle();
		return body;
	}

	/** Sends an RPC over HTTP on loopback; the work it posted to the main looper waits. */
	static String send(String method, String data) throws Exception {
		URL url = new URL("http://" + HttpServer.HOST + ":" + HttpServer.PORT + "/" + method + "?"
				+ URLEncoder.encode(data, "UTF-8"));
		String body;
		try (InputStream in = url.openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			body = out.toString("UTF-8");
		}
		return body;
	}
}
