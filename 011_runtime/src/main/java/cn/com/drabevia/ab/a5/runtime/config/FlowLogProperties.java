/*
 * Copies the agree.runtime.flowlog request and response flags into TradeServer's static settings,
 * once at startup and again on each refresh-scope refresh. Both flags default to true when unset.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.trade.TradeServer;

import javax.annotation.PostConstruct;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.scope.refresh.RefreshScopeRefreshedEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@ConfigurationProperties(prefix = "agree.runtime.flowlog")
@Configuration
public class FlowLogProperties {
	private boolean request = true;
	private boolean response = true;

	@PostConstruct
	public void registerConfig() {
		TradeServer.setPrintFlowLogRequest(request);
		TradeServer.setPrintFlowLogResponse(response);
	}

	public boolean getRequest() {
		return request;
	}

	public void setRequest(boolean request) {
		this.request = request;
	}

	public boolean getResponse() {
		return response;
	}

	public void setResponse(boolean response) {
		this.response = response;
	}

	/**
	 * Re-pushes the fields on each refresh so that rebound flag values reach TradeServer's static
	 * setters; without it, changes would stay in this bean only.
	 */
	@EventListener
	public void configRefreshEvent(RefreshScopeRefreshedEvent event) {
		TradeServer.setPrintFlowLogRequest(request);
		TradeServer.setPrintFlowLogResponse(response);
	}

}
