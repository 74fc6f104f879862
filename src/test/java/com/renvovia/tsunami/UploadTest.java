/*
 * Runs UploadFileClient.uploadfilestart against a loopback HTTP server that records the
 * Content-Type header and raw body of each POST to /upload. The first test takes the boundary from
 * that header, rebuilds the expected multipart text and checks the two form fields and the file
 * bytes. The second checks that a missing file and an unreachable port raise nothing, send nothing
 * and leave two log entries. Robolectric captures android.util.Log output so that ShadowLog can
 * count those entries.
 */
package com.renvovia.tsunami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {
	private com.sun.net.httpserver.HttpServer receiver;
	/**
	 * AtomicReference hands values from the server's handler thread to the test thread; body stays
	 * null if no request reached the handler.
	 */
	private final AtomicReference<String> contentType = new AtomicReference<>();
	private final AtomicReference<byte[]> body = new AtomicReference<>();

	@Before
	public void startReceiver() throws Exception {
		// Port 0 lets the system pick a free port, which url() reads back.
		receiver = com.sun.net.httpserver.HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		receiver.createContext("/upload", exchange -> {
			contentType.set(exchange.getRequestHeaders().getFirst("Content-Type"));
			body.set(exchange.getRequestBody().readAllBytes());
			// A length of -1 sends the 200 with no response body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
		});
		receiver.start();
	}

	@After
	public void stopReceiver() {
		receiver.stop(0);
	}

	private String url() {
		return "http://127.0.0.1:" + receiver.getAddress().getPort() + "/upload";
	}

	@Test
	public void postsFieldsAndTheExactFileBytes() throws Exception {
		byte[] bytes = new byte[5000];
		for (int i = 0; i < bytes.length; i++) {
			// The cast wraps, so the file also holds non-ASCII byte values; for example, i = 20
			// gives 140, which is stored as -116.
			bytes[i] = (byte) (i * 7);
		}
		File file = File.createTempFile("clip", ".mp3");
		Files.write(file.toPath(), bytes);

		new UploadFileClient().uploadfilestart(file.getPath(), "clip.mp3", url(), "Morning run");

		String boundary = contentType.get().replaceFirst("^multipart/form-data; boundary=", "");
		// ISO-8859-1 maps each byte to exactly one char, so the binary file bytes can be compared
		// as text.
		String sent = new String(body.get(), StandardCharsets.ISO_8859_1);
		assertTrue(sent, sent.contains("name=\"method\"\r\n\r\nsave\r\n--" + boundary));
		assertTrue(sent, sent.contains("name=\"title\"\r\n\r\nMorning run\r\n--" + boundary));
		String filePart = "Content-Disposition: form-data; name=\"video\"; filename=\"clip.mp3\"\r\n"
				+ "Content-Type: audio/mpeg\r\n\r\n" + new String(bytes, StandardCharsets.ISO_8859_1)
				+ "\r\n--" + boundary + "--\r\n";
		// The file part must come last and be followed by the closing boundary.
		assertTrue(sent.endsWith(filePart));
	}

	@Test
	public void failuresAreOnlyLogged() throws Exception {
		new UploadFileClient().uploadfilestart("/no/such/file", "clip.mp3", url(), "t");
		// Nothing is expected to listen on port 1 of the loopback, so the connection fails.
		new UploadFileClient().uploadfilestart(File.createTempFile("clip", ".mp3").getPath(), "clip.mp3",
				"http://127.0.0.1:1/upload", "t");
		assertNull(body.get());
		assertEquals(2, ShadowLog.getLogsForTag("UploadFileClient").size());
	}
}
