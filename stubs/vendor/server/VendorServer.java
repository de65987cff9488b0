/*
 * Stand-in for the vendor's update and tips server (outside service, not served by any registry),
 * written from the app's callers: UpdateQueryClient, UpdateChecksum, UpdaterService and
 * TipOfDaySource. One small HTTP server on 127.0.0.1 only. The app keeps its URLs (hosts
 * update.vendor.example and download.vendor.example); Java's http.proxyHost=127.0.0.1 and
 * http.proxyPort=<port> send its requests here, and they are answered by path whatever the host:
 *   GET /enterprise/service.axd?Action=QueryUpdate&...  the answer for the definitions file given
 *   GET /VFAND/Definitions/definitions.txt              that definitions file
 *   GET /VFAND/SyncTipofDay-5/TipOfDay_<lang>.xml       the tips XML given, for every language
 * Start it with: java -cp target/classes vendor.server.VendorServer <port> <definitions> <tips.xml>
 */
package vendor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class VendorServer {
	public static final String BASE_URL = "http://download.vendor.example/";
	public static final String DEFINITIONS_PATH = "VFAND/Definitions/definitions.txt";
	static final String QUERY_PATH = "/enterprise/service.axd";
	static final String TIPS_PATH = "/VFAND/SyncTipofDay-5/TipOfDay_";

	private final HttpServer server;
	private final byte[] definitions;
	private final byte[] tips;

	/**
	 * A server on 127.0.0.1:port (0 takes any free port) for the given definitions file (first line
	 * its dotted version) and tips XML (<tips><tip url="...">text</tip></tips>).
	 */
	public VendorServer(int port, byte[] definitions, byte[] tips) throws IOException {
		this.definitions = definitions;
		this.tips = tips;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		// a proxied request line holds an absolute URI: only its path and query count
		final URI uri = exchange.getRequestURI();
		final byte[] body = respond(uri.getPath(), uri.getRawQuery());
		if (body == null) {
			exchange.sendResponseHeaders(404, -1);
		} else {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		}
		exchange.close();
	}

	/**
	 * The body served for path and query, null for 404 Not Found.
	 */
	protected byte[] respond(String path, String query) {
		if (QUERY_PATH.equals(path) && query != null && query.contains("Action=QueryUpdate")) {
			return answer().getBytes(StandardCharsets.UTF_8);
		}
		if (("/" + DEFINITIONS_PATH).equals(path)) {
			return definitions;
		}
		if (path.startsWith(TIPS_PATH) && path.endsWith(".xml")) {
			return tips;
		}
		return null;
	}

	/**
	 * The QueryUpdate answer (the format UpdateInfo.parse reads): the file's version, the base URL,
	 * one File line (path|name|md5|size|mandatory|active) and the checksum, the MD5 of the MD5 of
	 * those fields run together in lower case, as UpdateChecksum.verifyResponse checks it.
	 */
	private String answer() {
		final String result = "0";
		final String version = new String(definitions, StandardCharsets.UTF_8).split("\n", 2)[0].trim();
		final String file = DEFINITIONS_PATH + "|definitions.txt|" + hex(md5(definitions)) + "|" + definitions.length + "|1|1";
		final String key = (result + version + BASE_URL + 1 + file.replace("|", "")).toLowerCase(Locale.US);
		final String checksum = hex(md5(md5(key.getBytes(StandardCharsets.UTF_8))));
		return "Result=" + result + "\nVersion=" + version + "\nBaseUrl=" + BASE_URL + "\nFile=" + file
				+ "\nChecksum=" + checksum + "\n";
	}

	private static byte[] md5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] data) {
		return String.format("%032x", new BigInteger(1, data));
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 3) {
			System.err.println("usage: java -cp target/classes vendor.server.VendorServer <port> <definitions> <tips.xml>");
			System.exit(2);
		}
		final VendorServer server = new VendorServer(Integer.parseInt(args[0]),
				Files.readAllBytes(Paths.get(args[1])), Files.readAllBytes(Paths.get(args[2])));
		server.start();
		System.out.println("Vendor server stand-in on 127.0.0.1:" + server.getPort()
				+ "; aim the app at it with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort());
	}
}
