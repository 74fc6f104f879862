/*
 * Drives the step counter through the RPC server and the Robolectric device. PedometerControl
 * commands start, stop, clear or change mode, PedometerGet reads the latest bean as JSON, and
 * samples played by Device.walk produce steps. Further tests cover record writing on stop and on
 * destroy, the sensor test with the screen off, finding a service that is already running,
 * orientation setup and the MachineMethod answers. Each test builds its own Device.
 */
package com.renvovia.tsunami;

import static com.renvovia.tsunami.Device.rpc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class StepServiceTest {

	private static JsonObject latest() throws Exception {
		// Each call consumes the latest bean, so a second PedometerGet with no new bean in between
		// answers the string null.
		return JsonParser.parseString(rpc("PedometerGet", "")).getAsJsonObject();
	}

	@Test
	public void controlReachesServiceAndItsRepliesComeBack() throws Exception {
		Device device = new Device();
		rpc("Setup", "saveRecordDisable"); // no record written after this test
		rpc("PedometerControl", "PedometerStartStatus");
		assertEquals(3, latest().get("pedometerStatus").getAsInt());
		// The status number in the bean must agree with the service's own status field after the
		// start command.
		assertEquals(PedometerService.SERVICE_START_STATUS, device.service.status);

		rpc("PedometerControl", "PedometerWalkMod");
		JsonObject bean = latest();
		assertEquals(2, bean.get("pedometerMod").getAsInt());
		assertEquals("PedometerWalkMod", bean.get("pedometerModName").getAsString());

		rpc("PedometerControl", "PedometerClimbHillMod");
		assertEquals("PedometerClimbHillMod", latest().get("pedometerModName").getAsString());

		rpc("PedometerControl", "PedometerStopStatus");
		assertEquals(2, latest().get("pedometerStatus").getAsInt());
		// Stopping produces no new bean after the one just read, so PedometerGet answers null.
		assertEquals("null", rpc("PedometerGet", ""));
	}

	@Test
	public void clearAsFirstControlAnswersOk() throws Exception {
		new Device();
		assertEquals("{\"status\":\"ok\"}", rpc("PedometerControl", "PedometerClearStatus"));
	}

	/** Today's record file, once RecordThread has written it (waits up to 3 s). */
	private static File todaysRecord(Device device) {
		// The file name is today's date as yyyy-MM-dd plus .txt, using the JVM's default time
		// zone.
		String day = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ".txt";
		File record = new File(Device.STORAGE, "pedometerdata/" + day);
		// Polls up to 30 times at 100 ms, advancing the looper each time, which gives a record
		// written on another thread up to 3 s to appear; the file is returned even if it is still
		// empty.
		for (int i = 0; i < 30 && record.length() == 0; i++) {
			device.tick(100);
		}
		return record;
	}

	@Test
	public void walkingCountsStepsAndRecordsThemOnStop() throws Exception {
		Device device = new Device();
		rpc("PedometerControl", "PedometerStartStatus");
		// Three 2 s periods, one period being 100 samples of 20 ms, with y swinging 5 around 9.8:
		// 300 samples in all.
		device.walk(3);
		JsonObject bean = latest();
		int before = bean.get("pedometerStepCount").getAsInt();
		// Only a lower bound is checked, not an exact step count.
		assertTrue(before >= 2);
		assertEquals(3, bean.get("pedometerStatus").getAsInt());
		assertEquals("PedometerRunMod", bean.get("pedometerModName").getAsString());
		assertTrue(bean.has("pedometerDateTime") && bean.has("pedometerTick"));
		assertEquals("null", rpc("PedometerGet", ""));

		rpc("PedometerControl", "PedometerClearStatus");
		device.walk(2);
		// After the clear, two periods must not count more than three periods did before it, which
		// shows the count restarted.
		assertTrue(latest().get("pedometerStepCount").getAsInt() <= before);

		rpc("PedometerControl", "PedometerStopStatus");
		File record = todaysRecord(device);
		String line = Files.readAllLines(record.toPath()).get(0);
		// The first line of the file must be a JSON object with a step count; the line itself
		// serves as the failure message.
		assertTrue(line, JsonParser.parseString(line).getAsJsonObject().has("pedometerStepCount"));
		assertEquals("[\"" + record.getName() + "\"]", rpc("RecordListGet", ""));
	}

	@Test
	public void saveRecordDisableWritesNoRecord() throws Exception {
		Device device = new Device();
		rpc("Setup", "saveRecordDisable");
		rpc("PedometerControl", "PedometerStartStatus");
		device.walk(2);
		rpc("PedometerControl", "PedometerStopStatus");
		// The 1.5 s pause gives a record writer time to run before the list is checked for being
		// empty.
		device.tick(1500);
		assertEquals("[]", rpc("RecordListGet", ""));
	}

	@Test
	public void destroyReleasesWhatStartTookAndWritesThePendingRecord() throws Exception {
		Device device = new Device();
		rpc("PedometerControl", "PedometerStartStatus");
		device.walk(2);
		// Tearing down the activity alone must release the wake lock, drop its SCREEN_OFF and
		// SERVICE_INFO receivers and write the pending record.
		device.activity.pause().stop().destroy();
		ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertTrue(host.getReceiversForIntent(new Intent("android.intent.action.SCREEN_OFF")).isEmpty());
		assertTrue(host.getReceiversForIntent(new Intent("com.healthy.pedometer.SERVICE_INFO")).isEmpty());
		assertTrue(todaysRecord(device).length() > 0);

		// The Device built the service apart from the activity, so it is destroyed separately;
		// after that it must no longer listen to the sensor or to STEPCOUNT_CTRL.
		device.service.onDestroy();
		assertFalse(shadowOf(device.sensors).hasListener(device.service));
		assertTrue(host.getReceiversForIntent(new Intent("com.healthy.pedometer.STEPCOUNT_CTRL")).isEmpty());
	}

	@Test
	public void sensorTestReportsSamplesWithScreenOff() throws Exception {
		Device device = new Device();
		rpc("SensorTest", "Start");
		// Result is 0 before any sample. After two samples played with the screen off it is 1; the
		// next test shows that with none it is 2.
		assertEquals("{\"status\":\"ok\",\"result\":0}", rpc("SensorTest", "Result"));
		device.play("SCREEN_OFF");
		device.play("1,2,3");
		device.play("1,2,4");
		device.play("SCREEN_ON");
		assertEquals("{\"status\":\"ok\",\"result\":1}", rpc("SensorTest", "Result"));
		// Running the sensor test must leave the step service stopped.
		assertEquals(PedometerService.SERVICE_STOP_STATUS, device.service.status);
	}

	@Test
	public void sensorTestWithoutSamplesReportsNoSupport() throws Exception {
		Device device = new Device();
		rpc("SensorTest", "Start");
		device.play("SCREEN_OFF");
		device.play("SCREEN_ON");
		assertEquals("{\"status\":\"ok\",\"result\":2}", rpc("SensorTest", "Result"));
	}

	@Test
	public void runningServiceIsFoundAndNotStartedAgain() throws Exception {
		Device device = new Device();
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(device.app, PedometerService.class);
		ActivityManager am = (ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE);
		// Robolectric's ActivityManager reports the service as running, so isServiceRunning
		// answers true and no start intent is sent.
		shadowOf(am).setServices(Collections.singletonList(info));
		PedometerControl control = new PedometerControl(device.app, bean -> { });
		assertTrue(control.isServiceRunning());
		// The Device constructor already took its own start intent from the queue, so null here
		// means PedometerControl started nothing.
		assertNull(shadowOf(device.app).getNextStartedService());
	}

	@Test
	public void setupSetsScreenOrientation() throws Exception {
		Device device = new Device();
		// screenori:landscape, portrait and default map to the landscape, portrait and unspecified
		// requested orientations.
		rpc("Setup", "screenori:landscape");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, device.app.getRequestedOrientation());
		rpc("Setup", "screenori:portrait");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, device.app.getRequestedOrientation());
		rpc("Setup", "screenori:default");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, device.app.getRequestedOrientation());
	}

	@Test
	public void machineInfoAndUnknownMethod() throws Exception {
		Device device = new Device();
		// The expected MAC is read from the same WifiManager that the app queries.
		String mac = ((android.net.wifi.WifiManager) device.app.getSystemService(Context.WIFI_SERVICE))
				.getConnectionInfo().getMacAddress();
		assertEquals("{\"status\":\"ok\",\"result\":\"" + mac + "\"}", rpc("MachineMethod", "getwifimac"));
		// With Robolectric's default active network the answer is result 1 with type any; once the
		// active network is set to null it is result 0.
		assertEquals("{\"status\":\"ok\",\"result\":1,\"type\":\"any\"}", rpc("MachineMethod", "getnetworkstate"));
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) device.app
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals("{\"status\":\"ok\",\"result\":0}", rpc("MachineMethod", "getnetworkstate"));
		// An unknown method name is answered with a not-find status rather than an error.
		assertEquals("{\"status\":\"not find method\"}", rpc("NoSuchMethod", "x"));
		assertFalse(rpc("AppControl", "getserveraddr").isEmpty());
	}
}
