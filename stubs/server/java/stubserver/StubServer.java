// The stand-in replacement of the app's backend, part 1: HTTP on 127.0.0.1:80 and HTTPS on
// 127.0.0.1:443 (self-signed certificate made at start by the JDK's keytool into target/), request
// parsing (query string, url-encoded form, multipart) and replies. The work is done in Backend.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class StubServer {

	/** Bytes served as a file (download). */
	record Blob(String name, byte[] data) {
	}

	private static boolean started;
	private static boolean serving;
	private static Backend backend;

	public static void main(String[] args) throws Exception {
		ensureStarted();
		if (serving) {
			System.out.println("[stubserver] listening on 127.0.0.1:80 (http) and 127.0.0.1:443 (https)");
			Thread.currentThread().join();
		}
	}

	/** Starts the server once; if the ports are already bound by another running copy, that copy serves. */
	public static synchronized void ensureStarted() {
		if (started) {
			return;
		}
		started = true;
		// Started from a daemon thread, so the server's threads are daemons and never keep a JVM alive.
		Thread t = new Thread(StubServer::start, "stubserver-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * The last SMS code sent to this phone, or null: there is no SMS gateway, so tests read it here. It
	 * is kept in a system property, so it is seen from any class loader (e.g. another Robolectric sandbox).
	 */
	public static String smsCode(String phone) {
		return System.getProperty("stubserver.sms." + phone);
	}

	private static void start() {
		HttpServer http = null;
		try {
			String ip = System.getProperty("stubserver.ip", "127.0.0.1");
			http = HttpServer.create(new InetSocketAddress(ip, 80), 50);
			HttpsServer https = HttpsServer.create(new InetSocketAddress(ip, 443), 50);
			https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
			backend = new Backend(Paths.get(System.getProperty("stubserver.seed", "stubs/server/seed.json")));
			for (HttpServer s : new HttpServer[] { http, https }) {
				s.createContext("/", StubServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread th = new Thread(r, "stubserver");
					th.setDaemon(true);
					return th;
				}));
				s.start();
			}
			serving = true;
		} catch (BindException e) {
			if (http != null) {
				http.stop(0);
			}
			System.out.println("[stubserver] ports 80/443 in use: another copy is serving");
		} catch (Exception e) {
			throw new IllegalStateException("stub server failed to start", e);
		}
	}

	private static SSLContext sslContext() throws Exception {
		File ks = new File(System.getProperty("stubserver.keystore", "target/stubserver.p12"));
		char[] pw = "stubserver".toCharArray();
		if (!ks.exists()) {
			ks.getAbsoluteFile().getParentFile().mkdirs();
			Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
					"-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
					"-dname", "CN=localhost", "-ext", "SAN=" + hostNames(), "-storetype", "PKCS12", "-keystore", ks.getPath(),
					"-storepass", "stubserver", "-keypass", "stubserver")
					.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			if (p.waitFor() != 0) {
				throw new IOException("keytool failed");
			}
		}
		KeyStore k = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(ks)) {
			k.load(in, pw);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(k, pw);
		SSLContext c = SSLContext.getInstance("TLS");
		c.init(kmf.getKeyManagers(), null, null);
		return c;
	}

	/** Every host name of the hosts file, as the certificate's subject alternative names. */
	private static String hostNames() throws IOException {
		StringBuilder sb = new StringBuilder("ip:127.0.0.1");
		for (String line : Files.readAllLines(Paths.get(System.getProperty("jdk.net.hosts.file", "stubs/hosts")))) {
			String[] f = line.trim().split("\\s+");
			for (int i = 1; i < f.length && !f[0].startsWith("#"); i++) {
				sb.append(",dns:").append(f[i]);
			}
		}
		return sb.toString();
	}

	/** Routes by the last path segment, on every host and context path. */
	private static void handle(HttpExchange ex) throws IOException {
		int status = 200;
		String type = "application/json; charset=UTF-8";
		byte[] out;
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> p = new HashMap<>();
			form(p, ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
			byte[] file = null;
			if (ctype.startsWith("multipart/form-data")) {
				file = multipart(body, ctype, p);
			} else {
				form(p, new String(body, UTF_8));
			}
			Object r = backend.handle(path.substring(path.lastIndexOf('/') + 1), p, file);
			if (r instanceof JsonObject) {
				out = r.toString().getBytes(UTF_8);
			} else if (r instanceof Blob b) {
				out = b.data();
				String guess = URLConnection.guessContentTypeFromName(b.name());
				type = guess != null ? guess : "application/octet-stream";
			} else if (r instanceof String s) {
				out = s.getBytes(UTF_8);
				type = "text/plain; charset=UTF-8";
			} else {
				status = 404;
				out = "Not Found".getBytes(UTF_8);
				type = "text/plain; charset=UTF-8";
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes(UTF_8);
			type = "text/plain; charset=UTF-8";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	/** Adds url-encoded fields; of repeated fields the first value wins. */
	private static void form(Map<String, String> p, String s) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8);
			p.putIfAbsent(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("(?<![A-Za-z])name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** Adds the text parts to p (the file name as "filename") and returns the file part's bytes. */
	private static byte[] multipart(byte[] body, String ctype, Map<String, String> p) {
		String boundary = "--" + ctype.replaceAll("(?s).*boundary=\"?([^\";]+)\"?.*", "$1");
		byte[] file = null;
		for (String part : new String(body, ISO_8859_1).split(Pattern.quote(boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = NAME.matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) {
				continue;
			}
			String head = part.substring(0, h);
			String data = part.substring(h + 4);
			if (data.endsWith("\r\n")) {
				data = data.substring(0, data.length() - 2);
			}
			Matcher f = FILENAME.matcher(head);
			if (f.find()) {
				file = data.getBytes(ISO_8859_1);
				p.putIfAbsent("filename", new String(f.group(1).getBytes(ISO_8859_1), UTF_8));
			} else {
				p.putIfAbsent(n.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
			}
		}
		return file;
	}
}
