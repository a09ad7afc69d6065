package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.cloud.config.client.ConfigClientProperties;
import org.springframework.cloud.config.client.ConfigServicePropertySourceLocator;

/**
 * Config server property source locator chosen by spring.cloud.config.properties-type=spdb-xml.
 * It fetches the environment from the config server the way its parent does.
 */
public class SpdbXmlConfigServicePropertySourceLocator extends ConfigServicePropertySourceLocator {

	public SpdbXmlConfigServicePropertySourceLocator(ConfigClientProperties defaultProperties) {
		super(defaultProperties);
	}
}
