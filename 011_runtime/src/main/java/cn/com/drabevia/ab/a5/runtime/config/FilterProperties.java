/*
 * Binds three string lists from agree.filter: start-with-filter, equals-filter and
 * contails-filter. Each list stays null until configured. With @RefreshScope the bean is recreated
 * after a context refresh, so callers going through it read the updated lists.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import java.util.List;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

@RefreshScope
@Configuration
@ConfigurationProperties(prefix = "agree.filter")
public class FilterProperties {

	/**
	 * 以此开始的链接认为是跳过filter
	 */
	private List<String> startWithFilter;

	/**
	 * 与此内容相等的链接地址认为是跳过filter
	 */
	private List<String> equalsFilter;

	/**
	 * 包含此内容链接地址认为是跳过filter
	 */
	private List<String> contailsFilter;

	/**
	 * Returns null, not an empty list, when the property is absent; callers must check before
	 * iterating.
	 */
	public List<String> getStartWithFilter() {
		return startWithFilter;
	}

	public List<String> getEqualsFilter() {
		return equalsFilter;
	}

	/**
	 * Bound from the key agree.filter.contails-filter, spelled as the field is.
	 */
	public List<String> getContailsFilter() {
		return contailsFilter;
	}

	public void setStartWithFilter(List<String> startWithFilter) {
		this.startWithFilter = startWithFilter;
	}

	public void setEqualsFilter(List<String> equalsFilter) {
		this.equalsFilter = equalsFilter;
	}

	public void setContailsFilter(List<String> contailsFilter) {
		this.contailsFilter = contailsFilter;
	}

}
