/*
 * Runs one application context with the Listeners bean imported and sends messages through the
 * autowired JmsTemplate. Each listener adds its own prefix and the body to the shared received
 * queue, so a test can tell which method got which message. Tests read entries in arrival order.
 */
package com.neusoft.nhip.ibmmq.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.core.JmsTemplate;

/**
 * Listeners made by @JmsIbmListener, and Spring's own @JmsListener beside them, against the
 * queue-manager stand-in.
 */
@SpringBootTest
@Import(JmsIbmListenerTest.Listeners.class)
class JmsIbmListenerTest {

	/**
	 * Static so that the listener methods and ReplicaTest, through its static imports, all write
	 * to and read from the same queue.
	 */
	static final BlockingQueue<String> received = new LinkedBlockingQueue<>();

	@Autowired
	JmsTemplate jmsTemplate;

	/** Imported, not scanned, so that no other test's application gets these listeners. */
	static class Listeners {
		final AtomicInteger attempts = new AtomicInteger();

		/**
		 * The two repeated annotations give this one method two listeners, one for each queue.
		 */
		@JmsIbmListener(destination = "ORDERS.A")
		@JmsIbmListener(destination = "ORDERS.B")
		void orders(String body) {
			received.add("orders:" + body);
		}

		@JmsIbmListener(destination = "RETRY")
		void retry(String body) {
			received.add("retry:" + body);
			// Only the call that finds the count at zero throws. The test expects the failed
			// message to be delivered again, so it reads exactly two retry:r entries.
			if (attempts.getAndIncrement() == 0) {
				throw new IllegalStateException("first delivery fails");
			}
		}

		/**
		 * Naming a subscription makes this listener consume from the topic NEWS rather than from a
		 * queue.
		 */
		@JmsIbmListener(destination = "NEWS", subscription = "news")
		void news(String body) {
			received.add("news:" + body);
		}

		@JmsListener(destination = "PLAIN")
		void plain(String body) {
			received.add("plain:" + body);
		}
	}

	/** Publishes to a topic until its listener, which may still be subscribing, gets one. */
	static String publish(JmsTemplate template, String topic, String body) throws InterruptedException {
		template.setPubSubDomain(true);
		String got = null;
		// Up to 50 sends, each followed by a wait of up to 200 ms, so about 10 seconds at most;
		// null comes back if nothing arrives. The repeat is there because a message published
		// before the listener has subscribed does not reach it.
		for (int i = 0; i < 50 && got == null; i++) {
			template.convertAndSend(topic, body);
			got = received.poll(200, TimeUnit.MILLISECONDS);
		}
		// The template bean is shared, so it is switched back to point-to-point for later sends to
		// queues.
		template.setPubSubDomain(false);
		return got;
	}

	String next() throws InterruptedException {
		// Returns null after ten seconds with nothing, so a lost message fails the assertEquals
		// instead of hanging the test.
		return received.poll(10, TimeUnit.SECONDS);
	}

	@Test
	void repeatedListenerGetsBothQueues() throws Exception {
		jmsTemplate.convertAndSend("ORDERS.A", "a");
		assertEquals("orders:a", next());
		jmsTemplate.convertAndSend("ORDERS.B", "b");
		assertEquals("orders:b", next());
	}

	@Test
	void listenerThatThrowsGetsTheMessageAgain() throws Exception {
		jmsTemplate.convertAndSend("RETRY", "r");
		assertEquals("retry:r", next());
		assertEquals("retry:r", next());
	}

	@Test
	void subscriptionListensOnTopic() throws Exception {
		assertEquals("news:n", publish(jmsTemplate, "NEWS", "n"));
	}

	@Test
	void springListenerStillWorks() throws Exception {
		jmsTemplate.convertAndSend("PLAIN", "p");
		assertEquals("plain:p", next());
	}
}
