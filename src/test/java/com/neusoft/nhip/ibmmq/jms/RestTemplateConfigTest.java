/*
 * Starts a JDK HttpServer on a free loopback port that answers every path with the body ok, after
 * a one-second delay on /slow. It then boots the application with rest.read.timeout=300 and calls
 * the server through the RestTemplate bean. The fast path returns the body, while the slow one
 * outlasts the 300 ms read timeout and surfaces as ResourceAccessException.
 */
package com.neusoft.nhip.ibmmq.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.neusoft.nhip.ibmmq.Application;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.web.client.ResourceAccessException;
import org.springframework.web.client.RestTemplate;

/**
 * The RestTemplate against a local HTTP server, with a read timeout of 300 ms.
 */
class RestTemplateConfigTest {

	@Test
	void getsBodyAndTimesOut() throws Exception {
		// Port 0 lets the system choose a free port; the real port is read back from getAddress
		// when the URL is built.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().equals("/slow")) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
			// The declared length of 2 matches the two bytes of ok, and closing the exchange
			// completes the response.
			exchange.sendResponseHeaders(200, 2);
			exchange.getResponseBody().write("ok".getBytes());
			exchange.close();
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class)
				.run("--rest.read.timeout=300")) {
			RestTemplate rest = context.getBean(RestTemplate.class);
			assertEquals("ok", rest.getForObject(url + "/fast", String.class));
			assertThrows(ResourceAccessException.class, () -> rest.getForObject(url + "/slow", String.class));
		} finally {
			// Stopping in finally frees the port even when start-up or an assertion fails.
			server.stop(0);
		}
	}
}
