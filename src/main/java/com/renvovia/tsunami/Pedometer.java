/*
 * Hosts a Cordova web page as the pedometer's interface and answers the page's requests through
 * named RPC handlers that are registered at startup. onCreate builds the web view and ad view,
 * starts the HTTP server, registers the handlers, starts the upgrade check, loads the start page,
 * creates the pedometer control and holds a screen-dim wake lock. Readings reach
 * PedometerControlCallback, which keeps the newest bean for PedometerGet and, while saving is
 * enabled, passes it to a RecordThread. That thread writes one record per 60-second period to a
 * per-day file, which RecordListGet and RecordGet read back. Dialog, toast and ad changes coming
 * from RPC calls are posted to the UI thread.
 */
package com.renvovia.tsunami;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;

import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.apache.cordova.Config;
import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewClient;

import until.NetworkTools;
import until.RunnableExt;

import upgrader.selfupgrader;

public class Pedometer extends CordovaActivity {
	private static final String TAG = "MyPhoneGap";
	static final String SERVER_UPGRADE_ADDR = "http://pedometer.example/pedometer/upgradeinfo.asp";
	static final String SERVER_ADDR = "http://pedometer.example/pedometer";
	/**
	 * Sent in the upgrade query string and also passed directly to the upgrader.
	 */
	static final String producttype = "baiduad";
	/**
	 * Directory on external storage for pedometer data; onCreate creates it if it does not exist.
	 */
	private String recordPath;
	/**
	 * Newest bean from the control callback. PedometerGetMethod clears it when it reads it, so
	 * each reading is handed to the page at most once.
	 */
	private PedometerInfoBean spib = null;
	private PedometerControl pdc = null;
	private PowerManager.WakeLock wakeLock = null;
	private SuperToast sToast = null;
	/**
	 * Switched by the Setup RPC. When false, the callback stops feeding the record thread but
	 * still updates spib.
	 */
	private boolean saveRecord = true;

	/**
	 * The index is the raw mode value minus PedometerService.SERVICE_UNKNOW_MOD, so this order
	 * must follow the service's mode constants. The last entry is also used for SERVICE_PASS_MOD.
	 * The same strings are the commands that PedometerControlMethod accepts.
	 */
	private String[] modnames = new String[] { "PedometerUnknowMod",
			"PedometerRunMod", "PedometerWalkMod", "PedometerFastRunMod",
			"PedometerRopeSkippingMod", "PedometerBikeMod",
			"PedometerUpflowMod", "PedometerDeepSquatMod",
			"PedometerClimbHillMod", "PedometerPassMod" };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.setIntegerProperty("splashscreen", R.drawable.start);
		super.onCreate(savedInstanceState);

		recordPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/pedometerdata";

		// pdc is null only on the first setup of this instance, so directory creation, server
		// start, handler registration, upgrade check and wake lock happen once.
		if (pdc == null) {
			File destDir = new File(recordPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}

			// initPhonegap must run before loadUrl because it creates and installs the web view
			// that loadUrl loads into. It also attaches the ad view.
			initPhonegap();
			initHttpServer();
			initRpcMethodSys();

			initUpgrade();

			super.loadUrl(Config.getStartUrl());

			/**
			 * 创建 Pedometer控制类
			 */
			pdc = new PedometerControl(this, new PedometerControlCallback());

			// The wake lock keeps the screen on (dimmed) while counting. It is taken here and
			// released in onDestroy.
			PowerManager pm = (PowerManager) this
					.getSystemService(Context.POWER_SERVICE);
			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK,
					"My Tag");
			wakeLock.acquire();
		}

		// Show toast while main page's loading.
		sToast = new SuperToast(this, "Loading....");
	}

	/**
	 * Releases what onCreate took: the wake lock, the control's receivers and the record thread.
	 */
	@Override
	public void onDestroy() {
		wakeLock.release();
		pdc.DestoryBordcastRecvicer();
		if (rcordthread != null) {
			rcordthread.interrupt();
		}
		super.onDestroy();
	}

	private selfupgrader upgrader = null;

	/**
	 * Reads this package's version and starts the self-upgrader with it. If the package cannot be
	 * found, the method returns early and no upgrader is created.
	 */
	private void initUpgrade() {
		PackageInfo pinfo = null;
		try {
			pinfo = getPackageManager().getPackageInfo(
					"com.renvovia.tsunami", 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return;
		}

		// The query string has the form mac=<wifi
		// mac>&producttype=<producttype>&version=<versionName>.
		String upgradeflag = "mac="
				+ NetworkTools.getWifimac(this)
				+ "&producttype="
				+ producttype
				+ "&version=" + pinfo.versionName;

		upgrader = new selfupgrader(this, SERVER_UPGRADE_ADDR, producttype,
				pinfo.versionCode, pinfo.versionName, upgradeflag);
		upgrader.Start();
	}

	// --add Baidu AD
	private boolean adready = false;
	/**
	 * Set by the adshow/adhide RPC commands. The ad becomes visible only when both adready and
	 * this flag are true. Whichever of onAdReady or adshow happens second makes it visible.
	 */
	private boolean adshowenable = false;
	AdView adView = null;

	/**
	 * Creates the Cordova web view with a client that shows the loading toast while a page loads
	 * and hides it when the page finishes. It then installs the view and adds the ad view.
	 */
	private void initPhonegap() {
		CordovaWebView webView = this.makeWebView();
		CordovaInterface cordovaInterface = (CordovaInterface) getContext();
		CordovaWebViewClient cordovaWebViewClient = new CordovaWebViewClient(
				cordovaInterface, webView) {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.i(TAG, "onPageStarted " + url);
				Log.i(TAG, "webview.url:" + view.getUrl());
				super.onPageStarted(view, url, favicon);
				// The toast is shown for up to 2000 ms and is hidden early by onPageFinished.
				sToast.show(2000);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i(TAG, "onPageFinished " + url);
				Log.i(TAG, "webview.url:" + view.getUrl());

				sToast.hide();
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i(TAG, "onReceivedError " + failingUrl);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};

		super.init(webView, cordovaWebViewClient, this.makeChromeClient(webView));
		addAdview();
	}

	/**
	 * The ad view starts out GONE and is added to the activity's root layout. Its listener keeps
	 * adready current, and visibility is then driven by adshow, adhide and the listener.
	 */
	private void addAdview() {
		adView = new AdView(this);
		adView.setVisibility(View.GONE);

		adView.setListener(new AdViewListener() {
			public void onAdSwitch() {
				Log.w("", "onAdSwitch");
			}

			public void onAdShow(JSONObject info) {
				Log.w("", "onAdShow " + info.toString());
			}

			// If the page has already asked for the ad to be shown, the ad is revealed as soon as
			// it is ready.
			public void onAdReady(AdView adView) {
				Log.w("", "onAdReady " + adView);
				adready = true;
				if (adshowenable) {
					adView.setVisibility(View.VISIBLE);
				}
			}

			// A failed ad is hidden and marked not ready, so a later adshow does nothing until the
			// next onAdReady.
			public void onAdFailed(String reason) {
				Log.w("", "onAdFailed " + reason);
				adView.setVisibility(View.GONE);
				adready = false;
			}

			public void onAdClick(JSONObject info) {
				Log.w("", "onAdClick " + info.toString());
			}

			public void onVideoStart() {
				Log.w("", "onVideoStart");
			}

			public void onVideoFinish() {
				Log.w("", "onVideoFinish");
			}

			@Override
			public void onVideoClickAd() {
				Log.w("", "onVideoFinish");

			}

			@Override
			public void onVideoClickClose() {
				Log.w("", "onVideoFinish");

			}

			@Override
			public void onVideoClickReplay() {
				Log.w("", "onVideoFinish");

			}

			@Override
			public void onVideoError() {
				Log.w("", "onVideoFinish");

			}

			@Override
			public void onAdClick(org.json.JSONObject info) {
			}

			@Override
			public void onAdShow(org.json.JSONObject info) {
			}

		});

		root.addView(adView);
	}

	/**
	 * Posted to the UI thread because Android views may only be changed there. The ad appears only
	 * if it has already reported ready.
	 */
	private void adshow() {
		Runnable uirun = new Runnable() {
			public void run() {
				if (adready) {
					adView.setVisibility(View.VISIBLE);
				}

			}
		};
		Log.d(TAG, "################MyDialog#################");
		runOnUiThread(uirun);
	}

	/**
	 * Hides the ad whether or not it is ready.
	 */
	private void adhide() {
		RunnableExt uirun = new RunnableExt() {
			public void run() {
				adView.setVisibility(View.GONE);
			}
		};
		Log.d(TAG, "################MyDialog#################");
		runOnUiThread(uirun);
	}

	/**
	 * http服务器，提供与phonegap客户端的交互
	 */
	private void initHttpServer() {
		try {
			// A startup failure of the server is only logged, and the activity continues without
			// it.
			HttpServer.main(null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 注册各种rpc方法
	 */
	private void initRpcMethodSys() {
		// The registered names are the method names the page calls. Only PedometerGet supplies a
		// result class; every other handler returns a string it builds itself.
		RpcMethod rpcMethod = new RpcMethod();

		rpcMethod.RegisterMethod("PedometerGet", new PedometerGetMethod(), null,
				PedometerInfoBean.class);
		rpcMethod.RegisterMethod("PedometerControl",
				new PedometerControlMethod(), null, null);

		rpcMethod.RegisterMethod("RecordListGet", new RecordListGetMethod(),
				null, null);

		rpcMethod.RegisterMethod("RecordGet", new RecordGetMethod(), null, null);

		rpcMethod.RegisterMethod("Setup", new SetupMethod(), null, null);

		rpcMethod.RegisterMethod("RecordClean", new RecordCleanMethod(), null,
				null);

		rpcMethod.RegisterMethod("DataClean", new DataCleanMethod(), null, null);

		rpcMethod.RegisterMethod("SensorTest", new SensorTestMethod(), null,
				null);

		rpcMethod.RegisterMethod("AppControl", new AppControlMethod(), null,
				null);

		rpcMethod.RegisterMethod("WaitDialog", new WaitDialogMethod(), null,
				null);

		rpcMethod.RegisterMethod("ConfirmDialog", new ConfirmDialogMethod(),
				null, null);
		rpcMethod.RegisterMethod("MachineMethod", new MachineInfoMethod(),
				null, null);
	}

	/**
	 * Pedometer控制类的回调，保存最新的计步数据并交给记录线程
	 * 
	 */
	class PedometerControlCallback implements PedometerControlListener {
		PedometerRecordManager prManager = null;
		int savecout = 0;

		/**
		 * Stores the reading for PedometerGet and, while saving is on and a record thread exists,
		 * passes it to that thread.
		 */
		@Override
		public void callback(PedometerInfoBean pib) {
			Log.d(TAG, "PedometerControlCallback");

			// The mode name must be computed while the mode still holds the raw service value. The
			// mode is then rewritten as an offset from SERVICE_UNKNOW_MOD, which is the same index
			// used into modnames.
			spib = pib;
			spib.setpedometerModName(ConvertModValueToName(spib
					.getpedometerMod()));
			spib.setpedometerMod(spib.getpedometerMod()
					- PedometerService.SERVICE_UNKNOW_MOD);

			if (saveRecord && (rcordthread != null)) {
				rcordthread.setPedometerInfoBean(spib);
			}
		}
	}

	/**
	 * Created by the first startPedometerService call and reused after that. Stopping only pauses
	 * it, and onDestroy interrupts it.
	 */
	private RecordThread rcordthread = null;

	/**
	 * 记录线程，一分钟记录一次
	 * 
	 */
	class RecordThread extends Thread {
		/**
		 * true while the service runs. When false, run() flushes the partial period and then stays
		 * idle.
		 */
		private boolean runstate = true;
		/**
		 * The first bean received is kept and reused. Later beans only raise its step count, and
		 * their other fields are not copied.
		 */
		private PedometerInfoBean tmprecords = null;
		/**
		 * Length of a record period, counted in one-second ticks of run().
		 */
		private int RecordPeriod = 60;

		/**
		 * The step count here counts calls: the first call sets it to 1, each later call adds 1,
		 * and writeRecord resets it to 0. This method and writeRecord share the instance lock, so
		 * a count change cannot happen in the middle of a write.
		 */
		public synchronized void setPedometerInfoBean(PedometerInfoBean pid) {
			if (tmprecords == null) {
				Log.d(TAG, "RecordThread start record");
				tmprecords = pid;
				tmprecords.setpedometerStepCount(1);
				tmprecords.setpedometerRecordPeriod(RecordPeriod);
			} else {
				tmprecords.setpedometerStepCount(tmprecords
						.getpedometerStepCount() + 1);
				Log.d(TAG,
						"tmprecords:" + tmprecords.getpedometerStepCount());
			}

		}

		/**
		 * Wakes once per second. While running, it writes a record every 60 ticks. Stopping or
		 * interrupting it writes any partial period first.
		 */
		public void run() {
			Log.d(TAG, "RecordThread run");

			int timecount = 0;

			while (true) {
				try {
					// An interrupt from onDestroy lands here, which ends the thread.
					sleep(1000);
				} catch (Exception e) {
					// Interrupted at destroy: write what is pending, then end.
					if (timecount > 0) {
						writeRecord();
					}
					return;
				}
				if (runstate) {
					timecount++;
					if (timecount >= RecordPeriod) {
						writeRecord();
						timecount = 0;
					}
				} else {
					// When stopped with 25 ticks counted, the 25-second partial record is written
					// once and the count is reset to 0. Later idle ticks find timecount at 0 and
					// write nothing.
					if (timecount > 0) {
						writeRecord();
					}
					timecount = 0;
				}
			}
		}

		/**
		 * Appends the pending bean to the file for the current day, named yyyy-MM-dd plus .txt,
		 * then sets the count to 0. The bean stays stored, so the next reading counts up from 0.
		 * Nothing is written before the first reading arrives.
		 */
		private synchronized void writeRecord() {
			String filenameString = "";
			PedometerRecordManager prManager = null;
			if (tmprecords != null) {
				Log.d(TAG,
						"60s to record step count:"
								+ tmprecords.getpedometerStepCount());

				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
				Date curDate = new Date(System.currentTimeMillis());
				String dateString = formatter.format(curDate);

				String filenamestr = dateString + ".txt";
				if (!filenameString.equals(filenamestr)) {
					prManager = null;
					filenameString = filenamestr;
					try {
						prManager = new PedometerRecordManager(filenameString,
								0);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				PedometerInfoBean[] pibs = { tmprecords };
				prManager.putPedometerRecords(pibs);

				tmprecords.setpedometerStepCount(0);

			}
		}

		public void setrunstate(boolean state) {
			runstate = state;
		}
	}

	/**
	 * 启动并录制Pedometer服务
	 */
	private void startPedometerService() {
		// Starts the service. The record thread is created and started once, and on later starts
		// it is only switched back to running.
		pdc.startPedometerService();
		if (rcordthread == null) {
			rcordthread = new RecordThread();
			rcordthread.start();
		}
		rcordthread.setrunstate(true);
	}

	/**
	 * 关闭Pedometer服务
	 */
	private void stopPedometerService() {
		// Stops the service and pauses recording. The thread stays alive so recording can resume.
		pdc.stopPedometerService();
		if (rcordthread != null) {
			rcordthread.setrunstate(false);
		}
	}

	private void checkRecordlist() {
	}

	/**
	 * 将mod值转换为方便js识别的名称
	 */
	private String ConvertModValueToName(int mod) {
		if (mod == PedometerService.SERVICE_PASS_MOD) {
			return modnames[modnames.length - 1];
		} else {
			return modnames[mod - PedometerService.SERVICE_UNKNOW_MOD];
		}
	}

	class PedometerGetMethod implements RpcMethodListerner {
		@Override
		public Object RpcCallback(String type, Object data) {
			Log.d(TAG, "PedometerGetMethod type:" + type);
			Log.d(TAG, "PedometerGetMethod data:" + data);
			// Returns the newest reading and clears it. A second call before the next callback
			// returns null.
			PedometerInfoBean result = spib;
			spib = null;
			return result;
		}
	}

	class PedometerControlMethod implements RpcMethodListerner {
		@Override
		public String RpcCallback(String type, Object data) {
			Log.d(TAG, "PedometerControlMethod type:" + type);
			Log.d(TAG, "PedometerControlMethod data:" + data);

			// Handles start, stop and clear commands, and mode names that match the entries in
			// modnames. Any other string is ignored, but the reply is still ok.
			String dataString = (String) data;
			if (dataString.equals("PedometerStopStatus")) {
				stopPedometerService();
			} else if (dataString.equals("PedometerStartStatus")) {
				startPedometerService();
			} else if (dataString.equals("PedometerClearStatus")) {
				pdc.clearPedometerService();
			} else if (dataString.equals("PedometerRunMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_RUN_MOD);
			} else if (dataString.equals("PedometerWalkMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_WALK_MOD);
			} else if (dataString.equals("PedometerFastRunMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_FASTRUN_MOD);
			} else if (dataString.equals("PedometerRopeSkippingMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_ROPESKIPPING_MOD);
			} else if (dataString.equals("PedometerBikeMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_BIKE_MOD);
			} else if (dataString.equals("PedometerUpflowMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_UPFLOW_MOD);
			} else if (dataString.equals("PedometerDeepSquatMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_DEEPSQUAT_MOD);
			} else if (dataString.equals("PedometerClimbHillMod")) {
				pdc.setServiceRecordMod(PedometerService.SERVICE_CLIMBHILL_MOD);
			}
			return "{\"status\":\"ok\"}";
		}

	}

	/**
	 * 记录列表 RPC接口的后台交互类
	 * 
	 */
	class RecordListGetMethod implements RpcMethodListerner {
		@Override
		public Object RpcCallback(String type, Object data) {
			Log.d(TAG, "ddddddddddRecordGetMethod type:" + type);
			Log.d(TAG, "ddddddddddRecordGetMethod data:" + data);

			try{
				// Returns the record file names as a JSON array of strings. A null or empty list,
				// or an exception, returns "[]".
				Vector<String> recordlistStrings = FileRecordManager.GetRecordNameList();
	
				if (recordlistStrings == null || recordlistStrings.isEmpty()){
					return "[]";
				}
	
				// For example, names a.txt and b.txt produce ["a.txt","b.txt"]. A comma is added
				// after every name except the last.
				String resultjson = "[";
				for (int index = 0; index < recordlistStrings.size(); index++) {
					resultjson += ("\"" + recordlistStrings.get(index) + "\"");
					if (index < recordlistStrings.size() - 1) {
						resultjson += ",";
					}
				}
				resultjson += "]";
	
				return resultjson;
			}catch (Exception e) {
				e.printStackTrace();
			}
			return "[]";
		}
	}

	/**
	 * 具体记录数据查询 RPC接口的后台交互类
	 * 
	 */
	class RecordGetMethod implements RpcMethodListerner {
		@Override
		public Object RpcCallback(String type, Object data) {
			Log.d(TAG, "RecordGetMethod type:" + type);
			Log.d(TAG, "RecordGetMethod data:" + data);

			// The argument has two forms. One is "date[,x[,count]]", where the first part contains
			// a dash. The other is "start,count[,option]", which selects list indexes. A parse
			// error returns the string "null".
			String recorddata = (String) data;

			int startindex = 0;
			int endindex = 0;
			int needcount = 0;
			String argument3 = "";
			String needdate = "";
			Vector<String> recordlistStrings = FileRecordManager.GetRecordNameList();
			try {
				
				String[] arglistStrings = recorddata.split(",");
				// With a date and no third part, one record is read. A third part that contains a
				// dash means "through the end of the list". A numeric third part is the count.
				if (arglistStrings[0].contains("-")){
					needdate = arglistStrings[0];
					if(arglistStrings.length>2){
						if(arglistStrings[2].contains("-"))
							needcount = -1;
						else
							needcount = Integer.parseInt(arglistStrings[2]);
					}else
						needcount = 1;
				}else{
					// For example, "3,2" gives startindex 3, needcount 2 and endindex 4.
					startindex = Integer.parseInt(arglistStrings[0]);
					needcount = Integer.parseInt(arglistStrings[1]);
					endindex = startindex + needcount - 1;
				}
					
				// In the index form, a third part of GetRecordsCount makes the reply list per-file
				// record counts instead of record JSON.
				if(arglistStrings.length>2)
					argument3 = arglistStrings[2];
			} catch (Exception e) {
				e.printStackTrace();
				return "null";
			}

			if (recordlistStrings != null) {
				// The date is matched against the file names with .txt appended. If no file
				// matches, the string "null" is returned.
				if (!needdate.equals("")) {
					int indexs = 0;
					for (indexs = 0; indexs < recordlistStrings.size(); indexs++) {
						if (recordlistStrings.get(indexs).equals(needdate+".txt"))
							break;
					}
					if (indexs >= recordlistStrings.size()) {
						Log.e(TAG, "no this record! needdate:" + needdate);
						return "null";
					}

					startindex = indexs;
					// Example: the date is found at index 2 in a list of 6 names and the count is
					// -1. The count becomes 4, so the range is indexes 2 through 5.
					if (needcount < 0)
						needcount = recordlistStrings.size() - indexs;
					endindex = startindex + needcount - 1;
				}
				String records = "[";

				// Walks the range from endindex down to startindex, so the results appear in
				// reverse list order.
				for (int index = endindex; index >= startindex; index--) {
					String recordfile = null;
					try {
						Log.d(TAG,"recordlistStrings.size():"+recordlistStrings.size());
						Log.d(TAG,"index:"+index);
						// An index outside the list throws here and that index is skipped. A range
						// that runs past the list therefore returns only the files that exist.
						recordfile = recordlistStrings.get(index);
						Log.d(TAG,"recordfile:"+recordfile);
					} catch (Exception e) {
						Log.i(TAG, "no record file!");
						continue;
					}

					Log.d(TAG, "[speedtest]recordfile:" + recordfile);
					PedometerRecordManager prManager = null;
					try {
						prManager = new PedometerRecordManager(recordfile, 1);
					} catch (Exception e) {
						Log.i(TAG, "no record file!");
						continue;
					}
					
					String tmp = "";
					if(argument3.equals("GetRecordsCount"))
						tmp = String.valueOf(prManager.getPedometerRecordsCount());
					else
						tmp = prManager.getPedometerRecordsForJSON();
					if(tmp.equals("")){
						Log.i(TAG,"nothing!");
					}else{
						// A comma goes before every entry except the first, and empty results are
						// left out. If no file yields data, the reply is "[]".
						if(records.length()>1)
							records += ",";
						records += tmp;
					}
				}
				records += "]";
				return records;
			} else {
				Log.d(TAG, "NO DATA!");
			}

			return "null";
		}
	}

	class RecordCleanMethod implements RpcMethodListerner {
		@Override
		public String RpcCallback(String type, Object data) {
			Log.d(TAG, "PedometerControlMethod type:" + type);
			Log.d(TAG, "PedometerControlMethod data:" + data);

			String dataString = (String) data;
			// Only the exact string CleanAll deletes anything, but the reply is ok for any input.
			if (dataString.equals("CleanAll") ) {
				FileRecordManager.cleanAllRecord();
			}
			return "{\"status\":\"ok\"}";
		}
	}
	class DataCleanMethod implements RpcMethodListerner {
		@Override
		public String RpcCallback(String type, Object data) {
			Log.d(TAG, "PedometerControlMethod type:" + type);
			Log.d(TAG, "PedometerControlMethod data:" + data);

			String dataString = (String) data;
			if (dataString.equals("CleanAll") ) {
				FileRecordManager.cleanAllData();
			}
			return "{\"status\":\"ok\"}";
		}
	}
	
	class SetupMethod implements RpcMethodListerner {
		@Override
		public Object RpcCallback(String type, Object data) {
			Log.d(TAG, "SetupMethod type:" + type);
			Log.d(TAG, "SetupMethod data:" + data);
			String result = "{\"status\":\"ok\"}";
			String dataString = (String) data;

			// Switches record saving on or off, or sets the screen orientation. Unknown strings
			// still return ok.
			if (dataString.equals("saveRecordEnable")) {
				saveRecord = true;
				Log.d(TAG, "Save Pedometer Data Enable!");
			} else if (dataString.equals("saveRecordDisable")) {
				saveRecord = false;
				Log.d(TAG, "Save Pedometer Data Disable!");
			} else if (dataString.equals("screenori:default")) {
				ScreenManager.setScreenOrientation(Pedometer.this,
						ScreenManager.SCREEN_ORIENTATION_MODE_DEFAULT);
				Log.d(TAG, "screenori:default!");
			} else if (dataString.equals("screenori:landscape")) {
				ScreenManager.setScreenOrientation(Pedometer.this,
						ScreenManager.SCREEN_ORIENTATION_MODE_LANDSCAPE);
				Log.d(TAG, "screenori:landscape!");
			} else if (dataString.equals("screenori:portrait")) {
				ScreenManager.setScreenOrientation(Pedometer.this,
						ScreenManager.SCREEN_ORIENTATION_MODE_PORTRAIT);
				Log.d(TAG, "screenori:portrait!");
			}
			return result;
		}
	}

	class LongPressHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Any message hides the shared loading toast.
			sToast.hide();
		}
	};

	class MachineInfoMethod implements RpcMethodListerner {
		@Override
		public Object RpcCallback(String type, Object data) {
			Log.d(TAG, "MachineInfoMethod type:" + type);
			Log.d(TAG, "MachineInfoMethod data:" + data);
			String result = "{\"status\":\"ok\",\"result\":1}";
			String dataString = (String) data;
			// If the command is unknown, the reply stays at result 1.
			if (dataString.equals("getwifimac")) {
				String wifimac = NetworkTools.getWifimac(Pedometer.this);
				result = "{\"status\":\"ok\",\"result\":\""+wifimac +"\"}";
			} else if (dataString.equals("getnetworkstate")) {
				// The general connection test runs first, so a connected device reports type
				// "any". The wifi branch is reached only when that test fails.
				if (NetworkTools.isNetworkConnected(Pedometer.this)) {
					result = "{\"status\":\"ok\",\"result\":1,\"type\":\"any\"}";
				} else if (NetworkTools.isWifiConnected(Pedometer.this)) {
					result = "{\"status\":\"ok\",\"result\":1,\"type\":\"wifi\"}";
				} else {
					result = "{\"status\":\"ok\",\"result\":0}";
				}
			}
			return result;
		}
	}

	/**
	 * AppControl 操作RPC接口的后台交互类 主要包括，finish和toast两个操作
	 * 
	 */
	class AppControlMethod implements RpcMethodListerner {
		@Override
		public Object RpcCallback(String type, Object data) {
			Log.d(TAG, "SetupMethod type:" + type);
			Log.d(TAG, "SetupMethod data:" + data);
			String dataString = (String) data;
			// "finish" ends the whole process, not only the activity.
			if (dataString.equals("finish")) {
				Log.d(TAG, "finish!");
				System.exit(0);
			} else if (dataString.startsWith("toast")) {
				Log.d(TAG, "dataString:" + dataString);
				final String[] params = dataString.split(",");
				// Expects "toast,text,milliseconds". For example, "toast,Hi,2000" shows "Hi" for
				// 2000 ms. Text that contains a comma creates more than 3 parts and nothing is
				// shown.
				if (params.length == 3) {
					RunnableExt uirun = new RunnableExt() {
						public void run() {
							SuperToast sToasts = new SuperToast(Pedometer.this,
									params[1]);

							sToasts.show(Integer.parseInt(params[2]));
						}
					};

					Pedometer.this.runOnUiThread(uirun);
				}
			} else if (dataString.startsWith("adshow")) {
				// Records the page's wish first, so an ad that becomes ready later can still show
				// itself from onAdReady.
				adshowenable = true;
				adshow();
			} else if (dataString.startsWith("adhide")) {
				adshowenable = false;
				adhide();
			} else if (dataString.startsWith("getserveraddr")) {
				// Gives the page the server base address.
				return "{\"status\":\"ok\",\"result\":\""+SERVER_ADDR+"\"}";
			}
			return "{\"status\":\"ok\"}";
		}
	}

	class SensorTestMethod implements RpcMethodListerner {
		@Override
		public String RpcCallback(String type, Object data) {
			Log.d(TAG, "SensorTestMethod type:" + type);
			Log.d(TAG, "SensorTestMethod data:" + data);
			String dataString = (String) data;
			int result = 0;
			// "Start" begins the sensor test and returns 1. "Result" returns the control's support
			// value. Any other string returns 0.
			if (dataString.equals("Start")) {
				pdc.StartToTestSensor();
				result = 1;
			} else if (dataString.equals("Result")) {
				result = pdc.IsScreenLockSensorSupport();
			}
			return "{\"status\":\"ok\",\"result\":" + result + "}";
		}
	}

	class WaitDialogMethod implements RpcMethodListerner {
		/**
		 * Created on the UI thread the first time it is needed and reused after that.
		 */
		private WaitDialog waitdialog = null;

		@Override
		public String RpcCallback(String type, Object data) {
			Log.d(TAG, "WaitDialogMethod type:" + type);
			Log.d(TAG, "WaitDialogMethod data:" + data);
			final String dataString = (String) data;
			RunnableExt uirun = new RunnableExt() {
				public void run() {
					if (waitdialog == null) {
						waitdialog = new WaitDialog(Pedometer.this, true);
					}
					Log.d(TAG, "################MyDialog run:" + dataString
							+ "#################");
					if (dataString.equals("Show")) {
						waitdialog.show();
					} else if (dataString.equals("Close")) {
						waitdialog.hide();
					} else if (dataString.contains("UpdateTip")) {
						String[] params = dataString.split(":");
						waitdialog.setTipString(params[1]);
					}
				}
			};
			Log.d(TAG, "################MyDialog#################");
			runOnUiThread(uirun);
			// The reply is sent right away and does not wait for the UI runnable to finish.
			return "{\"status\":\"ok\",\"result\":1}";
		}

	}

	class ConfirmDialogMethod implements RpcMethodListerner {
		private ConfirmDialog confirmdialog = null;
		String dataString = "";
		/**
		 * Shared by the RPC thread and the UI runnable, so dialog resets, reads and show/hide
		 * changes do not overlap.
		 */
		Object objsync = new Object();

		@Override
		public String RpcCallback(String type, Object data) {
			synchronized (objsync) {
				Log.d(TAG, "ConfirmDialogMethod type:" + type);
				Log.d(TAG, "ConfirmDialogMethod data:" + data);
				
				dataString = (String) data;

				// Polling with "getevent" returns the button the dialog reports as pressed, or 0
				// if the dialog has never been created.
				if (dataString.equals("getevent")) {
					int buttonnum = 0;
					if (confirmdialog != null)
						buttonnum = confirmdialog.getPressedButton();
					return "{\"status\":\"ok\",\"result\":" + buttonnum + "}";
				} else {
					
					// Any command other than getevent resets the dialog before the action is
					// posted, so each new command starts from a reset dialog state.
					if (confirmdialog != null) {
						confirmdialog.reset();
					}
					ConfirmShowThread uirun = new ConfirmShowThread();
					Log.d(TAG, "################MyDialog#################");
					uirun.setActionStr(dataString);
					runOnUiThread(uirun);
					return "{\"status\":\"ok\",\"result\":1}";
				}
			}

		}

		/**
		 * UI-thread action for one confirm-dialog command. It creates the dialog the first time it
		 * is needed, with the same show, close and UpdateTip commands as the wait dialog.
		 */
		class ConfirmShowThread implements Runnable {
			String actionString = "";

			public void setActionStr(String act) {
				actionString = act;
			}

			@Override
			public void run() {
				synchronized (objsync) {
					Log.d(TAG, "################ConfirmDialogMethod run:"
							+ actionString + "#################");
					if (confirmdialog == null) {
						confirmdialog = new ConfirmDialog(Pedometer.this, true, 1);
					}
					// Hiding before showing puts a dialog that is already open through show()
					// again.
					if (actionString.equals("Show")) {

						confirmdialog.hide();
						confirmdialog.show();
					} else if (actionString.equals("Close")) {
						confirmdialog.hide();
					} else if (actionString.contains("UpdateTip")) {
						String[] params = actionString.split(":");
						confirmdialog.setTipString(params[1]);
					}
					return;
				}
			}
		}
	}

}
