/*
 * Enables binding of the upload and download properties classes and builds two
 * AgreeDynamicRequestMappingHandlerMapping beans. Each bean pairs one controller with the
 * properties object whose key-to-list map feeds its mappings, so the upload and download endpoints
 * are driven by configuration.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.controller.FileDownLoadController;
import cn.com.drabevia.ab.a5.runtime.controller.FileUploadController;
import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.AgreeDynamicRequestMappingHandlerMapping;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties({FileUploadServiceProperties.class, FileDownloadServiceProperties.class})
public class FileUploadAndDownloadRequestMappingHandlerConfig {

    // not autowire candidates: a lookup of the RequestMappingHandlerMapping by type finds only MVC's own
    @Bean(autowireCandidate = false)
    public AgreeDynamicRequestMappingHandlerMapping fileUploadRequestMappingHandler(FileUploadController fileUploadController, FileUploadServiceProperties serviceProperties) {
        // Bean name is the method name, fileUploadRequestMappingHandler; the controller and the
        // bound upload properties are supplied by the container.
        return new AgreeDynamicRequestMappingHandlerMapping(fileUploadController, serviceProperties);
    }

    @Bean(autowireCandidate = false)
    public AgreeDynamicRequestMappingHandlerMapping fileDownloadRequestMappingHandler(FileDownLoadController fileDownloadController,
            FileDownloadServiceProperties serviceProperties) {
        // Same construction as the upload mapping, here fed by the file-download.download-services
        // map.
        return new AgreeDynamicRequestMappingHandlerMapping(fileDownloadController, serviceProperties);
    }

}
