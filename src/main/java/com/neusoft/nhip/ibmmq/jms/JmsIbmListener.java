/*
 * Declares a repeatable, runtime-visible listener annotation for methods, meta-annotated with
 * @MessageMapping; each attribute defaults to an empty string.
 */
package com.neusoft.nhip.ibmmq.jms;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Repeatable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.messaging.handler.annotation.MessageMapping;

@Target({ ElementType.METHOD, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Repeatable(JmsIbmListeners.class)
@MessageMapping
public @interface JmsIbmListener {

	String id() default "";
	
	String destination() default "";
	
	String subscription() default "";
}
