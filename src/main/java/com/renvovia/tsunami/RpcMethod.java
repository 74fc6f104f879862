/*
 * Dispatches HTTP server requests to callbacks registered by method name. The constructor installs
 * HttpServerDataCB as the HttpServer listener, RegisterMethod stores each callback under its name,
 * and each request's type selects the entry. Data is parsed into the registered parameter class,
 * or passed as the raw string when none is set.
 */
package com.renvovia.tsunami;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

public class RpcMethod{
	Map<String,RpcListenerInfo> rpcmethodMap = new HashMap<String,RpcListenerInfo>(); 
    private static final String TAG = "RpcMethod";
	public RpcMethod(){
		HttpServer.setListener(new HttpServerDataCB());
	}
	public void RegisterMethod(String methodname,RpcMethodListerner cb,Class recviceDataClass,Class returnDataClass){
		rpcmethodMap.put(methodname, new RpcListenerInfo(cb,recviceDataClass,returnDataClass));
	}
	
	class HttpServerDataCB implements HttpServerListener{
		@Override
		public String callback(String type, String data) {
			String resultString;
			RpcListenerInfo rli;
			// The body returns on its first matching pass. An empty map, or a type with no entry
			// or no callback, ends in the not-found reply.
			for(int i=0;i < rpcmethodMap.size();i ++){
				rli = rpcmethodMap.get(type);
				if(rli == null || rli.srmlListerner == null)
					continue;
				Log.d(TAG,"data:"+data);
				GsonBuilder gsonbuilder = new GsonBuilder();
				// Parsing fills only @Expose fields, while the reply below uses a plain Gson that
				// serialises every field; without a result class, the callback must return a
				// String.
				gsonbuilder.excludeFieldsWithoutExposeAnnotation();
				Gson gson = gsonbuilder.create();
				Object dataobject;
				if(rli.sparamclass != null){
					dataobject = gson.fromJson(data, rli.sparamclass);
				}else
					dataobject = data;
				Object resultObject = rli.srmlListerner.RpcCallback(type, dataobject);
				if(rli.sresulclass != null){
					resultString = new Gson().toJson(resultObject);
				}else
					resultString = (String)resultObject;
				Log.d(TAG,"resultString:"+resultString);
				return resultString;
			}
			return "{\"status\":\"not find method\"}";
		}
		
	}
}
