/*
 * Stand-in for the ESB service server, which is not to be had: an HTTP server on 127.0.0.1 that
 * answers each POST to /{apiName} with what its {@link Handler} returns for the request headers and
 * body; the body is read and answered in the charset named in the request's Content-Type.
 */
package cn.com.drabevia.afa.tci.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class EsbServer implements AutoCloseable {

	public interface Handler {
		String handle(String apiName, Map<String, String> headers, String body) throws Exception;
	}

	private final HttpServer server;

	/**
	 * @param port 0 picks a free port
	 */
	public EsbServer(int port, final Handler handler) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> serve(exchange, handler));
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	private static void serve(HttpExchange exchange, Handler handler) throws IOException {
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		String charset = "UTF-8";
		if (contentType != null && contentType.toLowerCase().contains("charset=")) {
			charset = contentType.substring(contentType.toLowerCase().indexOf("charset=") + 8).trim();
		}
		Map<String, String> headers = new HashMap<String, String>();
		for (Map.Entry<String, java.util.List<String>> e : exchange.getRequestHeaders().entrySet()) {
			headers.put(e.getKey(), e.getValue().isEmpty() ? "" : e.getValue().get(0));
		}
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try (InputStream in = exchange.getRequestBody()) {
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
		}
		int status = 200;
		String answer;
		try {
			answer = handler.handle(exchange.getRequestURI().getPath().substring(1), headers, new String(body.toByteArray(), charset));
		} catch (Exception e) {
			status = 500;
			answer = String.valueOf(e.getMessage());
		}
		byte[] out = answer.getBytes(charset);
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	public void close() {
		server.stop(0);
	}
}
