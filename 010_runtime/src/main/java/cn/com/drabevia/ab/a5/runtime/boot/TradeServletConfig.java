package cn.com.drabevia.ab.a5.runtime.boot;

import cn.com.drabevia.ab.a5.runtime.trade.TradeServer;
import cn.com.drabevia.ab.a5.runtime.trade.TradeServlet;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/** Serves the client trade protocol: the TradeServlet at agree.runtime.tradePath ("/trade"). */
@Configuration
public class TradeServletConfig {

	@Bean
	public ServletRegistrationBean<TradeServlet> tradeServlet(@Value("${agree.runtime.tradePath:/trade}") String path) {
		return new ServletRegistrationBean<TradeServlet>(new TradeServlet(new TradeServer()), path);
	}
}
