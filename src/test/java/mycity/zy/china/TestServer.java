/*
 * Runs an HTTP server on loopback from construction until stop, with one handler that records
 * every request URI and answers from the bodies and cuts maps, both keyed by path. Tests fill
 * those maps through serve and cut while the server thread reads them, which is why they are
 * concurrent. A test can then use count to check how often a URI prefix was requested.
 */
package mycity.zy.china;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.robolectric.RuntimeEnvironment;

/** A content server for the tests on the port that string hostip names: fixed bodies by path, 500 for the rest. */
public final class TestServer {
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
	private final Map<String, byte[]> cuts = new ConcurrentHashMap<>();
	private final HttpServer server;

	public TestServer() throws IOException {
		String host = RuntimeEnvironment.getApplication().getString(R.string.hostip);
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(host.substring(host.indexOf(':') + 1))), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().toString());
			byte[] body = bodies.get(exchange.getRequestURI().getPath());
			exchange.getResponseHeaders().set("Content-Type", exchange.getRequestURI().getPath().endsWith(".png") ? "image/png" : "text/xml");
			byte[] head = cuts.get(exchange.getRequestURI().getPath());
			if (head != null) {
				// Length 0 means a chunked body of unknown length, so the client reads the head as
				// the start of a body and only sees the cut when the thrown exception ends the
				// exchange.
				exchange.sendResponseHeaders(200, 0);
				exchange.getResponseBody().write(head);
				exchange.getResponseBody().flush();
				throw new IOException("connection dropped");
			}
			// Length -1 sends the 500 with no body.
			exchange.sendResponseHeaders(body == null ? 500 : 200, body == null ? -1 : body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				if (body != null) {
					out.write(body);
				}
			}
		});
		server.start();
	}

	public TestServer serve(String path, byte[] body) {
		bodies.put(path, body);
		// Serving a path ends any cut on it.
		cuts.remove(path);
		return this;
	}

	/** Answers each request for the path with the head of a body only, then drops the connection, until it is served. */
	public TestServer cut(String path, byte[] head) {
		cuts.put(path, head);
		return this;
	}

	public TestServer serve(String path, String body) {
		return serve(path, body.getBytes(StandardCharsets.UTF_8));
	}

	public int count(String prefix) {
		int n = 0;
		// A synchronized list must be locked by hand while iterated, since the handler thread may
		// add to it meanwhile.
		synchronized (requests) {
			for (String r : requests) {
				if (r.startsWith(prefix)) {
					n++;
				}
			}
		}
		return n;
	}

	public void stop() {
		server.stop(0);
	}
}
