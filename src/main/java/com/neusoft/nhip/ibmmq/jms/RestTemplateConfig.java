/*
 * Exposes one RestTemplate bean backed by a plain JDK HTTP request factory, with connect and read
 * timeouts taken from properties that default to 1000 milliseconds.
 */
package com.neusoft.nhip.ibmmq.jms;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

@Configuration
public class RestTemplateConfig {
    
    /**
     * Both timeouts are in milliseconds; 0 means the JDK connection waits without limit.
     */
    @Value("${rest.connection.timeout:1000}")
    private Integer connectionTimeout;
    
    @Value("${rest.read.timeout:1000}")
    private Integer readTimeout;

    @Bean
    public RestTemplate registerTemplate(){
        // The factory is built fresh for this bean, so the timeouts apply only to this
        // RestTemplate.
        return new RestTemplate(getFactory());
    }

    private ClientHttpRequestFactory getFactory(){

        SimpleClientHttpRequestFactory factory = new SimpleClientHttpRequestFactory();
        factory.setConnectTimeout(connectionTimeout); // 连接超时,毫秒
        factory.setReadTimeout(readTimeout); // 读取超时,毫秒

        return factory;
    }

}
