package com.renvovia.tsunami;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start on its host, Robolectric (not part of the test run):
 * mvn -q process-test-classes exec:exec@start [-Ddevice=FILE]. It runs until stopped, or until the
 * RPC "AppControl finish" ends the app. The device file is tailed: each line "x,y,z" is an
 * accelerometer sample, SCREEN_OFF and SCREEN_ON the power key.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPedometer {
	@Test
	public void run() throws Exception {
		// Like a device's, external storage (target/sdcard) and the shared preferences stay from one start to the next.
		File saved = new File("target/appdata/shared_prefs");
		File prefs = new File(RuntimeEnvironment.getApplication().getDataDir(), "shared_prefs");
		copy(saved, prefs);
		Runtime.getRuntime().addShutdownHook(new Thread(() -> copy(prefs, saved)));
		Device device = new Device(false);
		System.out.println("Pedometer started. RPC: http://" + HttpServer.HOST + ":" + HttpServer.PORT
				+ "/<Method>?<data>");
		String path = System.getProperty("device", "");
		BufferedReader in = path.isEmpty() ? null : new BufferedReader(new FileReader(path));
		while (true) {
			String line = in == null ? null : in.readLine();
			if (line == null) {
				device.tick(20);
			} else {
				device.play(line);
			}
		}
	}

	private static void copy(File from, File to) {
		to.mkdirs();
		File[] files = from.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				Files.copy(files[i].toPath(), new File(to, files[i].getName()).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
