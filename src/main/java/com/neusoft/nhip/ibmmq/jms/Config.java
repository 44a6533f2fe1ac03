/*
 * Builds the IBM MQ JMS beans for a primary queue manager and, when configured, a replica queue
 * manager. Each side follows the same chain: a connection factory built from properties feeds a
 * JmsTemplate for sending and two listener container factories, one for queues and one for the
 * publish/subscribe domain. Dependent beans pick their connection factory by bean name through
 * @Qualifier, so primary and replica beans never cross. Replica beans are created only when the
 * ibm.mq.replica.queueManager property is present and not "false".
 */
package com.neusoft.nhip.ibmmq.jms;

import com.ibm.mq.jms.MQConnectionFactory;
import com.ibm.msg.client.wmq.WMQConstants;

import javax.jms.JMSException;
import javax.jms.Session;

import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.Primary;
import org.springframework.jms.config.DefaultJmsListenerContainerFactory;
import org.springframework.jms.config.JmsListenerContainerFactory;
import org.springframework.jms.core.JmsTemplate;
import org.springframework.util.StringUtils;

@Configuration
public class Config {
	/**
	 * Bean names of the listener container factories, kept as constants so that listener
	 * declarations elsewhere can refer to them by name.
	 */
	public static final String PRIMARY_JMS_LISTENER_CONTAINER_FACTORY = "primaryJmsListenerContainerFactory";
	public static final String REPLICA_JMS_LISTENER_CONTAINER_FACTORY = "replicaJmsListenerContainerFactory";
	public static final String PRIMARY_JMS_LISTENER_CONTAINER_FACTORY_PSD = "primaryJmsListenerContainerFactoryPSD";
	public static final String REPLICA_JMS_LISTENER_CONTAINER_FACTORY_PSD = "replicaJmsListenerContainerFactoryPSD";
   
	
	@Primary
	@Bean(name = "primaryConnectionFactory")
    public MQConnectionFactory primaryConnectionFactory(
    		@Value("${ibm.mq.queueManager}") final String queueManager,
            @Value("${ibm.mq.channel}") final String channel,
            @Value("${ibm.mq.connName}") final String connName) {
        try {
            MQConnectionFactory cf = new MQConnectionFactory();
            cf.setStringProperty(WMQConstants.WMQ_QUEUE_MANAGER,
            		queueManager);
            // Client mode needs both values; for example channel "" with connName "host(1414)"
            // still falls through to bindings mode, which connects to a queue manager on the same
            // machine.
            if(!StringUtils.isEmpty(channel) && !StringUtils.isEmpty(connName)) {
            	// connName is stored as a connection name list, so it can hold more than one
            	// endpoint for the client to try.
            	cf.setStringProperty(WMQConstants.WMQ_CONNECTION_NAME_LIST, connName);
                cf.setStringProperty(WMQConstants.WMQ_CHANNEL, channel);
            	cf.setIntProperty(WMQConstants.WMQ_CONNECTION_MODE, WMQConstants.WMQ_CM_CLIENT);
            } else {
            	cf.setIntProperty(WMQConstants.WMQ_CONNECTION_MODE, WMQConstants.WMQ_CM_BINDINGS);
            }
                       
            return cf;
        } catch (JMSException | SecurityException ex) {
            throw new IllegalStateException("Unable to create MQConnectionFactory", ex);
        }
    }
	
    @Primary
	@Bean(name = "primaryJmsTemplate")
    public JmsTemplate primaryJmsTemplate(
    		@Qualifier("primaryConnectionFactory") final MQConnectionFactory connectionFactory) {
		// Sends and receives through the primary factory; @Qualifier keeps it from binding to the
		// replica factory when both exist.
		return new JmsTemplate(connectionFactory);
    }
	
	/*
	 * 消息监听容器工厂
	 * */
	@Primary
	@Bean(name = PRIMARY_JMS_LISTENER_CONTAINER_FACTORY)
    public JmsListenerContainerFactory<?> primaryJmsListenerContainerFactory(
    		@Qualifier("primaryConnectionFactory") final MQConnectionFactory connectionFactory) {
        DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        // With CLIENT_ACKNOWLEDGE, Spring's container acknowledges a message only after the
        // listener method returns without throwing.
        factory.setSessionAcknowledgeMode(Session.CLIENT_ACKNOWLEDGE);
        return factory;
    }
	
    /*
     * 消息监听容器工厂 发布/订阅域
     * */
    @Primary
    @Bean(name = PRIMARY_JMS_LISTENER_CONTAINER_FACTORY_PSD)
    public JmsListenerContainerFactory<?> primaryJmsListenerContainerFactoryPSD(
    		@Qualifier("primaryConnectionFactory") final MQConnectionFactory connectionFactory) {
        DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
        factory.setConnectionFactory(connectionFactory);
        // In the publish/subscribe domain, destination names are resolved as topics instead of
        // queues; otherwise this matches the queue factory above.
        factory.setPubSubDomain(true);
        factory.setSessionAcknowledgeMode(Session.CLIENT_ACKNOWLEDGE);
        return factory;
    }
    
    /*
     * 副MQ
     * */
	@ConditionalOnProperty(prefix = "ibm.mq.replica", name="queueManager")
	@Bean(name = "replicaConnectionFactory")
    public MQConnectionFactory replicaConnectionFactory(
    		@Value("${ibm.mq.replica.queueManager}") final String queueManager,
            @Value("${ibm.mq.replica.channel}") final String channel,
            @Value("${ibm.mq.replica.connName}") final String connName) {
        try {
            MQConnectionFactory cf = new MQConnectionFactory();
            cf.setStringProperty(WMQConstants.WMQ_QUEUE_MANAGER,
            		queueManager);
            // Same mode rule as the primary factory: client mode only when both the replica
            // channel and connName are non-empty.
            if(!StringUtils.isEmpty(channel) && !StringUtils.isEmpty(connName)) {
            	cf.setStringProperty(WMQConstants.WMQ_CONNECTION_NAME_LIST, connName);
                cf.setStringProperty(WMQConstants.WMQ_CHANNEL, channel);
            	cf.setIntProperty(WMQConstants.WMQ_CONNECTION_MODE, WMQConstants.WMQ_CM_CLIENT);
            } else {
            	cf.setIntProperty(WMQConstants.WMQ_CONNECTION_MODE, WMQConstants.WMQ_CM_BINDINGS);
            }
                       
            return cf;
        } catch (JMSException | SecurityException ex) {
            throw new IllegalStateException("Unable to create MQConnectionFactory", ex);
        }
    }
	
	@ConditionalOnProperty(prefix = "ibm.mq.replica", name="queueManager")
	@Bean(name = "replicaJmsTemplate")
	public JmsTemplate replicaJmsTemplate(
			@Qualifier("replicaConnectionFactory") final MQConnectionFactory connectionFactory) {
	    // Template bound to the replica factory; it is not @Primary, so injection points must ask
	    // for it by name.
	    return new JmsTemplate(connectionFactory);
	}
	
	
	@ConditionalOnProperty(prefix = "ibm.mq.replica", name="queueManager")
	@Bean(name = REPLICA_JMS_LISTENER_CONTAINER_FACTORY)
	public JmsListenerContainerFactory<?> replicaJmsListenerContainerFactory(
			@Qualifier("replicaConnectionFactory") final MQConnectionFactory connectionFactory) {
	    DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
	    factory.setConnectionFactory(connectionFactory);
	    // Same acknowledgement rule as the primary queue listener factory, applied to replica
	    // connections.
	    factory.setSessionAcknowledgeMode(Session.CLIENT_ACKNOWLEDGE);
	    return factory;
	}

	@ConditionalOnProperty(prefix = "ibm.mq.replica", name="queueManager")
	@Bean(name = REPLICA_JMS_LISTENER_CONTAINER_FACTORY_PSD)
	public JmsListenerContainerFactory<?> replicaJmsListenerContainerFactoryPSD(
			@Qualifier("replicaConnectionFactory") final MQConnectionFactory connectionFactory) {
	    DefaultJmsListenerContainerFactory factory = new DefaultJmsListenerContainerFactory();
	    factory.setConnectionFactory(connectionFactory);
	    // Topic-domain listener factory for the replica, mirroring the primary publish/subscribe
	    // factory.
	    factory.setPubSubDomain(true);
	    factory.setSessionAcknowledgeMode(Session.CLIENT_ACKNOWLEDGE);
	    return factory;
	}
}
