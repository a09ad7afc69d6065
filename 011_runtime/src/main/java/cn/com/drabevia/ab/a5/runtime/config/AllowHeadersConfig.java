/*
 * Exposes one AllowHeadersBuilder as a Spring bean so other components can inject a single shared
 * instance.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.filter.AllowHeadersBuilder;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class AllowHeadersConfig {

    @Bean
    public AllowHeadersBuilder allowHeadersBuilder() {
        return new AllowHeadersBuilder();
    }
}
