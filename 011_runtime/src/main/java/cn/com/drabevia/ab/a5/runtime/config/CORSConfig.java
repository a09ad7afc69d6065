/*
 * Customizes Spring MVC: opens CORS for every path, method, origin and header, and swaps in
 * AgreeHandlerExceptionResolver for the framework's DefaultHandlerExceptionResolver. It also ranks
 * the static-resource and view-controller mappings near the top of handler-mapping precedence.
 * View controllers come from the mapping list, where each WebViewMapping binds a URL path to a
 * view name.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.config.bean.WebViewMapping;
import cn.com.drabevia.ab.a5.runtime.servlets.handler.AgreeHandlerExceptionResolver;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.annotation.Configuration;
import org.springframework.core.Ordered;
import org.springframework.web.servlet.HandlerExceptionResolver;
import org.springframework.web.servlet.config.annotation.CorsRegistry;
import org.springframework.web.servlet.config.annotation.ResourceHandlerRegistry;
import org.springframework.web.servlet.config.annotation.ViewControllerRegistry;
import org.springframework.web.servlet.config.annotation.WebMvcConfigurer;
import org.springframework.web.servlet.mvc.support.DefaultHandlerExceptionResolver;

@Configuration
public class CORSConfig implements WebMvcConfigurer {

    /**
     * Starts empty and is replaced only through setMapping; addViewControllers reads it when MVC
     * builds its handler mappings.
     */
    private List<WebViewMapping> mapping = new ArrayList<>();

    @Override
    public void addCorsMappings(CorsRegistry registry) {
        //设置路径为 除了context-path以外所有路径
        registry.addMapping("/**")
                //允许任何方式
                .allowedMethods(new String[] {"*"}).allowedOrigins(new String[] {"*"})//允许任何源
                .allowedHeaders(new String[] {"*"});//允许任何header
    }

    //用自定义的异常解析器替换默认的DefaultHandlerExceptionResolver
    @Override
    public void extendHandlerExceptionResolvers(List<HandlerExceptionResolver> resolvers) {
        // The interface default adds nothing; the list already holds the framework's resolvers
        // here.
        WebMvcConfigurer.super.extendHandlerExceptionResolvers(resolvers);
        DefaultHandlerExceptionResolver agreeExResolver = new AgreeHandlerExceptionResolver();
        int index = -1;
        // instanceof also matches subclasses, so the first resolver of that type or any subtype is
        // the one replaced; later matches stay.
        for (int i = 0; i < resolvers.size(); i++) {
            if (resolvers.get(i) instanceof DefaultHandlerExceptionResolver) {
                index = i;
                break;
            }
        }
        // Replacing in place keeps the resolver's position in the chain; when none is found the
        // new one is appended and runs after all others.
        if (index > -1) {
            resolvers.set(index, agreeExResolver);
        } else {
            resolvers.add(agreeExResolver);
        }
    }

    /**
     * 调整springmvc处理静态资源的权重
     */
    @Override
    public void addResourceHandlers(ResourceHandlerRegistry registry) {
        //将ResourceHttpRequestHandler 的 mappings的权重调整为HIGHEST_PRECEDENCE的后+3。
        registry.setOrder(Ordered.HIGHEST_PRECEDENCE + 3);
    }

    @Override
    public void addViewControllers(ViewControllerRegistry registry) {
        //修改ViewControllers的权重。 使其在 RequestMappingHandlerMapping之前处理
        registry.setOrder(Ordered.HIGHEST_PRECEDENCE + 2);
        // With no configured entries, only the interface default runs and no view controller is
        // registered.
        if (CommonUtils.isEmpty(mapping)) {
            WebMvcConfigurer.super.addViewControllers(registry);
            return;
        }

        // Each entry registers its URL path to render its view name directly, with no controller
        // method involved.
        mapping.stream().forEach(view -> registry.addViewController(view.getUrlPath()).setViewName(view.getViewName()));
    }

    public List<WebViewMapping> getMapping() {
        return mapping;
    }

    /**
     * @param mapping the mapping to set
     */
    public void setMapping(List<WebViewMapping> mapping) {
        this.mapping = mapping;
    }

}
