/*
 * Supplies a Spring Cloud Config property source locator built from ConfigClientProperties. The
 * bean exists only when spring.cloud.config.enabled is true or missing and
 * spring.cloud.config.properties-type equals spdb-xml.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.cloud.config.client.ConfigClientProperties;
import org.springframework.cloud.config.client.ConfigServicePropertySourceLocator;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class XmlConfigServiceBootstrapConfiguration {

	@ConditionalOnProperty(value = "spring.cloud.config.enabled", matchIfMissing = true)
	public static class SpdbConfigServiceBootstapConfiguration {

		@Bean
		@ConditionalOnProperty(value = "spring.cloud.config.properties-type", havingValue = "spdb-xml")
		public ConfigServicePropertySourceLocator spdbConfigServicePropertySource(
				ConfigClientProperties properties) {
			// The locator is returned under the ConfigServicePropertySourceLocator type, which it
			// must extend for this assignment to compile.
			SpdbXmlConfigServicePropertySourceLocator locator = new SpdbXmlConfigServicePropertySourceLocator(properties);
			return locator;
		}
	}

}
