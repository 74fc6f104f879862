/*
 * Keeps text records in a pedometerdata folder on external storage. Each instance owns one data
 * file of appended lines, and a shared list file names every data file created. The constructor
 * checks or creates the data file, reloads the shared name list from disk into a static cache,
 * then adds this file's name to both if it is new. Callers append with PutRecords and read every
 * line back with GetAllRecords, while the static helpers reload the list or delete files across
 * all instances.
 */
package com.renvovia.tsunami;

import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Vector;

import until.tools;

public class FileRecordManager {
	
	private static String TAG = "FileRecordManager";
	
	private static String recordpathString = Environment.getExternalStorageDirectory().getAbsolutePath() + "/pedometerdata";
	
	private static String recordListFileNameString = recordpathString + "/recordlist.txt";
	
	/**
	 * Static cache of the list file, shared by all instances and replaced on each
	 * GetRecordNameList call.
	 */
	private static Vector<String> recordNameListStrings = null;
	
	public String recordFileNameString = "";
	
	/**
	 * 0 lets a missing data file be created; any other value requires the file to exist already.
	 */
	private int recordmode = 0;
	
	public FileRecordManager(String recordfilename, int mode) throws IOException {
		recordFileNameString = recordpathString + "/" + recordfilename;
		Log.i(TAG, "recordFileNameString:" + recordFileNameString);
	    recordmode = mode;
	    // The cache is loaded before checkAndAddRecordname so its duplicate check sees the names
	    // already on disk.
	    this.checkAndCreateDataFile(recordmode);
	    GetRecordNameList();
	    this.checkAndAddRecordname(recordfilename);
	}
	
	public void checkAndCreateDataFile(int mode) {
		File ff = new File(recordFileNameString);
		
		// When the file is missing and mode is not 0, a NullPointerException reaches the caller
		// and aborts the constructor.
		if(!ff.exists()) {
			// only mode 0 may create a missing data file
			if(mode != 0){
				throw new NullPointerException("没有文件异常");
			} else {
				try {
					ff.getParentFile().mkdirs();
					ff.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static void cleanAllData() {
		tools.deleteFile(recordpathString);
	}
	
	public static void cleanAllRecord() {
		GetRecordNameList();
		// GetRecordNameList leaves an empty cache when the list file is missing, so this loop then
		// deletes nothing.
		for (int i = 0; i < recordNameListStrings.size(); i++) {
			File ff = new File(recordpathString + "/" + recordNameListStrings.get(i));
			if(ff.exists()) {
				ff.delete();
			}
		}
		File ff = new File(recordListFileNameString);
		if(ff.exists()) {
			ff.delete();
		} 
		
	}

	public boolean checkRecordName(String recordnameString) {
		
		if (recordNameListStrings != null) {

			for (int i = 0; i < recordNameListStrings.size(); i++) {
				if (recordNameListStrings.get(i).equals(recordnameString)) {
					Log.d(TAG, 
							"checkRecordName find record:" + recordnameString + "!");
					return true;
				}		
			}
	
			Log.d(TAG, 
					"checkRecordName no record:" + recordnameString + "!");
			return false;
		} else {
			Log.d(TAG, 
					"no record list file");
			return false;
		}
		
	}
	
	public boolean checkAndAddRecordname(String recordnameString) {
		File ff = new File(recordpathString);
		if (!ff.exists()) {
			ff.mkdirs();
		}
		File listff = new File(recordListFileNameString);
		if (!listff.exists()) {
			try {
				listff.createNewFile();
				
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		if (this.checkRecordName(recordnameString) == false) {
			// Append mode keeps earlier names, and the cache gains the name only after the write
			// succeeds, so it stays in step with the file.
			try (FileWriter fwFileWriter = new FileWriter(recordListFileNameString, true)) {
				Log.d(TAG, 
						"add " + recordnameString + " to " + recordListFileNameString);
				fwFileWriter.write(recordnameString + "\n");
				
			    recordNameListStrings.add(recordnameString);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public static Vector<String> GetRecordNameList() {
		// The cache is reset before the existence check, so a missing list file gives a null
		// return but an empty, non-null cache.
		recordNameListStrings = new Vector<String>();
		
		File listff = new File(recordListFileNameString);
		if(!listff.exists()) {
			return null;
		} else {
			FileReader fr = null;
			BufferedReader br = null;
			try {
				fr = new FileReader(recordListFileNameString);
				br = new BufferedReader(fr);
				while (true) {
					String tempstring = br.readLine();
					if (tempstring != null) {
						recordNameListStrings.add(tempstring);
					} else
						break;
				}		
			    br.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return recordNameListStrings;
		}
	    
	}
	
	public Vector<String> GetAllRecords() throws IOException {

		// Throws if the data file is missing; otherwise each line comes back as one string, in
		// file order.
		FileReader fr = new FileReader(recordFileNameString);
		BufferedReader br = new BufferedReader(fr);
		
		Vector<String> arrs = new Vector<String>();
		
		while (true) {
			String tempstring = br.readLine();
			if (tempstring != null) {
				arrs.add(tempstring);
			} else
				break;
		}		
		br.close();
		fr.close();
		return arrs;
	}
	
	public void PutRecords(String [] records) {
		
		String recordsString = "";
		
		// Each record becomes one line: records a and b are appended to the end of the file as two
		// lines, a then b.
		for (String record : records) {
			recordsString += (record + "\n");
		}
		Log.i(TAG, "recordFileNameString:" + recordFileNameString + " recordsString:" + recordsString);
		try (FileWriter fwFileWriter = new FileWriter(recordFileNameString, true)) {
			fwFileWriter.write(recordsString);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
}
