/*
 * Holds the two sets of bypass URL patterns, one for controllers and one for servlets, as a shared
 * singleton. NoInterceptionCommandLineRunner writes it once at startup, and NoInterceptionSupport
 * reads it on each check. Both sets are null until that runner has run, and each setter stores the
 * given set by reference.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * <p>
 * 声明过滤器不需要拦截的路径
 * 不需要拦截的路径包括Controller接口路径和Servlet服务路径
 * </p>
 */
@Component
public class NoInterceptionRegistrationBean {
    /** Controller接口路径 */
    private Set<String> noInterceptionControllerUrlMappings;
    /** Servlet路径 */
    private Set<String> noInterceptionServletUrlMappings;

    public Set<String> getNoInterceptionControllerUrlMappings() {
        return noInterceptionControllerUrlMappings;
    }

    /**
     * The runner passes a HashSet it built itself, so this field holds that same set object rather
     * than a copy.
     */
    public void setNoInterceptionControllerUrlMappings(Set<String> noInterceptionControllerUrlMappings) {
        this.noInterceptionControllerUrlMappings = noInterceptionControllerUrlMappings;
    }

    public Set<String> getNoInterceptionServletUrlMappings() {
        return noInterceptionServletUrlMappings;
    }

    public void setNoInterceptionServletUrlMappings(Set<String> noInterceptionServletUrlMappings) {
        this.noInterceptionServletUrlMappings = noInterceptionServletUrlMappings;
    }
}
