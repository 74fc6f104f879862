/*
 * Holds an RPC callback with its request and reply classes; a null class means raw strings pass
 * through.
 */
package com.renvovia.tsunami;

public class RpcListenerInfo {
	public RpcMethodListerner srmlListerner = null;
	public Class<?> sparamclass = null;
	public Class<?> sresulclass = null;
	public RpcListenerInfo(RpcMethodListerner rml,Class paramcla,Class resulclass){
		srmlListerner = rml;
		sparamclass = paramcla;
		sresulclass = resulclass;
	}
}
