package cn.com.drabevia.ab.a5.runtime.config;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class GracefullyShutdownConfig {

	@Bean
	public JettyGracefulShutdown gracefulShutdown() {
		return new JettyGracefulShutdown();
	}
}
