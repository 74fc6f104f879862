package com.renvovia.tsunami;

import java.io.BufferedReader;
import java.io.FileReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start on its host, Robolectric (not part of the test run):
 * mvn -q process-test-classes exec:exec@start [-Ddevice=FILE]. It runs until stopped, or until the RPC "AppControl finish" ends the app. The
 * device file is tailed: each line "x,y,z" is an accelerometer sample, SCREEN_OFF and SCREEN_ON the
 * power key.
 */
@RunWith(RobolectricTestRunner.class)
public class RunPedometer {
	@Test
	public void run() throws Exception {
		Device device = new Device();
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
}
