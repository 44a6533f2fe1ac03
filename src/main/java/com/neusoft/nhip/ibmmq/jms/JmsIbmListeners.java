/*
 * Container annotation that holds repeated JmsIbmListener declarations on one method, kept at
 * runtime so reflection can read them.
 */
package com.neusoft.nhip.ibmmq.jms;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Target({ ElementType.METHOD, ElementType.ANNOTATION_TYPE })
@Retention(RetentionPolicy.RUNTIME)
@Documented
public @interface JmsIbmListeners {

    /**
     * @return the listener definitions
     */
    JmsIbmListener[] value();

}
