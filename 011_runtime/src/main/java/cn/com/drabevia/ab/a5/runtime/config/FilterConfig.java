/*
 * Registers CloudRequestFilter on every request path through a FilterRegistrationBean.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.filter.CloudRequestFilter;

import org.springframework.boot.web.servlet.FilterRegistrationBean;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration// 注册
public class FilterConfig {
    @Bean
    public FilterRegistrationBean<CloudRequestFilter> filterRegistrationBean() {
        FilterRegistrationBean<CloudRequestFilter> filterRegistrationBean =
                new FilterRegistrationBean<CloudRequestFilter>();

        // Inside a @Configuration class this call goes through the container proxy, so it returns
        // the same CloudRequestFilter singleton bean rather than a second instance.
        filterRegistrationBean.setFilter(getFilter());
        filterRegistrationBean.addUrlPatterns("/*");

        return filterRegistrationBean;
    }

    @Bean
    public CloudRequestFilter getFilter() {
        return new CloudRequestFilter();
    }
}
