/*
 * Decides, for each request URI, whether the filter should let the request through without
 * intercepting it, using the pattern sets in NoInterceptionRegistrationBean.
 * NoInterceptionCommandLineRunner supplies that bean through the setter after startup, and before
 * then noInterception returns false for every URI. Once the bean is set, a URI is exempt if it
 * Ant-matches any controller pattern or, failing that, any servlet pattern.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.Set;

import org.springframework.stereotype.Component;
import org.springframework.util.AntPathMatcher;

/**
 * <p>
 * 判断当前请求是否属于过滤器不需要拦截的请求
 * </p>
 */
@Component
public class NoInterceptionSupport {

    /**
     * Null until the startup runner sets it; whether it is present is the only readiness check
     * that noInterception makes.
     */
    private NoInterceptionRegistrationBean noInterceptionRegistrationBean;

    public NoInterceptionRegistrationBean getNoInterceptionRegistrationBean() {
        return noInterceptionRegistrationBean;
    }

    public void setNoInterceptionRegistrationBean(NoInterceptionRegistrationBean noInterceptionRegistrationBean) {
        this.noInterceptionRegistrationBean = noInterceptionRegistrationBean;
    }

    /**
     * <p>
     * 判断当前请求Uri是否需要被过滤器拦截
     * </p>
     *
     * @param uri 当前请求的Uri
     * @return true：表示无需过滤器拦截, false：表示需要过滤器拦截
     */
    public boolean noInterception(String uri) {
        if (CommonUtils.isNull(noInterceptionRegistrationBean)) {
            // 为空，表示需要拦截
            return false;
        }

        // 判断当前uri是否在过滤器不拦截范围内
        // 该判断使用Ant风格进行路径匹配
        return noInterceptionController(uri) || noInterceptionServlet(uri);
    }

    private boolean noInterceptionController(String uri) {
        // A fresh matcher is created on each call, using the default "/" path separator.
        AntPathMatcher pathMatcher = new AntPathMatcher();
        Set<String> noInterceptionControllerUrlMappings = noInterceptionRegistrationBean.getNoInterceptionControllerUrlMappings();
        for (String controllerUrlMapping : noInterceptionControllerUrlMappings) {
            /* 路径匹配
            @RequestMapping({"/deposit", "/demand"})注解标注的多个路径对应同一接口方法
            故将多个接口对应的路径放入Set中，进行多次遍历
            遍历中注意Ant路径匹配风格，当接口映射路径以'/*'结尾时，uri为映射前缀本身须补'/'才能匹配，子路径按原uri匹配*/
            String matchUri = uri;
            if (controllerUrlMapping.endsWith("/*") && !matchUri.endsWith("/")) {
                matchUri = matchUri + "/";
            }
            // Both the unmodified URI and the adjusted one are tried, so exact and ** patterns
            // still match the URI as given.
            if (pathMatcher.match(controllerUrlMapping, uri) || pathMatcher.match(controllerUrlMapping, matchUri)) {
                return true;
            }
        }
        // Also the result when the controller set is empty.
        return false;
    }

    private boolean noInterceptionServlet(String uri) {
        AntPathMatcher pathMatcher = new AntPathMatcher();
        Set<String> noInterceptionServletUrlMappings = noInterceptionRegistrationBean.getNoInterceptionServletUrlMappings();
        for (String servletUrlMapping : noInterceptionServletUrlMappings) {
            String matchUri = uri;
            if (servletUrlMapping.endsWith("/*") && !matchUri.endsWith("/")) {
                matchUri = matchUri + "/";
            }
            if (pathMatcher.match(servletUrlMapping, uri) || pathMatcher.match(servletUrlMapping, matchUri)) {
                return true;
            }
        }
        return false;
    }
}
