/*
 * Starts an in-process HTTP server on the loopback address whose replies echo the request, and
 * builds URLs for it.
 */
package com.norsavel.hxyche;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A server on this machine that answers each request with "METHOD query media body".
 */
public class Loopback {
	/**
	 * Relies on nothing listening on port 1, so connecting there fails at once with a refusal.
	 */
	public static final String REFUSED = "http://127.0.0.1:1/";

	public static HttpServer echo() throws IOException {
		// Port 0 lets the system pick a free port; url() reads the real one back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String body = new String(exchange.getRequestBody().readAllBytes(), "UTF-8");
			// A missing query or "media" header prints as "null".
			byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery() + " "
					+ exchange.getRequestHeaders().getFirst("media") + " " + body).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, reply.length);
			exchange.getResponseBody().write(reply);
			exchange.close();
		});
		server.start();
		return server;
	}

	public static String url(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}
}
