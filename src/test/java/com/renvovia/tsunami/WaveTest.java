/*
 * Checks WaveFilter's sliding average and traces a falling-then-rising sample sequence through
 * WaveDetecter, including the time limit between reported turns.
 */
package com.renvovia.tsunami;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class WaveTest {

	@Test
	public void filterAveragesTheLastSamplesCutToTwoDecimals() {
		WaveFilter filter = new WaveFilter(0, 4);
		// With a window of 4, the first call gives 9.809 / 4 = 2.45225, which is asserted as 2.45.
		// The last call gives (9.8 × 3 − 0.2) / 4 = 7.3, once 9.809 has left the window.
		assertEquals(2.45f, filter.computeValue(9.809f), 1e-5);
		filter.computeValue(9.8f);
		filter.computeValue(9.8f);
		assertEquals(9.8f, filter.computeValue(9.8f), 1e-5);
		assertEquals(7.3f, filter.computeValue(-0.2f), 1e-5);
	}

	@Test
	public void detectorRejectsLowAndQuickWavesAndCountsASlowDeepOne() throws Exception {
		WaveDetecter detecter = new WaveDetecter(0.1f, 300);
		assertEquals(WaveDetecter.WAVE_UP, detecter.isDetect(1.0f));
		// the top sample itself already reports the fall
		assertEquals(WaveDetecter.WAVE_FALL, detecter.isDetect(0.9f));
		assertEquals(WaveDetecter.WAVE_FALL, detecter.isDetect(0.85f));
		assertEquals(WaveDetecter.WAVE_TOO_LOW, detecter.isDetect(0.86f));

		assertEquals(WaveDetecter.WAVE_FALL, detecter.isDetect(0.2f));
		assertEquals(WaveDetecter.WAVE_TOO_SOON, detecter.isDetect(0.3f));

		// 310 ms exceeds the 300 passed to the constructor, so the next turn is not reported as
		// WAVE_TOO_SOON.
		Thread.sleep(310);
		assertEquals(WaveDetecter.WAVE_FALL, detecter.isDetect(0.1f));
		assertEquals(WaveDetecter.WAVE_BOTTOM, detecter.isDetect(0.2f));
		assertEquals(WaveDetecter.WAVE_UP, detecter.isDetect(0.5f));
	}
}
