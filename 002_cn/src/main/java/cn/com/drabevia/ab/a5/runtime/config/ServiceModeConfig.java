/*
 * Binds the agree.service properties into a list of service names that use data mode and a map
 * from service name to host for csd mode. It answers which mode a service uses and which host a
 * csd service uses. queryMode checks the data list before the csd map, so a name in both resolves
 * to data, and an unknown name also falls back to data.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "agree.service")
public class ServiceModeConfig {

    /**
     * queryMode reads data with no null check, so agree.service.data needs to be configured; csd
     * is read whenever a name is not in data.
     */
    private List<String> data;
    private Map<String,String> csd;

    public static final String DATAMODE = "data";

    public static final String CSDMODE = "csd";

    /**
     * Example: with data=[a] and csd={b: h1}, a gives data, b gives csd, and c gives data by
     * default.
     */
    public String queryMode(String serviceName) {
        if (data.contains(serviceName)) {
            return DATAMODE;
        }

        if (csd.containsKey(serviceName)) {
            return CSDMODE;
        }

        //默认返回data模式
        return DATAMODE;
    }

    /**
     * Returns null for any name that is not a key in csd, including names that are listed only in
     * data.
     */
    public String queryHostForCsd(String serviceName) {
        if (csd.containsKey(serviceName)) {
            return csd.get(serviceName);
        }
        return null;
    }

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }

    public Map<String, String> getCsd() {
        return csd;
    }

    public void setCsd(Map<String, String> csd) {
        this.csd = csd;
    }
}
