/*
 * Counts steps from the accelerometer and reports them by broadcast. Control arrives as broadcasts
 * carrying an int CONTROL extra, which processControl turns into starting or stopping the sensor
 * listener, a counter reset, or a new recording mode whose period and amplitude thresholds are
 * pushed into the three wave detectors. Each accelerometer event is smoothed per axis by a
 * WaveFilter and fed to a WaveDetecter, and only the y-axis result advances step_count. The status
 * and recordmod fields are shared by the control path and the sensor path, and every control
 * message ends with a SERVICE_INFO broadcast of both.
 */
package com.renvovia.tsunami;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.util.Log;

public class PedometerService extends Service implements SensorEventListener{
	public static final int SERVICE_UNKNOW_MOD = 10;
	public static final int SERVICE_RUN_MOD = 11;//跑步模式
	public static final int SERVICE_WALK_MOD = 12;//行走模式
	public static final int SERVICE_FASTRUN_MOD = 13;//极速跑步模式
	public static final int SERVICE_ROPESKIPPING_MOD = 14;//跳绳模式
	public static final int SERVICE_BIKE_MOD = 15;//骑车模式
	public static final int SERVICE_UPFLOW_MOD = 16;//上楼模式
	public static final int SERVICE_DEEPSQUAT_MOD = 17;//深蹲模式
	public static final int SERVICE_CLIMBHILL_MOD = 18;//爬山模式
	public static final int SERVICE_PASS_MOD = 255;//不统计步数
	/**
	 * Indexed by mode code minus SERVICE_UNKNOW_MOD, so entries 0 to 8 match codes 10 to 18; the
	 * last entry stands for SERVICE_PASS_MOD, whose code 255 is remapped to it in processControl.
	 */
	static final String[] modname ={
		"SERVICE_UNKNOW_MOD","SERVICE_RUN_MOD","SERVICE_WALK_MOD","SERVICE_FASTRUN_MOD","SERVICE_ROPESKIPPING_MOD","SERVICE_BIKE_MOD",
		"SERVICE_UPFLOW_MOD","SERVICE_DEEPSQUAT_MOD","SERVICE_CLIMBHILL_MOD","SERVICE_PASS_MOD"
	};
	
	/**
	 * Command codes 1 to 5 share the CONTROL extra with the mode codes 11 to 18 and 255, so
	 * processControl tells them apart by value alone.
	 */
	public static final int SERVICESTART  = 1;//启动服务命令
	public static final int SERVICESTOP = 2;//停止服务命令
	public static final int SERVICECLEAR = 3;//清除步数命令
	public static final int SERVICEGETSTATUS = 4;//请求服务状态命令
	public static final int SERVICERECODMOD = 5;//请求记录模式命令
	
	private static final String TAG = "PedometerService";
	private SensorManager sermng = null;
	private Sensor ser = null;
	private PedometerServiceReceiver psr;
	
	//动作检测
	private WaveFilter filter_x;
	private WaveDetecter step_detection_x;
	private WaveFilter filter_y;
	private WaveDetecter step_detection_y;
	private WaveFilter filter_z;
	private WaveDetecter step_detection_z;
	
	/**
	 * Set to SERVICE_INITED_STATUS in onCreate, moved between start and stop by processControl,
	 * and set back to SERVICE_DEINIT_STATUS in onDestroy.
	 */
	public int status = SERVICE_DEINIT_STATUS;//服务状态，初始化时未启动
	/**
	 * Holds the y detector's previous result, so a broadcast is sent when the result changes
	 * rather than on every event.
	 */
	private int last_step_status = 0;
	/**
	 * Counts sensor events since the last periodic broadcast in onSensorChanged.
	 */
	private int changed_count = 0;
	
	/**服务生命周期状态*/
	public static final int SERVICE_UNKNOW_STATUS = 100;
	public static final int SERVICE_DEINIT_STATUS = 0;//服务未初始化
	public static final int SERVICE_INITED_STATUS = 1;//服务已经初始化
	public static final int SERVICE_STOP_STATUS = 2;//服务停止
	public static final int SERVICE_START_STATUS = 3;//服务启动中
	
	private int step_count = 0;
	/**
	 * Chooses between raw pass-through and filtered step detection in onSensorChanged, and is
	 * reported in every status broadcast.
	 */
	private int recordmod = SERVICE_RUN_MOD;
	
	@Override
	public IBinder onBind(Intent intent){
		// Binding is not offered, so clients drive the service only through the STEPCOUNT_CTRL
		// broadcast.
		return null;
	}
	
	@Override
	public void onCreate() {
		Log.d(TAG,"PedometerService onCreate");
		// The detectors take the field defaults, period_step 300 and rangethreshold 0.1, which
		// equal the walk entries of the mode tables. The default recordmod SERVICE_RUN_MOD is not
		// applied to the detectors until a mode command arrives. The sensor is only looked up
		// here; listening begins on SERVICESTART.
		if(status == SERVICE_DEINIT_STATUS){
	        sermng = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
			ser = sermng.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			
			step_detection_x = new WaveDetecter(rangethreshold,period_step);
			filter_x = new WaveFilter();
			step_detection_y = new WaveDetecter(rangethreshold,period_step);
			filter_y = new WaveFilter();
			step_detection_z = new WaveDetecter(rangethreshold,period_step);
			filter_z = new WaveFilter();
			
			Log.d(TAG,"PedometerService Create Bordcast receiver");
			IntentFilter intentfilter = new IntentFilter();
			intentfilter.addAction("com.healthy.pedometer.STEPCOUNT_CTRL");
			psr = new PedometerServiceReceiver();
			registerReceiver(psr,intentfilter);
			
			status = SERVICE_INITED_STATUS;
		}
		
		super.onCreate();
	}
	
	@Override
	public void onDestroy(){
		// Unregistering the listener here also stops events when the service is destroyed while
		// still started.
		unregisterReceiver(psr);
		sermng.unregisterListener(this);
		status = SERVICE_DEINIT_STATUS;
		super.onDestroy();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		Log.d(TAG,"PedometerService onStart");
		super.onStart(intent, startId);
	}
	
	class PedometerServiceReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
            Log.d(TAG,"PedometerServiceReceiver");
            // A missing CONTROL extra reads as 0, which reaches the default branch and still
            // triggers a status broadcast.
            int ctrl = intent.getIntExtra("CONTROL",0);
            processControl(ctrl);
		}
	}
	
	public void serviceClear(){
		step_count = 0;
	}
	public void sendServiceStatusMode(){
		Log.d(TAG,"sendServiceStatusMode:"+status);
		Intent intent = new Intent();
		intent.setAction("com.healthy.pedometer.SERVICE_INFO");
		intent.putExtra("SERVICESTATUS", status);
		intent.putExtra("SERVICERECORDMOD", recordmod);
		sendBroadcast(intent);
	}
	public void sendServiceRecordMode(){
		Intent intent = new Intent();
		intent.setAction("com.healthy.pedometer.SERVICE_INFO");
		intent.putExtra("SERVICESTATUS", status);
		intent.putExtra("SERVICERECORDMOD", recordmod);
		sendBroadcast(intent);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	private int period_step = 300;
    private float rangethreshold = 0.1f;
	/**
	 * Only the thresholds are replaced, so each detector keeps its current wave state across a
	 * mode change.
	 */
	private void setthreshold_step(int period,float range){
		period_step = period;
		rangethreshold = range;
		step_detection_x.period_threshold = period;
		step_detection_y.period_threshold = period;
		step_detection_z.period_threshold = period;
		
		step_detection_x.threshold=range;
		step_detection_y.threshold=range;
		step_detection_z.threshold=range;
	}
    /**
     * Both tables are indexed like modname. One gives the minimum milliseconds between a wave's
     * top and bottom; the other gives the minimum top-to-bottom difference of the filtered signal.
     */
    private int[] periodmods={0,100,300,100,100,300,300,300,300,0};
    private float[] Amplitudemods = {0.0f,0.2f,0.1f,0.2f,0.3f,0.4f,0.3f,0.3f,0.1f,0.0f};
	public void processControl(int ctrl){
		Log.d(TAG,"PedometerServiceReceiver ctrl:"+ctrl);
        switch(ctrl){
        case SERVICESTOP:
        	if(status == SERVICE_START_STATUS){
        		sermng.unregisterListener(PedometerService.this);
        		status = SERVICE_STOP_STATUS;
        	}
        	break;
        case SERVICESTART:
        	if(status != SERVICE_START_STATUS){
        		// The status check keeps a second start from registering the listener twice.
        		sermng.registerListener(PedometerService.this, ser, SensorManager.SENSOR_DELAY_GAME);
        		status = SERVICE_START_STATUS;
        	}
        	break;
        case SERVICECLEAR:
        	serviceClear();
        	break;
        case SERVICEGETSTATUS:
		    Log.d(TAG,"SERVICESTATUS请求!");
        	break;
        case SERVICERECODMOD:
		    Log.d(TAG,"SERVICERECODMOD请求!");
		    break;
        case SERVICE_WALK_MOD:
        case SERVICE_RUN_MOD:
        case SERVICE_FASTRUN_MOD:
        case SERVICE_ROPESKIPPING_MOD:
        case SERVICE_BIKE_MOD:
        case SERVICE_UPFLOW_MOD:
        case SERVICE_DEEPSQUAT_MOD:
        case SERVICE_CLIMBHILL_MOD:
        case SERVICE_PASS_MOD:
        	// For example, SERVICE_BIKE_MOD 15 gives index 5, a period of 300 ms and an amplitude
        	// of 0.4. For 255 the subtraction gives 245, which is past the table end, so it is
        	// replaced by the last index.
        	int modindex = ctrl-SERVICE_UNKNOW_MOD;
        	if(ctrl ==  SERVICE_PASS_MOD )
        		modindex = modname.length-1;//SERVICE_PASS_MOD 对应数组最后一项
        	Log.d(TAG,"Set to PedometerMod:"+modname[modindex]);
        	setthreshold_step(periodmods[modindex],Amplitudemods[modindex]);
        	recordmod = ctrl;
        	break;
        default:
        	break;
        }
        // This runs for every control code, including unknown ones, so SERVICEGETSTATUS and
        // SERVICERECODMOD are answered here rather than in their own cases.
        sendServiceStatusMode();
	}
	@Override
	public void onSensorChanged(SensorEvent event) {
		Intent intent = new Intent();
		float[] filtervalues = new float[3];
		// Pass mode skips filtering and step detection and broadcasts the raw axes on every event.
		if(recordmod == SERVICE_PASS_MOD){
			intent.setAction("com.healthy.pedometer.SENSOR_CHANGEED");
		    intent.putExtra("sensorx_value", event.values[0]);
		    intent.putExtra("sensory_value",event.values[1]);
		    intent.putExtra("sensorz_value", event.values[2]);
		    sendBroadcast(intent);
		}else{
		
			float filtervalue_x = filter_x.computeValue(event.values[0]);
			float filtervalue_y = filter_y.computeValue(event.values[1]);
			float filtervalue_z = filter_z.computeValue(event.values[2]);
			
			filtervalues[0] = filtervalue_x;
			filtervalues[1] = filtervalue_y;
			filtervalues[2] = filtervalue_z;
			{
				// The x and z detectors advance their state, but their results are not used. Each
				// value is cut to two decimals first; for example, 9.876 becomes 9.87.
				step_detection_x.isDetect((int)(filtervalue_x*100)/100f);
				int isstep_y = step_detection_y.isDetect((int)(filtervalue_y*100)/100f);
				step_detection_z.isDetect((int)(filtervalue_z*100)/100f);
				
				intent.setAction("com.healthy.pedometer.SENSOR_CHANGEED");
				// WAVE_BOTTOM is only returned for a wave that passed both the amplitude and the
				// period checks.
				if(isstep_y == WaveDetecter.WAVE_BOTTOM){
					step_count ++;
					Log.d(TAG,"step count:"+step_count);
				}	
				// A broadcast goes out when the y result changes, or when more than five events
				// have passed since the last periodic send. After a reset the counter reaches 6
				// again on the sixth following event. A periodic send with no change in status
				// carries only sensor_value, without step_status or step_count.
				if(isstep_y != last_step_status || changed_count >5){
			        if(isstep_y != last_step_status){
			           intent.putExtra("step_status", isstep_y);
			           intent.putExtra("step_count", step_count);
			           intent.putExtra("sensor_value", filtervalues);
			        }
			        if(changed_count > 5){
			        	intent.putExtra("sensor_value", filtervalues);
			        	changed_count = 0;
			        }
			        sendBroadcast(intent);
				}
				changed_count ++;
				last_step_status = isstep_y;
			}
		}	
	}
	

}
