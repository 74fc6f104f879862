/*
 * Checks the record RPCs end to end through the loopback server. Before each test a fresh Device
 * starts and three day files are written through PedometerRecordManager. The tests then call
 * RecordListGet, RecordGet in its forms, RecordClean and DataClean, and check the JSON answers or
 * the storage folder. A few tests call the record managers directly to check the name list and a
 * missing day file.
 */
package com.renvovia.tsunami;

import static com.renvovia.tsunami.Device.rpc;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordRpcTest {
	private final File data = new File(Device.STORAGE, "pedometerdata");

	/** Three day files, written the way RecordThread writes them: 2, 1 and 3 records. */
	@Before
	public void writeRecords() throws Exception {
		new Device();
		String[] days = { "2026-12-01", "2026-12-02", "2026-12-03" };
		int[] counts = { 2, 1, 3 };
		for (int d = 0; d < days.length; d++) {
			PedometerInfoBean[] beans = new PedometerInfoBean[counts[d]];
			for (int i = 0; i < beans.length; i++) {
				// The step count is 10*d+i, so the three days hold steps 0,1, then 10, then
				// 20,21,22; this is how each answer's days are recognised.
				beans[i] = new PedometerInfoBean(10 * d + i, 3, 1, days[d] + " 10:00:00:000", 0);
			}
			new PedometerRecordManager(days[d] + ".txt", 0).putPedometerRecords(beans);
		}
	}

	private static String steps(String json) {
		// Reduces each JSON object to the digits of its pedometerStepCount, so
		// [{...,"pedometerStepCount":10,...}] becomes [10].
		return json.replaceAll("\\{[^}]*\"pedometerStepCount\":(\\d+)[^}]*\\}", "$1");
	}

	@Test
	public void listAndReadRecordsInEachForm() throws Exception {
		assertEquals("[\"2026-12-01.txt\",\"2026-12-02.txt\",\"2026-12-03.txt\"]", rpc("RecordListGet", ""));
		assertEquals("[[10],[0,1]]", steps(rpc("RecordGet", "0,2")));
		assertEquals("[[10]]", steps(rpc("RecordGet", "2026-12-02")));
		assertEquals("[[10],[0,1]]", steps(rpc("RecordGet", "2026-12-01,x,2")));
		assertEquals("[[20,21,22],[10]]", steps(rpc("RecordGet", "2026-12-02,x,-")));
		// The counts 3,1,2 match days 3, 2 and 1 in that order, so this listing runs newest first.
		assertEquals("[3,1,2]", rpc("RecordGet", "0,3,GetRecordsCount"));
	}

	@Test
	public void recordGetAnswersNullForBadArgumentsAndUnknownDates() throws Exception {
		assertEquals("null", rpc("RecordGet", "abc"));
		assertEquals("null", rpc("RecordGet", "0"));
		assertEquals("null", rpc("RecordGet", "2026-11-30"));
		assertEquals("null", rpc("RecordGet", "2026-12-01,x,GetRecordsCount"));
		assertEquals("[[20,21,22]]", steps(rpc("RecordGet", "2,5")));
	}

	@Test
	public void recordCleanDeletesRecordsAndList() throws Exception {
		assertEquals("{\"status\":\"ok\"}", rpc("RecordClean", "CleanAll"));
		assertEquals("[]", rpc("RecordListGet", ""));
		assertEquals(0, data.list().length);
		assertEquals("null", rpc("RecordGet", "0,1"));
	}

	@Test
	public void dataCleanDeletesTheFolder() throws Exception {
		rpc("DataClean", "CleanAll");
		assertFalse(data.exists());
		assertEquals(0, new PedometerRecordManager("2026-12-04.txt", 0).getPedometerRecordsCount());
	}

	@Test
	public void nameListHoldsEachFileOnce() throws Exception {
		new PedometerRecordManager("2026-12-02.txt", 0);
		// Building a manager for a day that is already listed must not add a second line, so the
		// list keeps three names.
		assertEquals(3, Files.readAllLines(new File(data, "recordlist.txt").toPath()).size());
		assertTrue(new PedometerRecordManager("2026-12-03.txt", 1).checkRecordName("2026-12-03.txt"));
		new File(data, "recordlist.txt").delete();
		// Once recordlist.txt is gone, the name list reads as null, not as an empty list.
		assertNull(FileRecordManager.GetRecordNameList());
	}

	/**
	 * A manager built with mode 1 for a day that has no file is expected to throw.
	 */
	@Test(expected = NullPointerException.class)
	public void readingAMissingDayFileThrows() throws Exception {
		new PedometerRecordManager("2026-12-04.txt", 1);
	}
}
