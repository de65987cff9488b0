/*
 * Plain JUnit tests, with no Robolectric runner, of the update protocol. answer() starts a
 * VendorServer on a free port with the given definitions, aims the app at it and runs the app's
 * update query. The tests then check UpdateInfo parsing, UpdateChecksum verification, version
 * comparison and the choice of definitions file. tearDown stops the server, clears the proxy
 * properties and restores the JVM's original SSL socket factory, kept in UpdaterJobsTest.TLS.
 */
package com.dratelor.android.updater;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Queue;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import org.junit.After;
import org.junit.Test;

import vendor.server.VendorServer;

public class UpdateRulesTest {
	VendorServer server;

	@After
	public void tearDown() {
		if (server != null)
			server.stop();
		for (String p : new String[] { "http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort" })
			System.clearProperty(p);
		// Restores the factory held before aimHere, so a later test does not trust this server's
		// certificate.
		HttpsURLConnection.setDefaultSSLSocketFactory(UpdaterJobsTest.TLS);
	}

	/** The stand-in's QueryUpdate answer for the given definitions, fetched by the app's client. */
	Queue answer(String definitions) throws Exception {
		// Port 0 picks a free port; the tips content is empty because these tests never fetch
		// tips.
		server = new VendorServer(0, definitions.getBytes("UTF-8"), new byte[0]);
		server.start();
		server.aimHere();
		// Queries as a client on version 1.0.0.1.
		return new UpdateQueryClient().queryUpdate("1.0.0.1", null, false);
	}

	static Queue lines(String... lines) {
		// Builds a mutable queue of the lines in order, which is the form parse takes.
		return new LinkedList<String>(Arrays.asList(lines));
	}

	@Test
	public void answerVerifiesAndOnlyAnOlderVersionIsRefused() throws Exception {
		UpdateInfo info = UpdateInfo.parse(answer("1.0.0.2\n"));
		assertTrue(UpdateChecksum.verifyResponse(info));
		UpdateFile f = info.getFileSpec();
		assertEquals("https://download.vendor.example/VFAND/Definitions/definitions.txt", info.getBaseUrl() + f.getPath());
		assertEquals(8, f.getSize());
		assertTrue(info.isNewerThan("1.0.0.1"));
		// same version: the MD5 check then tells whether the definitions are current
		assertTrue(info.isNewerThan("1.0.0.2"));
		assertFalse(info.isNewerThan("1.0.1.0"));
	}

	@Test
	public void changedOrMalformedAnswersAreRefused() throws Exception {
		LinkedList<String> changed = new LinkedList<String>(answer("1.0.0.2\n"));
		String text = String.join("\n", changed);
		// Index 1 holds the Version line; changing it leaves the checksum no longer matching.
		changed.set(1, "Version=1.0.0.3");
		assertFalse(UpdateChecksum.verifyResponse(UpdateInfo.parse(changed)));
		// Each pair swaps a substring of the verified answer, giving a field that cannot be read
		// as a number; the last pair removes every key separator.
		String[][] malformed = { { "Result=0", "Result=ok" }, { "Checksum=", "Sum=" }, { "|1|1", "|1" },
				{ "|8|", "|eight|" }, { "Version=1.0.0.2", "Version=1.0.x.2" }, { "=", ":" } };
		for (String[] m : malformed) {
			try {
				// Each variant must throw NumberFormatException from either parse or isNewerThan;
				// reaching fail means the bad input was accepted.
				UpdateInfo.parse(new LinkedList<String>(Arrays.asList(text.replace(m[0], m[1]).split("\n")))).isNewerThan("1.0.0.1");
				fail(m[1]);
			} catch (NumberFormatException expected) {
			}
		}
		// the query goes over TLS: a server whose certificate is not trusted gives no answer
		HttpsURLConnection.setDefaultSSLSocketFactory(UpdaterJobsTest.TLS);
		try {
			// The server from answer() is still up, but with the original factory its certificate
			// is not trusted, so the handshake throws.
			new UpdateQueryClient().queryUpdate("1.0.0.1", null, false);
			fail();
		} catch (SSLException expected) {
		}
	}

	@Test
	public void fileSpecIsTheActiveDefinitionsFileElseTheFirst() {
		// Head lines only; with no File line, getFileSpec below returns null.
		String head = "Result=0\nVersion=1.0.0.2\nChecksum=x\n";
		// The entry naming definitions.txt with a last field of 1 is chosen over the entry before
		// it.
		assertEquals("b", UpdateInfo.parse(lines((head + "File=a|x.bin|m|1|1|1\nFile=b|definitions.txt|m|2|0|1").split("\n"))).getFileSpec().getPath());
		// With that last field set to 0, the first File entry, "a", is used.
		assertEquals("a", UpdateInfo.parse(lines((head + "File=a|x.bin|m|1|1|1\nFile=b|definitions.txt|m|2|0|0").split("\n"))).getFileSpec().getPath());
		assertNull(UpdateInfo.parse(lines(head.split("\n"))).getFileSpec());
	}
}
