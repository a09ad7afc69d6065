package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GracefullyShutdownConfig {

	// no inferred destroy method: its shutdown() kills this JVM, and is no clean-up for the bean
	@Bean(destroyMethod = "")
	public JettyGracefulShutdown gracefulShutdown() {
		return new JettyGracefulShutdown();
	}
}
