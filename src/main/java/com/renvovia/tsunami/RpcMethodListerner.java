/*
 * Implemented by RPC handlers; the returned object becomes the HTTP reply.
 */
package com.renvovia.tsunami;

public interface RpcMethodListerner {
	public Object RpcCallback(String type,Object data);
}
