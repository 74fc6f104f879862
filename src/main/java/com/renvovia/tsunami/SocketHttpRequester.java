/*
 * Builds a multipart/form-data POST by hand and writes it over a raw socket. The request is the
 * headers, then a head block with every form field and the file part's own headers, then the file
 * streamed in 4096-byte chunks, then the closing boundary. Content-Length is computed before
 * sending, from the encoded head, the file's length and the tail. Only the first status line of
 * the reply is read.
 */
package com.renvovia.tsunami;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URL;
import java.util.Map;

/**
 * Sends a multipart/form-data POST over a plain socket: the form fields, then the file's bytes.
 */
public class SocketHttpRequester {

	/**
	 * Returns whether the server answered 200.
	 */
	public static boolean post(String path, Map<String, String> params, FormFile file) throws Exception {
		// The millisecond time makes the boundary differ between calls; the same string opens
		// every part, and with a trailing -- it ends the body.
		String boundary = "---------------------------" + System.currentTimeMillis();
		StringBuilder fields = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			fields.append("--").append(boundary).append("\r\n")
					.append("Content-Disposition: form-data; name=\"").append(entry.getKey()).append("\"\r\n\r\n")
					.append(entry.getValue()).append("\r\n");
		}
		fields.append("--").append(boundary).append("\r\n")
				.append("Content-Disposition: form-data; name=\"").append(file.parameterName)
				.append("\"; filename=\"").append(file.filename).append("\"\r\n")
				.append("Content-Type: ").append(file.contentType).append("\r\n\r\n");
		byte[] head = fields.toString().getBytes("UTF-8");
		byte[] end = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		URL url = new URL(path);
		int port = url.getPort() == -1 ? 80 : url.getPort();
		try (InputStream in = new FileInputStream(file.file); Socket socket = new Socket(url.getHost(), port)) {
			OutputStream out = socket.getOutputStream();
			// An empty getFile, meaning the URL has no path or query, becomes "/" because the
			// request line needs a target.
			String request = "POST " + (url.getFile().isEmpty() ? "/" : url.getFile()) + " HTTP/1.1\r\n"
					+ "Host: " + url.getHost() + ":" + port + "\r\n"
					+ "Content-Type: multipart/form-data; boundary=" + boundary + "\r\n"
					+ "Content-Length: " + (head.length + file.file.length() + end.length) + "\r\n"
					+ "Connection: close\r\n\r\n";
			out.write(request.getBytes("UTF-8"));
			out.write(head);
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			out.write(end);
			out.flush();
			String status = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
			// Success means the status line contains " 200", as in "HTTP/1.1 200 OK"; a reply with
			// no line at all gives false.
			return status != null && status.contains(" 200");
		}
	}
}
