/*
 * Stores PedometerInfoBean objects as one JSON line each in the data file of its FileRecordManager
 * base. It reads them back as beans, as a single JSON array string, or as a count. Writing
 * serializes every field with a plain Gson. Reading uses a Gson limited to @Expose fields, and all
 * of the bean's fields carry that annotation.
 */
package com.renvovia.tsunami;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.Vector;

public class PedometerRecordManager extends FileRecordManager {

	public PedometerRecordManager(String recordfilename, int mode)
			throws IOException {
		super(recordfilename, mode);	
	}
	
	public PedometerInfoBean [] getPedometerRecords() {
	
        PedometerInfoBean [] pib = null;
		
	    Vector<String> records = null;
	    try {
	        records = super.GetAllRecords();
		} catch (IOException e) {
		    e.printStackTrace();
		    // A read failure returns null rather than an empty array, so callers must check for
		    // it.
		    return pib;
		}	
		
	    GsonBuilder builder = new GsonBuilder();
	    
	    builder.excludeFieldsWithoutExposeAnnotation();
	    
	    Gson gson = builder.create();
		
	    pib = new PedometerInfoBean[records.size()];
	    for (int i = 0; i < records.size(); i++) {

	        pib[i] = gson.fromJson(records.get(i), 
	    	        PedometerInfoBean.class); 
	    }
	    return pib;
	}
	
    public String getPedometerRecordsForJSON() {
    	
    	StringBuffer jsonstr = new StringBuffer();
    	
    	Log.i("PedometerRecord", "[speedtest]getPedometerRecordsForJSON 1");
    	
	    Vector<String> records = null;
	    try {
	        records = super.GetAllRecords();
		} catch (IOException e) {
		    e.printStackTrace();
		    return null;
		}	
	    
	    Log.i("PedometerRecord", "[speedtest]getPedometerRecordsForJSON 2");
	    
	    // records are stored one JSON object per line; join them into a JSON array
	    if ((records != null) && (!records.isEmpty())) {
	    	Log.i("PedometerRecord", "[speedtest]getPedometerRecordsForJSON 2" 
	    	        + "  records.size():" + records.size());
	    	// Lines {"s":1} and {"s":2} give [{"s":1},{"s":2}]. No records give an empty string
	    	// rather than [], and a read failure gives null.
	    	jsonstr.append("[");
	        for (int i = 0; i < records.size(); i++) {
                jsonstr.append(records.get(i));
                if (i < (records.size() - 1)) 
                    jsonstr.append(",");
	        }
	        jsonstr.append("]");
	    }
 
	    String result = jsonstr.toString();
	    Log.i("PedometerRecord", "[speedtest]getPedometerRecordsForJSON 3");
	    return result;    	
	    
    }
    
    public int getPedometerRecordsCount() {
	    Vector<String> records = null;
	    try {
	        records = super.GetAllRecords();
		} catch (IOException e) {
		    e.printStackTrace();
		    // -1 separates a read failure from an empty file, which gives 0.
		    return -1;
		}	
	    
	    if ((records != null) && (!records.isEmpty())) {
	    	return records.size();
	    } else {
	    	return 0;
	    }
    }
	
	public void putPedometerRecords(PedometerInfoBean [] pibs) {
	    Gson g = new Gson();
	  
	    String [] resultString = new String [pibs.length];
	    
	    for(int i =0 ; i < pibs.length; i++) {
	        resultString[i] = g.toJson(pibs[i]);
	    }
	
	    // Records are appended, so earlier ones stay in the file.
	    super.PutRecords(resultString);

	}

}
