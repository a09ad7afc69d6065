/*
 * Registers a Commons FileUpload multipart resolver with per-file and per-request size limits.
 * URIs listed under the breakPointUpload mapping are exempted, so their bodies are not parsed as
 * multipart.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.web.multipart.MultipartResolver;
import org.springframework.web.multipart.commons.CommonsMultipartResolver;

@Configuration
public class MultipartConfig {
    /**
     * Bytes: 1024000 per file and 10240000 for the whole request by default.
     */
    @Value("${agree.multipart.max-file-size:1024000}")
    private long maxFileSize;

    @Value("${agree.multipart.max-request-size:10240000}")
    private long maxRequestSize;


    @Autowired(required = false)
    private FileUploadServiceProperties uploadServiceProperties;

    @Bean
    public MultipartResolver custom() {
        CommonsMultipartResolver multipartResolver = new CommonsMultipartResolver() {
            // 断点续传的请求不作为multipart解析
            @Override
            public boolean isMultipart(HttpServletRequest request) {
                // Returning false leaves the request unparsed, so the resumable-upload handler can
                // read the raw body.
                if (isBreakPointUpload(request)) {
                    return false;
                }
                return super.isMultipart(request);
            }

            // Matches the request URI exactly against the breakPointUpload entry; without
            // FileUploadServiceProperties no request is exempt.
            private boolean isBreakPointUpload(HttpServletRequest request) {
                return !CommonUtils.isNull(uploadServiceProperties)
                        && uploadServiceProperties.getMappingProperties().get("breakPointUpload").contains(request.getRequestURI());
            }

        };
        multipartResolver.setMaxUploadSizePerFile(this.maxFileSize);
        multipartResolver.setMaxUploadSize(this.maxRequestSize);
        return multipartResolver;
    }
}
