/*
 * Stand-in for the app's upgrade server (the real one can't be had here). A single-file program,
 * not compiled into the app:
 *
 *   java stubs/upgrade-server/UpgradeServer.java APK VERSION [PORT [PRODUCTTYPE]]
 *
 * It answers /pedometer/upgradeinfo.asp with the upgrade info that upgradeInfoBean reads, offering
 * VERSION (say 1.0.1) for PRODUCTTYPE (default baiduad), and serves APK at /pedometer/upgrade.apk.
 * PORT defaults to 80, where the app looks for pedometer.example.
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class UpgradeServer {
	public static void main(String[] args) throws IOException {
		String apk = args[0];
		String version = args[1];
		int port = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		String producttype = args.length > 3 ? args[3] : "baiduad";

		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/pedometer/upgradeinfo.asp", exchange -> {
			System.out.println("upgrade info asked: " + exchange.getRequestURI());
			String host = exchange.getRequestHeaders().getFirst("Host");
			String info = "{\"m_result\":\"success\",\"m_newestverison\":\"" + version + "\",\"m_producttype\":\""
					+ producttype + "\",\"m_downloadurl\":\"http://" + host + "/pedometer/upgrade.apk\"}";
			send(exchange, info.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/pedometer/upgrade.apk", exchange -> {
			System.out.println("APK asked");
			send(exchange, Files.readAllBytes(Paths.get(apk)));
		});
		server.start();
		System.out.println("upgrade server on port " + port + ", offering " + version + " for " + producttype);
	}

	private static void send(HttpExchange exchange, byte[] body) throws IOException {
		exchange.sendResponseHeaders(200, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
