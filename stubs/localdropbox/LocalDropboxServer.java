// Stand-in: a local Dropbox server for tests and manual runs (see the class comment).
package localdropbox;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the Dropbox servers: a local HTTPS server on port 443 of "localhost" (the SDK fixes
 * https and 443), for tests and manual runs. It serves only the upload the app makes,
 * PUT /1/files_put/sandbox/&lt;path&gt;: a request without an OAuth token in its Authorization
 * header gets 401; otherwise the body is written to &lt;root&gt;/&lt;path&gt; and the answer is
 * the file's metadata JSON. Any token is taken (sign-in is not rebuilt). The TLS key comes from
 * stubs/localhost.p12 (password "changeit", relative to the working folder) or from the file named
 * by the system property "netmemo.dropbox.keystore". Needs the right to bind port 443.
 */
public class LocalDropboxServer {
	static final String KEYSTORE_PROPERTY = "netmemo.dropbox.keystore";
	static final String DEFAULT_KEYSTORE = "stubs/localhost.p12";
	static final char[] KEYSTORE_PASSWORD = "changeit".toCharArray();
	static final String UPLOAD_PREFIX = "/1/files_put/sandbox/";

	private static final Pattern OAUTH_TOKEN = Pattern.compile("oauth_token=\"[^\"]+\"");

	private final File root;
	private final HttpsServer server;

	private LocalDropboxServer(File root) throws IOException, GeneralSecurityException {
		this.root = root.getCanonicalFile();
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 443), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		server.createContext(UPLOAD_PREFIX, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				try {
					upload(exchange);
				} finally {
					exchange.close();
				}
			}
		});
	}

	/**
	 * Starts a server whose "Dropbox" (the app folder) is the given folder.
	 */
	public static LocalDropboxServer start(File root) throws IOException, GeneralSecurityException {
		LocalDropboxServer localServer = new LocalDropboxServer(root);
		localServer.server.start();
		return localServer;
	}

	public void stop() {
		server.stop(0);
	}

	private static SSLContext sslContext() throws IOException, GeneralSecurityException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(System.getProperty(KEYSTORE_PROPERTY, DEFAULT_KEYSTORE));
		try {
			keyStore.load(in, KEYSTORE_PASSWORD);
		} finally {
			in.close();
		}
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keyStore, KEYSTORE_PASSWORD);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keyManagers.getKeyManagers(), null, null);
		return context;
	}

	private void upload(HttpExchange exchange) throws IOException {
		if (!"PUT".equals(exchange.getRequestMethod())) {
			answer(exchange, 405, error("Method not allowed"));
			return;
		}
		String authorization = exchange.getRequestHeaders().getFirst("Authorization");
		// Only the presence of an oauth_token is checked here; Dropbox also verifies the token and
		// the request's signature.
		if (authorization == null || !OAUTH_TOKEN.matcher(authorization).find()) {
			answer(exchange, 401, error("Unauthorized"));
			return;
		}
		// getPath() is already decoded, so "%20" arrives as a space.
		String path = exchange.getRequestURI().getPath().substring(UPLOAD_PREFIX.length());
		File target = new File(root, path).getCanonicalFile();
		if (!target.getPath().startsWith(root.getPath() + File.separator)) {
			answer(exchange, 403, error("Path outside the app folder"));
			return;
		}
		target.getParentFile().mkdirs();
		// Query parameters such as overwrite are ignored, so every upload replaces the file;
		// Dropbox with overwrite=false would keep both.
		Files.copy(exchange.getRequestBody(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		answer(exchange, 200, metadata(target));
	}

	/**
	 * The metadata of an uploaded file as the SDK's DropboxAPI.Entry reads it.
	 */
	private String metadata(File file) {
		String path = file.getPath().substring(root.getPath().length()).replace(File.separatorChar, '/');
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		// Unlike Dropbox, rev is the modification time in hex, so two uploads in one millisecond
		// share a rev.
		return "{\"size\": \"" + file.length() + " bytes\", \"bytes\": " + file.length()
				+ ", \"path\": \"" + json(path) + "\", \"is_dir\": false"
				+ ", \"rev\": \"" + Long.toHexString(file.lastModified()) + "\""
				+ ", \"modified\": \"" + format.format(new Date(file.lastModified())) + "\""
				+ ", \"root\": \"app_folder\"}";
	}

	/**
	 * The SDK reads the body of every answer as JSON, errors included.
	 */
	private static String error(String message) {
		return "{\"error\": \"" + message + "\"}";
	}

	private static String json(String text) {
		StringBuilder escaped = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				escaped.append('\\').append(c);
			} else if (c < 0x20) {
				escaped.append(String.format("\\u%04x", (int) c));
			} else {
				escaped.append(c);
			}
		}
		return escaped.toString();
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	/**
	 * Runs the server by hand until the process is stopped; the argument is the root folder.
	 */
	public static void main(String[] args) throws Exception {
		File root = new File(args[0]);
		start(root);
		System.out.println("Local Dropbox server on https://localhost:443, root " + root.getCanonicalPath());
	}
}
