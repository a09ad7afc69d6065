/*
 * Rebuilds dynamic URL mappings after a Spring Cloud refresh-scope refresh. Every
 * AgreeDynamicRequestMappingHandlerMapping bean in the context re-runs handleMapping, which
 * reloads its path table and cloud-service flags from the current IDynamicMappingProperties.
 */
package cn.com.drabevia.ab.a5.runtime.dynamic.mapping;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;

import java.util.Map;

import org.springframework.cloud.context.scope.refresh.RefreshScopeRefreshedEvent;
import org.springframework.context.ApplicationListener;
import org.springframework.stereotype.Component;

@Component
public class AgreeDynamicMappingRefreshHandler implements ApplicationListener<RefreshScopeRefreshedEvent> {
    @Override
    public void onApplicationEvent(RefreshScopeRefreshedEvent event) {
        Map<String, AgreeDynamicRequestMappingHandlerMapping> dynamicMappingHandler = ApplicationContextProvider.getBeansOfType(AgreeDynamicRequestMappingHandlerMapping.class);
        dynamicMappingHandler.forEach((handlerName, handler) -> {
            handler.handleMapping();
        });
    }
}
