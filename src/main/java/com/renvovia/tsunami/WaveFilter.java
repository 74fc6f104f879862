/*
 * Smooths a signal with a moving average over the last summation_count samples, 50 by default,
 * cutting each sample to two decimals before storing it. The buffer starts at zero and the sum is
 * always divided by the full window, so early outputs are scaled down; for example, a first sample
 * of 1.0 returns 0.02.
 */
package com.renvovia.tsunami;

public class WaveFilter {
	public float threshold = 0;
	public int summation_count = 50;
	private float value_buf[];
	public float current_filter_value = 0;
	private int count = 0;
	
	public WaveFilter(){
		initValueBuf(summation_count);
	}
	
	public WaveFilter(float threshold,int summation_count){
		this.threshold = threshold;
		this.summation_count = summation_count;
		initValueBuf(summation_count);
	}
	
	private void initValueBuf(int count){
		value_buf =new float[count];
	}
	
	public float computeValue(float value){
		int i;
		current_filter_value = 0;
		if(summation_count == count){
			count = 0;
		}
		
		value_buf[count] = (float)((int)(value*100.0)/100.0);
		count++;
		for(i=0;i<summation_count;i++){
			current_filter_value += value_buf[i];
		}
		return (current_filter_value/summation_count);
	}
}
