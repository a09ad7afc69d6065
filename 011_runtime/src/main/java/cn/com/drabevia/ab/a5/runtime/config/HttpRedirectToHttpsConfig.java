/*
 * Registers a HttpRedirectToHttpsConfiguration bean only when
 * agree.runtime.https.forceRedirectToHttps is true; if the property is missing or holds any other
 * value, the class and its bean are skipped.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConditionalOnProperty(name = "agree.runtime.https.forceRedirectToHttps", havingValue = "true")
public class HttpRedirectToHttpsConfig {

    @Bean
    public HttpRedirectToHttpsConfiguration redirectToHttpsConfiguration() {
        return new HttpRedirectToHttpsConfiguration();
    }
}
