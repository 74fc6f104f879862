/*
 * Links an activity to the pedometer service through broadcasts. Commands go out as STEPCOUNT_CTRL
 * intents carrying a CONTROL value, and replies come back as SENSOR_CHANGEED and SERVICE_INFO
 * intents, which an inner receiver handles. A reply that reports a wave-bottom step, or that
 * carries new service status and mode, becomes a timestamped PedometerInfoBean passed to the
 * listener. A second receiver watches the screen go off and on to test whether sensor data keeps
 * arriving while the screen is off. Both receivers stay registered until DestoryBordcastRecvicer
 * is called.
 */
package com.renvovia.tsunami;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class PedometerControl {
	private static final String TAG = "PedometerControl";
	
	private int waveview_x = 0;
	private float waveview_lastx = 0;
	private float waveview_lasty = 0;
	
	private int stepcount = 0;
	
	private PedometerBroadcastReceiver broadcastR;
	
	/**
	 * Last status the service reported; unset until a SERVICE_INFO broadcast arrives, because
	 * getServiceStatus only sends a request.
	 */
	private int servicestatus;
	private int servicemod = PedometerService.SERVICE_UNKNOW_MOD;
	
	private Activity activity;
	private PedometerControlListener pclistener = null;
	
	private BroadcastReceiver powerKeyReceiver_ = null;
	
	PowerManager.WakeLock wl;
	
	// 0: idle, 1: test requested, 2: collecting with screen off, 3: test finished
	private int sensortestflag  = 0;
	/**
	 * Sensor broadcasts counted while the test is in state 2; only whether it is above zero
	 * matters.
	 */
	private int sensortestdatacount = 0;
	
	/**
	 * The receiver is registered before the status and mode requests go out, so their SERVICE_INFO
	 * replies can be caught.
	 */
	public PedometerControl(Activity activity, PedometerControlListener listener) {
		this.activity = activity;
		this.pclistener = listener;
		
		Log.d(TAG, "Start CreateBordcastRecvicer");
		CreateBordcastRecvicer();
		
        if(isServiceRunning() != true) {
        	Log.d(TAG, "Run PedometerService");

        	Intent gravity_service_intent = new Intent(this.activity, 
        			PedometerService.class);
        	this.activity.startService(gravity_service_intent);
        }
        
        Log.d(TAG, "Start PedometerService");
                
        Log.d(TAG, "getServiceStatus");
        getServiceStatus();
        Log.d(TAG, "getServiceRecordMod");
        getServiceRecordMod();
        
        Log.d(TAG, "registerScreenActionBroadcastReceiver");
        registerScreenActionBroadcastReceiver();
                
        Log.d(TAG, "stop PedometerService");
	    
	}
	
	class PedometerBroadcastReceiver extends BroadcastReceiver {

	    @Override
	    public void onReceive(Context context, Intent intent) {

	    	if(intent.getAction().equals("com.healthy.pedometer.SENSOR_CHANGEED")){
	    		// During the screen-off test, incoming data only raises the counter and no step is
	    		// reported.
	    		if(sensortestflag == 2) {
	    			sensortestdatacount++;
	    		} else {
	    			float[] data = intent.getFloatArrayExtra("sensor_value");
	    		    // A missing step_status defaults to WAVE_UNKNOW, so no report is made.
	    		    int step_status = intent.getIntExtra("step_status", WaveDetecter.WAVE_UNKNOW);
	    		    int stepcount = intent.getIntExtra("step_count", 0);
	    		    // Only broadcasts marked WAVE_BOTTOM are reported; every other status is
	    		    // dropped.
	    		    if (step_status == WaveDetecter.WAVE_BOTTOM) {
	    		    	Log.d(TAG, "stepcount:" + stepcount);
	    		    	
	    		    	long ticktime = System.currentTimeMillis();
	    				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
	    				
	    				Date curDate = new Date(ticktime);//获取当前时间
	    				String str = formatter.format(curDate); 
	    		    	
	    		    	// The step count passed here is the one carried by the broadcast, not the
	    		    	// field of the same name.
	    		    	pclistener.callback(new PedometerInfoBean(
	    		    			stepcount, servicestatus, servicemod, str, ticktime));
	    		    }
	    		}
	    	} else if(intent.getAction().equals("com.healthy.pedometer.SERVICE_INFO")) {
	    		// Status and mode are stored before the handlers and the report run, so both see
	    		// the new values.
	    		servicestatus = intent.getIntExtra("SERVICESTATUS", PedometerService.SERVICE_UNKNOW_STATUS);
	    		// A missing mode defaults to SERVICE_UNKNOW_MOD, which keeps processServiceMod's index
	    		// at 0.
	    		servicemod = intent.getIntExtra("SERVICERECORDMOD", PedometerService.SERVICE_UNKNOW_MOD);
	    		Log.d(TAG, "com.healthy.pedometer.SERVICE_INFO!");
	    		processServiceStatus(servicestatus);
	    		processServiceMod(servicemod);
	    		
	    		long ticktime = System.currentTimeMillis();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
				
				Date curDate = new Date(ticktime);//获取当前时间
				String str = formatter.format(curDate); 
		    	
		    	// A step count of -1 marks a report that carries only service status and mode.
		    	pclistener.callback(new PedometerInfoBean(
		    			-1, servicestatus, servicemod, str, ticktime));
	    	}	
	    }
	}
	
	protected void CreateBordcastRecvicer() {
        Log.d(TAG, "创建广播接收器");
        this.broadcastR=new PedometerBroadcastReceiver();
        IntentFilter actionfilter=new IntentFilter();
        actionfilter.addAction("com.healthy.pedometer.SENSOR_CHANGEED");
        actionfilter.addAction("com.healthy.pedometer.SERVICE_INFO");
        this.activity.registerReceiver(broadcastR, actionfilter); 
    }
	
    protected void DestoryBordcastRecvicer(){
        Log.d(TAG, "取消广播");
        // Unregisters both receivers the constructor registered; after this no listener callbacks
        // arrive.
        this.activity.unregisterReceiver(broadcastR);
        broadcastR = null; 
        this.activity.unregisterReceiver(powerKeyReceiver_);
        powerKeyReceiver_ = null;
    }
    
    public void processServiceStatus(int servicestatus) {
    	switch(servicestatus) {
	        case PedometerService.SERVICE_START_STATUS:
	        	Log.d(TAG, "service already start....");
	        	break;
	        case PedometerService.SERVICE_STOP_STATUS:
	        	Log.d(TAG, "service stoped!");
	        	break;
    	}
    }
    
    /**
     * Mode 11 reads modname[1]; SERVICE_PASS_MOD (255) reads the last name, as the service maps it.
     */
    public void processServiceMod(int mod) {
    	// SERVICE_UNKNOW_MOD itself reads modname[0]. Any other mod must be SERVICE_PASS_MOD or
    	// lie no further above SERVICE_UNKNOW_MOD than the array's last index, or the array read
    	// throws.
    	int modindex = mod == PedometerService.SERVICE_PASS_MOD ? PedometerService.modname.length - 1 : mod - PedometerService.SERVICE_UNKNOW_MOD;
    	Log.d(TAG, "Current PedometerMod:" + PedometerService.modname[modindex]);
    }
	
	public void startPedometerService() {
		Intent ctrlintent = new Intent();
	    ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
	    ctrlintent.putExtra("CONTROL", PedometerService.SERVICESTART);
	    this.activity.sendBroadcast(ctrlintent);
	    
	    Log.d(TAG, "startPedometerService ");
	}
	
	public void stopPedometerService() {
		Intent ctrlintent = new Intent();
	    ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
	    ctrlintent.putExtra("CONTROL", PedometerService.SERVICESTOP);
	    this.activity.sendBroadcast(ctrlintent);
	    
	    Log.d(TAG, "stopPedometerService");
	}
	
	public void clearPedometerService() {
		Intent ctrlintent = new Intent();
	    ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
	    ctrlintent.putExtra("CONTROL", PedometerService.SERVICECLEAR);
	    this.activity.sendBroadcast(ctrlintent);
	    
	    Log.d(TAG, "clearPedometerService");
	    
	    long ticktime = System.currentTimeMillis();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
		
		Date curDate = new Date(ticktime);//获取当前时间
		String str = formatter.format(curDate); 
    	
    	// Reports a zero step count at once, without waiting for the service to confirm the clear.
    	this.pclistener.callback(new PedometerInfoBean(
    			0, this.servicestatus, this.servicemod, str, ticktime));
	}
	
	public boolean isServiceRunning() {
        ActivityManager am = (ActivityManager)this.activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 50 running services are checked, matched by the service's class name.
        List<ActivityManager.RunningServiceInfo> infos = am.getRunningServices(50);
        for (ActivityManager.RunningServiceInfo info : infos) {
        	if (info.service.getClassName().equals(PedometerService.class.getName())) {
                Log.d(TAG, "服务已经启动!");
                return true;              
            }         
        }
        
        return false;
    }
	
	public void getServiceStatus() {
		Intent ctrlintent = new Intent();
	    ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
	    ctrlintent.putExtra("CONTROL", PedometerService.SERVICEGETSTATUS);
	    this.activity.sendBroadcast(ctrlintent);
	}
	
	public void setServiceRecordMod(int mod) {
		Intent ctrlintent = new Intent();
	    ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
	    // The mode value itself is sent as the CONTROL command, so mode numbers share one value
	    // space with the other commands.
	    ctrlintent.putExtra("CONTROL", 
	    		mod);
	    this.activity.sendBroadcast(ctrlintent);
	}
	
	public void getServiceRecordMod() {
		Intent ctrlintent = new Intent();
	    ctrlintent.setAction("com.healthy.pedometer.STEPCOUNT_CTRL");
	    ctrlintent.putExtra("CONTROL", PedometerService.SERVICERECODMOD);
	    this.activity.sendBroadcast(ctrlintent);
	}
	
	private void registerScreenActionBroadcastReceiver() {  
	    IntentFilter screenfilter = new IntentFilter();
	    screenfilter.addAction("android.intent.action.SCREEN_ON");
	    screenfilter.addAction("android.intent.action.SCREEN_OFF");
	    // Any earlier screen receiver is unregistered first, so two never run at once.
	    if (powerKeyReceiver_ != null) {
	        this.activity.unregisterReceiver(powerKeyReceiver_);
	    }
	    
	    powerKeyReceiver_ = new BroadcastReceiver() { 
	   
	        @Override 
	        public void onReceive(Context context, Intent intent) { 
	            String action = intent.getAction(); 
	            
	            Log.d(TAG, "Screen Broadcast!");
	            if (action.equals("android.intent.action.SCREEN_OFF")) {
	            	
	            	Log.d(TAG, "android.intent.action.SCREEN_OFF" + " servicestatus:" + servicestatus);
	           
	            	// Screen off starts the test: the service is started in SERVICE_PASS_MOD, and
	            	// sensor data is counted from then on.
	            	if (sensortestflag == 1) {
		            	startPedometerService();
		        	    setServiceRecordMod(PedometerService.SERVICE_PASS_MOD);
		        	    sensortestflag = 2;
	            	}
	            	// Only logged; nothing changes for a service that is already running.
	            	if (servicestatus == PedometerService.SERVICE_START_STATUS) {
	            		Log.d(TAG, "screen off and restart!");
	            	} 
	            	
	            } else if (action.equals("android.intent.action.SCREEN_ON")) {
	            	Log.d(TAG, "android.intent.action.SCREEN_ON");
	            	
	            	// Screen on ends the test: the service is stopped, cleared and set back to
	            	// SERVICE_RUN_MOD, and state 3 freezes the count for
	            	// IsScreenLockSensorSupport.
	            	if (sensortestflag == 2) {
		        	    stopPedometerService();
		        	    clearPedometerService();
		        	    setServiceRecordMod(PedometerService.SERVICE_RUN_MOD);
		        	    sensortestflag = 3;
	            	}
	            	
	            }
	       	} 
	    }; 
	    this.activity.registerReceiver(powerKeyReceiver_, screenfilter);
	}
	
	public void StartToTestSensor() {
		// The test advances only on the next screen-off broadcast; the count is zeroed so an
		// earlier test cannot carry over into this one.
		sensortestflag = 1;
		sensortestdatacount = 0;
	}
	
	// 0: test not finished, 1: sensor data arrives with screen off, 2: no data arrived
	public int IsScreenLockSensorSupport() {
		// After one off and on cycle with 12 sensor broadcasts counted, this returns 1; with none
		// counted it returns 2.
		if (sensortestflag == 3) {
			if (sensortestdatacount > 0) {
			    return 1;
			} else { 
				return 2;
			}
		} else {
			return 0;
		}
	}
	
}
