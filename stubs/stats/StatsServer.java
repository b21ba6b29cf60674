/*
 * The reply goes out before the form is recorded, so a poster can finish before it is stored.
 * Waiters on forms wake through notifyAll.
 */
package stats;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the stats server that CommonTool.openAppEvent posts to: it listens on
 * 127.0.0.1:7777, takes form posts to /ad/getidfa and records the decoded fields of each.
 * Run alone: java stubs/stats/StatsServer.java
 */
public class StatsServer implements HttpHandler {
	public final List<Map<String, String>> forms = new ArrayList<Map<String, String>>();
	private HttpServer server;

	public static void main(String[] args) throws IOException {
		new StatsServer().start();
	}

	public void start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7777), 0);
		server.createContext("/ad/getidfa", this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange exchange) throws IOException {
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			String[] kv = pair.split("=", 2);
			form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
					kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		exchange.sendResponseHeaders(200, -1);
		exchange.close();
		System.out.println("stats: " + exchange.getRequestMethod() + " " + form);
		synchronized (forms) {
			forms.add(form);
			forms.notifyAll();
		}
	}
}
