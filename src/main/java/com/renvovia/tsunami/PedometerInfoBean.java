/*
 * Holds one pedometer reading or service status report: step count, service status and mode, a
 * formatted time and its millisecond tick. Every field carries @Expose, so a Gson set to skip
 * fields without it still reads all of them from stored records. The constructor fills the first
 * five fields. Mode name, record period and validity keep their defaults of null, 0 and false
 * until they are set.
 */
package com.renvovia.tsunami;

import com.google.gson.annotations.Expose;

public class PedometerInfoBean {

	/**
	 * PedometerControl passes -1 for a status-only report and 0 after a clear; other values are
	 * step counts from the service.
	 */
	@Expose
	private int pedometerStepCount;
	
	@Expose
	private int pedometerStatus;
	
	@Expose
	private int pedometerMod;
	
	@Expose
	private String pedometerDateTime;
	
	@Expose
	private long pedometerTick;
	
	@Expose
	private String pedometerModName;
	
	@Expose
	private int pedometerRecordPeriod;
	
	@Expose
	private boolean pedometerValid;
	
	public PedometerInfoBean(int stepcount, int status, int mod,
			String datetime, long ticktime) {
		this.pedometerStepCount = stepcount;
		this.pedometerStatus = status;
		this.pedometerMod = mod;
		this.pedometerDateTime = datetime;
		this.pedometerTick = ticktime;
	}
	
	public int getpedometerStepCount() {
		return this.pedometerStepCount;
	}
	
	public void setpedometerStepCount(int stepcount) {
		this.pedometerStepCount = stepcount;
	}
	
	public int getpedometerStatus() {
		return this.pedometerStatus;
	}
	
	public void setpedometerStatus(int status) {
		this.pedometerStatus = status;
	}
	
	public int getpedometerMod() {
		return this.pedometerMod;
	}
	
	public void setpedometerMod(int mod) {
		this.pedometerMod = mod;
	}
	
	public String getpedometerDatetime() {
		return this.pedometerDateTime;
	}
	
	public void setpedometerDatetime(String datetime) {
		this.pedometerDateTime = datetime;
	}
	
	/**
	 * Returns the tick boxed as a Long, although it is stored as a long.
	 */
	public Long getpedometerTick() {
		return this.pedometerTick;
	}
	
	public void setpedometerTick(long tick) {
		this.pedometerTick = tick;
	}
	
	public String getpedometerModName() {
		return this.pedometerModName;
	}
	
	public void setpedometerModName(String modename) {
		this.pedometerModName = modename;
	}
	
   public int getpedometerRecordPeriod() {
		return this.pedometerRecordPeriod;
	}
	
	public void setpedometerRecordPeriod(int period) {
		this.pedometerRecordPeriod = period;
	} 
	
   public boolean getpedometerValid() {
		return this.pedometerValid;
	}
	
	public void setpedometerValid(boolean valid) {
		this.pedometerValid = valid;
	} 
}
