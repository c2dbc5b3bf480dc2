// Stand-in for the app's version server, which is not ours and cannot be had here. It answers a
// POST to /alarm/version.php with the version given when it starts, as the body's first line.
// Run: java stubs/VersionServer.java VERSION [PORT]   (PORT defaults to 8765)
package stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class VersionServer {

	/** Starts answering on the loopback address; port 0 takes a free one. */
	public static HttpServer start(String version, int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/alarm/version.php", exchange -> {
			byte[] body = (version + "\n").getBytes(StandardCharsets.UTF_8);
			int status = exchange.getRequestMethod().equals("POST") ? 200 : 405;
			exchange.sendResponseHeaders(status, status == 200 ? body.length : -1);
			if (status == 200)
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			exchange.close();
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 1 ? Integer.parseInt(args[1]) : 8765;
		start(args[0], port);
		System.out.println("version server: http://127.0.0.1:" + port + "/alarm/version.php answers " + args[0]);
	}
}
