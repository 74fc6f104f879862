/*
 * Callback that takes a request URL and parameter list and returns a response string.
 */
package com.renvovia.tsunami;

public interface HttpServerListener {
	public String callback(String url, String paramlist);
}
