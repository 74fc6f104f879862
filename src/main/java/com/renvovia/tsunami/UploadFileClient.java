/*
 * Uploads one file to destaddr as a multipart form through SocketHttpRequester, with method=save
 * and the given title as fields. Any exception thrown while building or posting is only logged.
 */
package com.renvovia.tsunami;

import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class UploadFileClient{
	void uploadfilestart(String filepath,String filename,String destaddr,String title){
		Map<String, String> params = new HashMap<String, String>();
		params.put("method", "save");
		params.put("title", title);
		try{
		   File file = new File(filepath);
		   FormFile formfile = new FormFile(filename, file,"video","audio/mpeg");
		   SocketHttpRequester.post(destaddr, params, formfile);
		}catch(Exception e){
			Log.e("UploadFileClient", e.toString());
		}
	}
}
