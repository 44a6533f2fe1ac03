/*
 * Starts the application with the three replica settings, so that a second queue manager, QM2,
 * runs beside the primary. It sends through the bean qualified as replicaJmsTemplate. Both
 * listeners on SHARED record into JmsIbmListenerTest's received queue. A message sent on the
 * replica must reach only the replica listener, which shows that the two connections keep separate
 * queues.
 */
package com.neusoft.nhip.ibmmq.jms;

import static com.neusoft.nhip.ibmmq.jms.JmsIbmListenerTest.publish;
import static com.neusoft.nhip.ibmmq.jms.JmsIbmListenerTest.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.core.JmsTemplate;

/**
 * The replica MQ, turned on by its three settings, as a queue manager of its own.
 */
@SpringBootTest(properties = { "ibm.mq.replica.queueManager=QM2", "ibm.mq.replica.channel=DEV.APP.SVRCONN",
		"ibm.mq.replica.connName=localhost(1415)" })
@Import(ReplicaTest.Listeners.class)
class ReplicaTest {

	@Autowired
	@Qualifier("replicaJmsTemplate")
	JmsTemplate replicaJmsTemplate;

	/** Imported, not scanned, so that no other test's application gets these listeners. */
	static class Listeners {
		@JmsListener(containerFactory = Config.REPLICA_JMS_LISTENER_CONTAINER_FACTORY, destination = "SHARED")
		void replica(String body) {
			received.add("replica:" + body);
		}

		@JmsListener(containerFactory = Config.PRIMARY_JMS_LISTENER_CONTAINER_FACTORY, destination = "SHARED")
		void primary(String body) {
			received.add("primary:" + body);
		}

		/**
		 * The _PSD factory makes this a topic listener, so NEWS here is a topic on the replica
		 * connection.
		 */
		@JmsListener(containerFactory = Config.REPLICA_JMS_LISTENER_CONTAINER_FACTORY_PSD, destination = "NEWS")
		void news(String body) {
			received.add("replica-news:" + body);
		}
	}

	@Test
	void replicaQueuesAndTopics() throws Exception {
		replicaJmsTemplate.convertAndSend("SHARED", "s");
		assertEquals("replica:s", received.poll(10, TimeUnit.SECONDS));
		// One more second with nothing arriving shows that the primary listener on the same queue
		// name never got the message.
		assertNull(received.poll(1, TimeUnit.SECONDS));
		assertEquals("replica-news:n", publish(replicaJmsTemplate, "NEWS", "n"));
	}
}
