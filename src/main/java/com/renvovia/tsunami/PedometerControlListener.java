/*
 * Receives each PedometerInfoBean that PedometerControl builds from broadcasts or a clear.
 */
package com.renvovia.tsunami;

public interface PedometerControlListener {
	public void callback(PedometerInfoBean info);
}
