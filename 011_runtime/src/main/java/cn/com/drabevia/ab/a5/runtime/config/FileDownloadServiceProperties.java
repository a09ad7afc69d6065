/*
 * Binds the file-download.download-services map, each key to a list of strings, and hands it to
 * the dynamic mapping code through IDynamicMappingProperties. As a @RefreshScope bean it is
 * rebuilt with current values after a context refresh.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.IDynamicMappingProperties;

import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;

@ConfigurationProperties(prefix = "file-download")
@RefreshScope
public class FileDownloadServiceProperties implements IDynamicMappingProperties {

    private Map<String, List<String>> downloadServices;

    public Map<String, List<String>> getDownloadServices() {
        return downloadServices;
    }

    public void setDownloadServices(Map<String, List<String>> downloadServices) {
        this.downloadServices = downloadServices;
    }

    /**
     * 获取mapping配置参数
     */
    @Override
    public Map<String, List<String>> getMappingProperties() {
        // Null when no download-services entries are configured, since the field is only set by
        // binding.
        return getDownloadServices();
    }
}
