/*
 * After the application context starts, collects the URL patterns that should bypass the filter
 * and publishes them to NoInterceptionSupport. run first gathers the patterns of every handler
 * method annotated with NoInterception from the MVC handler mapping. It then gathers the URL
 * mappings of every registered servlet whose class carries that annotation. It stores both sets in
 * the shared NoInterceptionRegistrationBean and only then hands that bean to
 * NoInterceptionSupport, which treats every request as one to intercept until it has the bean.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.CommandLineRunner;
import org.springframework.boot.web.servlet.ServletRegistrationBean;
import org.springframework.context.ApplicationContext;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;
import org.springframework.web.method.HandlerMethod;
import org.springframework.web.servlet.mvc.condition.PatternsRequestCondition;
import org.springframework.web.servlet.mvc.method.RequestMappingInfo;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * <p>
 * 初始化过滤器不需要拦截的Controller接口路径和Servlet服务路径
 * </p>
 */
@Order(12)
@Component
public class NoInterceptionCommandLineRunner implements CommandLineRunner {

    private static final Log logger = LogFactory.getLog(NoInterceptionCommandLineRunner.class);

    @Autowired
    private ApplicationContext applicationContext;
    @Autowired
    private NoInterceptionRegistrationBean noInterceptionRegistrationBean;
    @Autowired
    private NoInterceptionSupport noInterceptionSupport;

    /**
     * Both sets are filled before the bean reaches NoInterceptionSupport, so once that bean is set
     * its two sets have been assigned; Order(12) ranks this runner among other ordered runners.
     */
    @Override
    public void run(String... args) throws Exception {
        Set<String> noInterceptionControllerUrlMappings = getNoInterceptionControllerUrlMappings();
        Set<String> noInterceptionServletUrlMappings = getNoInterceptionServletUrlMappings();
        noInterceptionRegistrationBean.setNoInterceptionControllerUrlMappings(noInterceptionControllerUrlMappings);
        noInterceptionRegistrationBean.setNoInterceptionServletUrlMappings(noInterceptionServletUrlMappings);
        noInterceptionSupport.setNoInterceptionRegistrationBean(noInterceptionRegistrationBean);
    }

    /**
     * Only method-level annotations count, because hasMethodAnnotation inspects the handler method
     * itself, so NoInterception on a controller class adds no paths here.
     */
    private Set<String> getNoInterceptionControllerUrlMappings() {
        // 不需要进行过滤的Controller接口路径
        Set<String> noInterceptionControllerUrlMappings = new HashSet<>();

        RequestMappingHandlerMapping requestMappingHandlerMapping = applicationContext.getBean(RequestMappingHandlerMapping.class);
        Map<RequestMappingInfo, HandlerMethod> handlerMethods = requestMappingHandlerMapping.getHandlerMethods();
        handlerMethods.forEach((mappingInfo, handlerMethod) -> {
            if (!CommonUtils.isNull(mappingInfo) && !CommonUtils.isNull(handlerMethod)) {
                PatternsRequestCondition patternsCondition = mappingInfo.getPatternsCondition();
                // 判断对应接口是否包含@NoInterception注解
                if (handlerMethod.hasMethodAnnotation(NoInterception.class)) {
                    // Every pattern of the mapping is added, so a method mapped with {"/deposit",
                    // "/demand"} contributes both strings to the set.
                    noInterceptionControllerUrlMappings.addAll(patternsCondition.getPatterns());
                }
            }
        });
        logger.info(String.format("过滤器不拦截的Controller接口映射路径为%s!", noInterceptionControllerUrlMappings));
        return noInterceptionControllerUrlMappings;
    }

    private Set<String> getNoInterceptionServletUrlMappings() {
        // 不需要进行过滤的Servlet路径
        Set<String> noInterceptionServletUrlMappings = new HashSet<>();

        // getBeansOfType returns every ServletRegistrationBean in the context, keyed by bean name.
        Map<String, ServletRegistrationBean> servletRegistrationBeans = applicationContext.getBeansOfType(ServletRegistrationBean.class);
        if (!CommonUtils.isNull(servletRegistrationBeans)) {
            servletRegistrationBeans.forEach((key, servletRegistrationBean) -> {
                // The lookup is on the servlet object's concrete class, and NoInterception is not
                // @Inherited, so a subclass of an annotated servlet counts only if it is annotated
                // itself.
                boolean noInterception = servletRegistrationBean.getServlet().getClass().isAnnotationPresent(NoInterception.class);
                if (noInterception) {
                    noInterceptionServletUrlMappings.addAll(servletRegistrationBean.getUrlMappings());
                }
            });
        }
        logger.info(String.format("过滤器不拦截的Servlet映射路径为%s!", noInterceptionServletUrlMappings));
        return noInterceptionServletUrlMappings;
    }
}
