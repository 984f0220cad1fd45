/*
 * Serves in-memory text bodies over HTTP on a loopback port the system picks, so tests can point
 * fetching code at fixed responses. Bodies and optional content types are keyed by request path
 * alone, so a query string never changes the match. put returns the absolute URL to request.
 */
package c.t.t;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * An HTTP server on 127.0.0.1 that answers each path it was given with its body, else 404.
 */
public final class LocalServer implements AutoCloseable {

	private final HttpServer server;
	private final Map<String, String> bodies = new HashMap<>();
	private final Map<String, String> types = new HashMap<>();

	public LocalServer() throws IOException {
		// Port 0 asks the OS for a free port; url() reads the real one back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = bodies.get(exchange.getRequestURI().getPath());
			if (body == null) {
				// A length of -1 tells HttpServer that no body follows.
				exchange.sendResponseHeaders(404, -1);
			} else {
				byte[] bytes = body.getBytes("UTF-8");
				if (types.containsKey(exchange.getRequestURI().getPath())) {
					exchange.getResponseHeaders().add("Content-Type", types.get(exchange.getRequestURI().getPath()));
				}
				// The declared length is the UTF-8 byte count, not the character count, so it
				// matches exactly what is written.
				exchange.sendResponseHeaders(200, bytes.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(bytes);
				}
			}
			exchange.close();
		});
		server.start();
	}

	public String put(String path, String body) {
		bodies.put(path, body);
		return url(path);
	}

	public String put(String path, String contentType, String body) {
		types.put(path, contentType);
		return put(path, body);
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
