package com.neusoft.nhip.ibmmq.stub;

import com.ibm.mq.jms.MQConnectionFactory;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.springframework.beans.factory.config.BeanPostProcessor;
import org.springframework.stereotype.Component;

/**
 * Stands in for the IBM MQ queue manager, which can't run here: each MQConnectionFactory bean is
 * replaced by one with the same settings whose connections go to an in-memory, non-persistent
 * ActiveMQ broker named after its queue manager. One connection is held open, so the broker and
 * the messages on its queues stay while the application runs.
 */
@Component
public class QueueManagerStandIn implements BeanPostProcessor {

	@Override
	public Object postProcessAfterInitialization(Object bean, String beanName) {
		if (!(bean instanceof MQConnectionFactory)) {
			return bean;
		}
		ActiveMQConnectionFactory broker = new ActiveMQConnectionFactory(
				"vm://" + ((MQConnectionFactory) bean).getQueueManager() + "?broker.persistent=false&broker.useJmx=false");
		try {
			broker.createConnection();
		} catch (JMSException ex) {
			throw new IllegalStateException(ex);
		}
		MQConnectionFactory standIn = new MQConnectionFactory() {
			@Override
			public Connection createConnection() throws JMSException {
				return broker.createConnection();
			}
		};
		((MQConnectionFactory) bean).forEach((name, value) -> {
			if (value != null) {
				standIn.put(name, value);
			}
		});
		return standIn;
	}
}
