/*
 * Binds the file-upload.upload-services map, each key to a list of strings, and supplies it to the
 * dynamic mapping code through IDynamicMappingProperties. Being @RefreshScope, it is rebuilt with
 * current values after a context refresh.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.IDynamicMappingProperties;

import java.util.List;
import java.util.Map;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;

@ConfigurationProperties(prefix = "file-upload")
@RefreshScope
public class FileUploadServiceProperties implements IDynamicMappingProperties {

    private Map<String, List<String>> uploadServices;

    public Map<String, List<String>> getUploadServices() {
        return uploadServices;
    }

    public void setUploadServices(Map<String, List<String>> uploadServices) {
        this.uploadServices = uploadServices;
    }

    /**
     * 获取mapping配置参数
     */
    @Override
    public Map<String, List<String>> getMappingProperties() {
        // Null when no upload-services entries are configured.
        return getUploadServices();
    }
}
