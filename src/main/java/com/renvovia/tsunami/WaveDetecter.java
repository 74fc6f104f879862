/*
 * Reads a signal one sample at a time, tracks it through a fall and a following rise, and reports
 * when the completed wave is deep enough and slow enough. The istop and isbottom flags carry the
 * phase between calls. The public threshold and period_threshold fields can be changed by callers
 * without resetting that phase.
 */
package com.renvovia.tsunami;

public class WaveDetecter {
	public static final int WAVE_UNKNOW =  100;
	public static final int WAVE_TOP = 1;//向上波峰
	public static final int WAVE_FALL = 2;//波峰下降期
	public static final int WAVE_BOTTOM = 3;//向下波谷
	public static final int WAVE_UP = 4;//上升期
	public static final int WAVE_TOO_LOW = 5;//波幅过低
	public static final int WAVE_TOO_SOON = 6;//波动过快
	public float topvalue = 0;
	public float bottomvalue = 0;
	private float lastvalue = 0;
	public float threshold = 0;
	private boolean istop = false;
	private boolean isbottom = false;
	private long bottom_tick = 0;
	private long top_tick = 0;
	public long wave_period = -1;
	public long period_threshold = 0;
	public WaveDetecter(){}
	public WaveDetecter(float threshold,long period_threshold){
		this.threshold = threshold;
		this.period_threshold=period_threshold;
	}
	public int isDetect(float value){
		int result = WAVE_UNKNOW;
		if(!istop && !isbottom){
			// topvalue records the first sample lower than the one before it. The falling check
			// below also runs in the same call, so that call reports WAVE_FALL.
			if(lastvalue > value){
				istop  = true;
				topvalue = value;
				top_tick = System.currentTimeMillis();
				result = WAVE_TOP;
			}else{
				result = WAVE_UP;
			}
		}
		if(istop && !isbottom){
			if(lastvalue < value){
				isbottom = true;
				bottomvalue = value;
				bottom_tick = System.currentTimeMillis();
				result = WAVE_BOTTOM;
			}else{
				result = WAVE_FALL;
			}
		}
		lastvalue = value;
		if(istop && isbottom){
			isbottom = false;
			istop = false;
			// For example, with a threshold of 0.1, a top of 0.50 and a bottom of 0.45 differ by
			// 0.05, which gives WAVE_TOO_LOW. istop stays set, so the old top is kept and the next
			// trough is measured against it.
			if( Math.abs(topvalue-bottomvalue) <= threshold ){
				result = WAVE_TOO_LOW;
				isbottom = false;
				istop = true;
			}else{
				wave_period = Math.abs(bottom_tick-top_tick);
				if( wave_period < period_threshold ){
					result = WAVE_TOO_SOON;
					isbottom = false;
					istop = true;
				}else{
				    System.out.printf("step......w:%f  period:%d result:%d\n",Math.abs(topvalue-bottomvalue),wave_period,result);
				}
			}
		}
		return result;
		
	}
}
