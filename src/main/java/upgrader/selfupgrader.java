/*
 * Checks a server for a newer build of this app, downloads it, and installs it on a later run.
 * Start clears flags left by an interrupted install and then starts a worker thread. That thread
 * waits for the network, fetches and parses the JSON config, and then takes one of two paths. If
 * an APK was already downloaded and marked ready, it shows a dialog and launches the installer
 * after 3 seconds. Otherwise it downloads the newer APK to external storage and sets the ready
 * flag. The Upgrade_Ready, Upgrade_Version and Upgrading_Flag keys in SharedPreferences carry
 * state from one run to the next.
 */
package upgrader;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import until.JsonJavaConverter;
import until.NetworkTools;
import until.tools;

public class selfupgrader 
{
	final static String TAG = "selfupgrader";
	final static int TIMEOUT = 30 * 1000;
	final static String UPDATE_FILE_NAME = "crazysportmanupgrade.apk";
	final static String dbname = "com.tsunami.sport.crazesportman";
	/**
	 * Resolved once, when the class loads, from the external storage directory; every download,
	 * check and delete uses this same path.
	 */
	final static String UPDATE_FILE_CACHEFILE = Environment.getExternalStorageDirectory() + "/" + UPDATE_FILE_NAME;
	/**
	 * Static, so each new instance overwrites the address used by all instances.
	 */
	static String SERVER_UPGRADE_ADDR = "";

	Context m_ctx = null;
	String m_producttype = "null";
	String m_curversionname = "";
	int m_curversioncode = 0;
	int m_newestversioncode = 0;
	String m_flag = "";
	ProgressDialog m_pDialog = null;
	JsonJavaConverter jjc = new JsonJavaConverter();
	
	
	public selfupgrader
	(
		Context ctx, 
		String serveraddr, 
		String producttype,
		int curversioncode, 
		String curversionname, 
		String flagstr 
	) 
	{
		m_producttype = producttype;
		SERVER_UPGRADE_ADDR = serveraddr;
		// flagstr must not be null. A flag such as "x=1" turns "addr" into "addr?x=1".
		if(!flagstr.equals("")) SERVER_UPGRADE_ADDR += ("?" + flagstr);
		m_curversioncode = curversioncode;
		m_curversionname = curversionname;
		m_flag = flagstr;
		m_ctx = ctx;
		// The dialog is created here and shown later by showtip; the context must be an Activity,
		// because showtip casts it.
		m_pDialog = new ProgressDialog(m_ctx);
	}
	
	Runnable startthread = new Runnable()
	{
		public void run() 
		{
	        Log.d(TAG, "start check network.....");
	        // Polls once a second with no limit, so the thread stays here for as long as the
	        // network is down.
	        while(!NetworkTools.isNetworkConnected(m_ctx))
	        {
	        	Log.d(TAG, "network disconnect.....");
				try{Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
	        }
	        
	        Log.d(TAG, "network ok.....");
			try
			{
				Log.d(TAG, "start checkHasUpgrade.....");
				// Must run before readyForUpgrade, which compares the stored version with the
				// m_newestversioncode set here. If the config fetch fails, a new instance keeps 0
				// there, so any stored ready version passes that test.
				String downloadurl = checkHasUpgrade(SERVER_UPGRADE_ADDR);
				
				Log.d(TAG, "start readyForUpgrade.....");
				if(readyForUpgrade())
				{
					Log.d(TAG, "start update.....");
					showtip();
					
					Runnable runner = new Runnable() 
					{
						 @Override 
						 public void run() 
						 {
					    	 m_pDialog.dismiss();
					    	 update();
						 }
					};
					// The delayed task runs on the executor's thread. shutdown still lets the
					// already scheduled task run once and then ends the executor.
					ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(); 
					//delay closing the tip dialog and starting the install
					executor.schedule(runner, 3000, TimeUnit.MILLISECONDS);
					executor.shutdown();
					Log.d(TAG, "update finish!");
					return;
				}
				else if (downloadurl != null)
				{
					// The APK downloaded here is not installed in this run; the ready flag set
					// below lets readyForUpgrade pick it up on a later Start.
					Log.d(TAG, "start startDownload downloadurl:" + downloadurl);
					if(startDownload(downloadurl))
					{
						Log.d(TAG, "start setUpgradeReadyFlag.....");
						setUpgradeReadyFlag();
					}
					else
					{
						Log.d(TAG, "startDownload failed!");
					}
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
			Log.d(TAG, "finsh start upgrade!");
		}
    };
	
	/**
	 * Returns at once; all network work happens on the new thread.
	 */
	public void Start( ) 
	{
		try 
		{
			Log.d(TAG, "selfupgrader start.....");
			//如果升级中断，清理升级状态
			checkUpgradingFlagAndClear();			
			//启动线程检测并升级
			new Thread(startthread).start();
			Log.d(TAG, "selfupgrader end.....");
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void showtip()
	{
		Runnable uirun = new Runnable()
		{
			public void run()
			{
				
				m_pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				m_pDialog.setMessage("有更新，即将开始更新，请稍后....");
		        m_pDialog.setIndeterminate(false);
		        m_pDialog.setCancelable(false);
		        Log.d(TAG, "show tip dialog!");
		        m_pDialog.show();	
			}
		};	
		((Activity) m_ctx).runOnUiThread(uirun);
	}
	
	/**
	 * Returns the download URL only when the result contains "success", the parsed version is
	 * above the current code and the product type matches; every other case, including a parse
	 * exception or a null result, returns null.
	 */
	public String checkHasUpgrade(String serveraddr)
	{
		StringBuffer jsonstringbuffer = downloadConfig(serveraddr);
		if(jsonstringbuffer == null)
		{
			Log.e(TAG, "downloadConfig failed!");
			return null;
		}
		else
		{
			m_newestversioncode = 0;
			String result = null;
			
			try 
			{
				jjc.setObjectClass(upgradeInfoBean.class);
				upgradeInfoBean uib = (upgradeInfoBean)jjc.convert(jsonstringbuffer.toString());
				
				result = uib.getresult();
			
				if(result.contains("failed")) 
				{
					Log.e(TAG, "get upgrade config failed! result:" + result);
					return null;
				}
				else if(result.contains("success")) 
				{
					// Dots are stripped before parsing, so "1.2.3" becomes 123, which is then
					// compared with the integer version code.
					m_newestversioncode = Integer.parseInt(uib.getnewestverison().replace(".", ""));
				
					if((m_newestversioncode > m_curversioncode) && 
					   (uib.getproducttype().equals(m_producttype)))  //是否有新包
					{
						return uib.getdownloadurl();
					}
					else
					{
						Log.d(TAG, "no need to upgrade!"  +
								   " newest version:" + m_newestversioncode +
								   " m_curversioncode:" + m_curversioncode +
								   " uib.getproducttype():" + uib.getproducttype() +
								   " m_producttype:" + m_producttype);
					}					
				}
			}
			catch (Exception e) 
			{
				e.printStackTrace();
				Log.e(TAG, "get upgrade config failed! json:" + jsonstringbuffer.toString());
				return null;
			}
			Log.d(TAG, "get upgrade config success! result:" + result);
		}
		return null;
	}
	
	public boolean startDownload(String downloadurl)
	{
		try 
		{
			Log.i(TAG, "begin to download update file");
			downloadUpdateFile(downloadurl, UPDATE_FILE_CACHEFILE);
			return true;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * commit writes synchronously, so the reset is stored before the caller goes on.
	 */
	private void clearUpgradeFlag()
	{
		SharedPreferences sp = m_ctx.getSharedPreferences(dbname, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
    	editor.putString("Upgrade_Ready", "unknow"); 
    	editor.putInt("Upgrade_Version", 0);  
    	editor.putInt("Upgrading_Flag", 0); 
    	editor.commit();
    	Log.d(TAG, "clearUpgradeFlag!");
	}
	
	/**
	 * Records which version the cached APK belongs to. readyForUpgrade accepts it only while the
	 * server's newest version is not above this value.
	 */
	private void setUpgradeReadyFlag()
	{
		SharedPreferences sp = m_ctx.getSharedPreferences(dbname, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
    	editor.putString("Upgrade_Ready", "ready"); 
    	editor.putInt("Upgrade_Version", m_newestversioncode); 
    	editor.commit();
	}
	
	/**
	 * Saves the running version code just before the installer is launched, so the next Start can
	 * tell whether the version changed.
	 */
	private void setUpgradingFlag()
	{
		SharedPreferences sp = m_ctx.getSharedPreferences(dbname, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
    	editor.putInt("Upgrading_Flag", m_curversioncode); 
    	editor.commit();
    	Log.d(TAG, "Upgrading_Flag flag :" + m_curversioncode);
	}
	
	private void checkUpgradingFlagAndClear()
	{
		SharedPreferences sp = m_ctx.getSharedPreferences(dbname, Context.MODE_PRIVATE);
        int lastVersion =  sp.getInt("Upgrading_Flag", 0);  
        Log.d(TAG, "checkUpgradingFlagAndClear start.....");
        Log.d(TAG, "Upgrading_Flag lastVersion :" + lastVersion +" m_curversioncode:"+m_curversioncode);
        
    	// Example: flag 5 and current 6 means the install happened, so the flags and the cached
    	// file are cleared; flag 5 and current 5 keeps them. A flag or current code of 0 also
    	// keeps them.
    	if((lastVersion != 0) && 
    	   (lastVersion != m_curversioncode ) &&
    	   (0 != m_curversioncode))
    	{	
    		Log.d(TAG, "start Clear.....");
    		//清除所有升级标识
    		clearUpgradeFlag();
    		//删除掉旧的缓存文件
    		tools.deleteFile(UPDATE_FILE_CACHEFILE);
    	}
	}
	
	private boolean readyForUpgrade()
	{		
		SharedPreferences sp = m_ctx.getSharedPreferences(dbname, Context.MODE_PRIVATE); 
		String flag =  sp.getString("Upgrade_Ready", "unready");
		int upgradeversion =  sp.getInt("Upgrade_Version", 0);
		Log.d(TAG, "readyForUpgrade flag :" + flag);
		Log.d(TAG, "readyForUpgrade upgradeversion :" + upgradeversion);
		// Example: stored 123 and newest 124 gives false, so the worker thread downloads version
		// 124 instead of installing the older file.
		if((m_newestversioncode <= upgradeversion) && flag.equals("ready"))
		{
			if(!tools.isFileExist(UPDATE_FILE_CACHEFILE))
			{
				Log.e(TAG, "readyForUpgrade file :" + UPDATE_FILE_CACHEFILE + " not exist!");
				clearUpgradeFlag();
				return false;
			}
			PackageInfo pi = tools.getAPKPackageInfo(m_ctx, UPDATE_FILE_CACHEFILE);
			// Rejects an archive that cannot be parsed, has no version code, or has the same
			// version as the running app.
			if(	   pi == null || 
				   pi.versionCode == 0 ||
				   pi.versionCode == m_curversioncode )
			{
				Log.e(TAG, "readyForUpgrade file error :" + UPDATE_FILE_CACHEFILE + " or  versionCode some!");
				clearUpgradeFlag();
				return false;
			}
			else if (!hasSameSigner(UPDATE_FILE_CACHEFILE))
			{
				Log.e(TAG, "readyForUpgrade file :" + UPDATE_FILE_CACHEFILE + " package or signature mismatch!");
				clearUpgradeFlag();
				tools.deleteFile(UPDATE_FILE_CACHEFILE);
				return false;
			}
			else
			{
				return true;
			}
		}
		return false;
	}
	
	private boolean hasSameSigner(String apkpath)
	{
		try
		{
			PackageManager pm = m_ctx.getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkpath, PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(m_ctx.getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0 ||
				installed == null || installed.signatures == null)
				return false;
			if (!m_ctx.getPackageName().equals(archive.packageName))
				return false;
			// The signatures are compared as sets, so their order does not matter, but both sides
			// must contain exactly the same signatures.
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
	}
	
	private StringBuffer downloadConfig(String url)
	{
		//动态下载配置文件,
		Log.d(TAG, "downloadConfig url:" + url );
		// Set to null on any failure, which is how checkHasUpgrade tells a failed fetch apart.
		StringBuffer jsonstringbuffer = new StringBuffer();
		HttpURLConnection conn = null;
		try 
		{
			URL myURL = new URL(url);
			conn = (HttpURLConnection) myURL.openConnection();
			InputStream input = conn.getInputStream();
			BufferedReader in = new BufferedReader(new InputStreamReader(input));
			while (true) 
			{ 
				String line = in.readLine();  
				if (line == null)  
				{  
					break;  
				} 
		    	// Lines are joined without separators, which still parses as valid JSON.
		    	jsonstringbuffer.append(line);
		    }   
			in.close();
		    Log.i(TAG, "save downloadConfigFile success");  
		    Log.i(TAG, "configfile:" + jsonstringbuffer); 
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			jsonstringbuffer = null;
		}
		finally
		{
			if (conn != null)
				conn.disconnect();
		}
		return jsonstringbuffer;
	}

	/**
	 * 下载升级包到指定文件
	 * @param down_url
	 * @param file
	 * @throws Exception
	 */
	public void downloadUpdateFile(String down_url, String file) throws Exception 
	{
		Log.i(TAG, "down_url:" + down_url);
		Log.i(TAG, "savepath:" + file);
		int downloadCount = 0;

		URL url = new URL(down_url);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(TIMEOUT);
		httpURLConnection.setReadTimeout(TIMEOUT);
		
		// Only a 404 is checked here; for other error codes getInputStream throws below.
		if (httpURLConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) 
			throw new Exception("fail!");

		int length = httpURLConnection.getContentLength();
		InputStream inputStream = httpURLConnection.getInputStream();
		// append is false, so each download overwrites any earlier cached file.
		OutputStream outputStream = new FileOutputStream(file, false);

		byte buffer[] = new byte[1024];

		int readsize = 0;
		try
		{
			while ((readsize = inputStream.read(buffer)) != -1) 
			{
				outputStream.write(buffer, 0, readsize);
				downloadCount += readsize;
			}
		}
		finally
		{
			inputStream.close();
			outputStream.close();
		}
		Log.i(TAG, "downloadCount:" + downloadCount);

		if (httpURLConnection != null) 
			httpURLConnection.disconnect();

		// Counts the bytes read and compares them with Content-Length; if the server sends no
		// length (-1), this check fails and the method throws.
		if (downloadCount == length) 
		{
			Log.i(TAG, "download updatefile success");
		}
		else
			throw new Exception("fail!");
	}

	/**
	 * 升级程序
	 */
	public void update() 
	{
		// Checked again here because the file could change between readyForUpgrade and the delayed
		// call.
		if (!hasSameSigner(UPDATE_FILE_CACHEFILE))
		{
			Log.e(TAG, "update file :" + UPDATE_FILE_CACHEFILE + " package or signature mismatch!");
			clearUpgradeFlag();
			tools.deleteFile(UPDATE_FILE_CACHEFILE);
			return;
		}
		setUpgradingFlag();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Builds the same path as UPDATE_FILE_CACHEFILE and hands it to the system package
		// installer.
		intent.setDataAndType( Uri.fromFile(new File(Environment.getExternalStorageDirectory(), UPDATE_FILE_NAME)), "application/vnd.android.package-archive");
		m_ctx.startActivity(intent);
		// startActivity returns without waiting for the install, so the flags are reset as soon as
		// the installer is launched.
		clearUpgradeFlag();
		return;
	}
}
