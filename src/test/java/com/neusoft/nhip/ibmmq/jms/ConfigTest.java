/*
 * Boots the whole application three times with different command-line settings and checks the
 * primaryConnectionFactory bean it builds. A connection name list gives client transport, and an
 * empty channel gives bindings transport. A connection name that can't be parsed makes start-up
 * fail.
 */
package com.neusoft.nhip.ibmmq.jms;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;
import com.neusoft.nhip.ibmmq.Application;

import org.junit.jupiter.api.Test;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * The primary connection as the application builds it from its settings.
 */
class ConfigTest {

	@Test
	void clientModeOverTheWholeConnectionNameList() throws Exception {
		// The two-entry list must come back unchanged, and with no replica settings given no
		// replicaConnectionFactory bean may exist.
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class)
				.run("--ibm.mq.connName=localhost(1414),localhost(1415)")) {
			MQConnectionFactory cf = context.getBean("primaryConnectionFactory", MQConnectionFactory.class);
			assertEquals(WMQConstants.WMQ_CM_CLIENT, cf.getTransportType());
			assertEquals("QM1", cf.getQueueManager());
			assertEquals("DEV.APP.SVRCONN", cf.getChannel());
			assertEquals("localhost(1414),localhost(1415)", cf.getConnectionNameList());
			assertFalse(context.containsBean("replicaConnectionFactory"));
		}
	}

	@Test
	void bindingsModeWithoutChannel() {
		try (ConfigurableApplicationContext context = new SpringApplicationBuilder(Application.class)
				.run("--ibm.mq.channel=")) {
			assertEquals(WMQConstants.WMQ_CM_BINDINGS,
					context.getBean("primaryConnectionFactory", MQConnectionFactory.class).getTransportType());
		}
	}

	@Test
	void badConnectionNameStopsStartUp() {
		Exception ex = assertThrows(Exception.class,
				() -> new SpringApplicationBuilder(Application.class).run("--ibm.mq.connName=localhost(abc)"));
		// The exception start-up throws may wrap the real failure, so the cause chain is walked
		// down to the IllegalStateException. If none is in the chain, the walk reaches a null
		// cause and the test fails with a NullPointerException rather than a clear assertion.
		while (!(ex instanceof IllegalStateException)) {
			ex = (Exception) ex.getCause();
		}
		assertEquals("Unable to create MQConnectionFactory", ex.getMessage());
	}
}
