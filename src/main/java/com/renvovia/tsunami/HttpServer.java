package com.renvovia.tsunami;

import java.io.IOException;
import java.net.URLDecoder;

import fi.iki.elonen.NanoHTTPD;

/**
 * Local HTTP server for the web page: a request for /<Method>?<data> is handed to the listener as
 * callback("<Method>", <the URL-decoded query string>), and its answer is the response body.
 */
public class HttpServer extends NanoHTTPD {
	public static final String HOST = "127.0.0.1";
	public static final int PORT = 8686;

	private static HttpServer server = null;
	private static HttpServerListener listener = null;

	private HttpServer() {
		super(HOST, PORT);
	}

	/**
	 * Starts the server once, on a daemon thread; later calls do nothing.
	 */
	public static synchronized void main(String[] args) throws IOException {
		if (server == null) {
			HttpServer started = new HttpServer();
			started.start(NanoHTTPD.SOCKET_READ_TIMEOUT, true);
			server = started;
		}
	}

	public static void setListener(HttpServerListener httpServerListener) {
		listener = httpServerListener;
	}

	@Override
	public Response serve(IHTTPSession session) {
		String query = session.getQueryParameterString();
		String data = "";
		try {
			if (query != null) {
				data = URLDecoder.decode(query, "UTF-8");
			}
		} catch (Exception e) {
			return newFixedLengthResponse(Response.Status.BAD_REQUEST, MIME_PLAINTEXT, e.toString());
		}
		String body = listener.callback(session.getUri().substring(1), data);
		return newFixedLengthResponse(Response.Status.OK, "application/json", body);
	}
}
