package com.neusoft.nhip.ibmmq.jms;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.springframework.aop.support.AopUtils;
import org.springframework.core.annotation.AnnotatedElementUtils;
import org.springframework.core.annotation.AnnotationUtils;
import org.springframework.jms.annotation.JmsListener;
import org.springframework.jms.annotation.JmsListenerAnnotationBeanPostProcessor;
import org.springframework.stereotype.Component;
import org.springframework.util.ReflectionUtils;
import org.springframework.util.StringUtils;

/**
 * Makes each bean method that carries JmsIbmListener a listener on the primary connection: on a
 * topic when it names a subscription, else on a queue. Spring's own processor keeps reading
 * JmsListener.
 */
@Component
public class JmsIbmListenerAnnotationBeanPostProcessor extends JmsListenerAnnotationBeanPostProcessor {

	private final AtomicInteger counter = new AtomicInteger();

	@Override
	public Object postProcessAfterInitialization(final Object bean, final String beanName) {
		ReflectionUtils.doWithMethods(AopUtils.getTargetClass(bean), method -> {
			for (JmsIbmListener listener : AnnotatedElementUtils.getMergedRepeatableAnnotations(method,
					JmsIbmListener.class, JmsIbmListeners.class)) {
				Map<String, Object> attributes = new HashMap<>();
				// Own ids, so that they never clash with those of Spring's processor.
				attributes.put("id", StringUtils.hasText(listener.id()) ? listener.id()
						: "JmsIbmListenerEndpointContainer#" + counter.getAndIncrement());
				attributes.put("destination", listener.destination());
				attributes.put("subscription", listener.subscription());
				attributes.put("containerFactory", StringUtils.hasText(listener.subscription())
						? Config.PRIMARY_JMS_LISTENER_CONTAINER_FACTORY_PSD : Config.PRIMARY_JMS_LISTENER_CONTAINER_FACTORY);
				processJmsListener(AnnotationUtils.synthesizeAnnotation(attributes, JmsListener.class, method),
						method, bean);
			}
		}, ReflectionUtils.USER_DECLARED_METHODS);
		return bean;
	}
}
