/*
 * Stand-in for the vendor's update and tips server (outside service, not served by any registry),
 * written from the app's callers: UpdateQueryClient, UpdateChecksum, UpdaterService and
 * TipOfDaySource. One small proxy on 127.0.0.1 only. The app keeps its URLs (hosts
 * update.vendor.example and download.vendor.example); Java's http(s).proxyHost=127.0.0.1 and
 * http(s).proxyPort=<port> send its requests here. An https request's CONNECT tunnel reaches a TLS
 * server whose self-signed certificate, made by the JDK's keytool, names both hosts; the app's JVM
 * trusts it through javax.net.ssl.trustStore (or aimHere). Requests are answered by path whatever
 * the host:
 *   GET /enterprise/service.axd?Action=QueryUpdate&...  the answer for the definitions file given
 *   GET /VFAND/Definitions/definitions.txt              that definitions file
 *   GET /VFAND/SyncTipofDay-5/TipOfDay_<lang>.xml       the tips XML given, for every language
 * Start it with: java -cp target/classes vendor.server.VendorServer <port> <definitions> <tips.xml>
 */
package vendor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class VendorServer {
	public static final String BASE_URL = "https://download.vendor.example/";
	public static final String DEFINITIONS_PATH = "VFAND/Definitions/definitions.txt";
	static final String QUERY_PATH = "/enterprise/service.axd";
	static final String TIPS_PATH = "/VFAND/SyncTipofDay-5/TipOfDay_";
	static final String PASSWORD = "vendor";
	private static final InetAddress LOOPBACK = InetAddress.getLoopbackAddress();
	private static File keyStore;

	private final ServerSocket proxy;
	private final HttpServer server;
	private final HttpsServer secure;
	private final byte[] definitions;
	private final byte[] tips;

	/**
	 * A proxy on 127.0.0.1:port (0 takes any free port) for the given definitions file (first line
	 * its dotted version) and tips XML (<tips><tip url="...">text</tip></tips>).
	 */
	public VendorServer(int port, byte[] definitions, byte[] tips) throws IOException, GeneralSecurityException {
		this.definitions = definitions;
		this.tips = tips;
		server = HttpServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		server.createContext("/", this::handle);
		final KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(keys(), PASSWORD.toCharArray());
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keys.getKeyManagers(), null, null);
		secure = HttpsServer.create(new InetSocketAddress(LOOPBACK, 0), 0);
		secure.setHttpsConfigurator(new HttpsConfigurator(tls));
		secure.createContext("/", this::handle);
		proxy = new ServerSocket(port, 50, LOOPBACK);
	}

	public void start() {
		server.start();
		secure.start();
		daemon(this::accept);
	}

	public void stop() {
		try {
			proxy.close();
		} catch (IOException e) {
		}
		server.stop(0);
		secure.stop(0);
	}

	public int getPort() {
		return proxy.getLocalPort();
	}

	/**
	 * The key store (PKCS12, password PASSWORD) of the TLS server's key and certificate, made once.
	 */
	public static synchronized File getKeyStore() throws IOException {
		if (keyStore == null) {
			final File f = File.createTempFile("vendor-server", ".p12");
			f.delete();
			f.deleteOnExit();
			try {
				final int exit = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString(),
						"-genkeypair", "-keystore", f.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD,
						"-keyalg", "RSA", "-validity", "3650", "-dname", "CN=vendor.example",
						"-ext", "SAN=dns:update.vendor.example,dns:download.vendor.example")
						.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start().waitFor();
				if (exit != 0)
					throw new IOException("keytool failed: " + exit);
			} catch (InterruptedException e) {
				throw new IOException(e);
			}
			keyStore = f;
		}
		return keyStore;
	}

	private static KeyStore keys() throws IOException, GeneralSecurityException {
		final KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(getKeyStore())) {
			ks.load(in, PASSWORD.toCharArray());
		}
		return ks;
	}

	/**
	 * Aims this JVM's URLs at the server: the http and https proxy settings, and trust in its
	 * certificate for HttpsURLConnection.
	 */
	public void aimHere() throws IOException, GeneralSecurityException {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", LOOPBACK.getHostAddress());
			System.setProperty(scheme + ".proxyPort", String.valueOf(getPort()));
		}
		final TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trust.init(keys());
		final SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(null, trust.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
	}

	private static void daemon(Runnable r) {
		final Thread t = new Thread(r);
		t.setDaemon(true);
		t.start();
	}

	private void accept() {
		try {
			while (true) {
				final Socket client = proxy.accept();
				daemon(() -> relay(client));
			}
		} catch (IOException e) {
			// closed by stop()
		}
	}

	/**
	 * Relays one proxied connection: a CONNECT tunnel to the TLS server, any other request (its
	 * head passed on as read) to the plain one.
	 */
	private void relay(Socket client) {
		try (Socket c = client) {
			final InputStream in = c.getInputStream();
			final StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				final int b = in.read();
				if (b < 0)
					return;
				head.append((char) b);
			}
			final boolean tunnel = head.toString().startsWith("CONNECT ");
			try (Socket s = new Socket(LOOPBACK, (tunnel ? secure : server).getAddress().getPort())) {
				if (tunnel)
					c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				else
					s.getOutputStream().write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
				daemon(() -> pipe(in, s));
				pipe(s.getInputStream(), c);
			}
		} catch (IOException e) {
		}
	}

	private static void pipe(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException e) {
		}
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

	public static void main(String[] args) throws IOException, GeneralSecurityException {
		if (args.length != 3) {
			System.err.println("usage: java -cp target/classes vendor.server.VendorServer <port> <definitions> <tips.xml>");
			System.exit(2);
		}
		final VendorServer server = new VendorServer(Integer.parseInt(args[0]),
				Files.readAllBytes(Paths.get(args[1])), Files.readAllBytes(Paths.get(args[2])));
		server.start();
		final String aim = "-D%1$s.proxyHost=127.0.0.1 -D%1$s.proxyPort=" + server.getPort() + " ";
		System.out.println("Vendor server stand-in on 127.0.0.1:" + server.getPort() + "; aim the app at it with "
				+ String.format(aim, "http") + String.format(aim, "https") + "-Djavax.net.ssl.trustStore="
				+ getKeyStore() + " -Djavax.net.ssl.trustStorePassword=" + PASSWORD);
	}
}
