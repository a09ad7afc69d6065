/*
 * Spring binds the properties under log-desensitive into a two-level map, and RefreshScope lets a
 * context refresh rebind them.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.stereotype.Component;

@ConfigurationProperties(prefix = "log-desensitive")
@RefreshScope
@Component
public class LogDesensitiveProperties {
    /**
     * Outer and inner keys come from property names under log-desensitive.ades; the field stays
     * null when no such properties are set.
     */
    private Map<String, Map<String, Object>> ades;

    public Map<String, Map<String, Object>> getAdes() {
        return ades;
    }

    public void setAdes(Map<String, Map<String, Object>> ades) {
        this.ades = ades;
    }
}
