/*
 * Sends a JSON POST through the RestTemplate bean taken from the Spring context and returns the
 * typed response. A blank URL is logged and rejected before any request is built, and a null
 * header map becomes empty. Caller headers are added after the default Content-Type and Accept
 * values.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * Restful  工具类 
 */
public class RestTemplateUtil {

    private static final Log logger = LogFactory.getLog(RestTemplateUtil.class);

    /**
     * post方法
     * @param httpUrl  请求url
     * @param body     请求参数
     * @param header   请求头 String
     * @param responseBodyType 响应类型
     * @return 响应实体
     */
    public static <T> ResponseEntity<T> postForEntity(String httpUrl, Map<String,Object> body, Map<String,String> header,Class<T> responseBodyType){
        if(CommonUtils.isEmpty(httpUrl)){
            IllegalArgumentException exception = new IllegalArgumentException( "请求url为空!" );
            logger.error( "请求url为空!",exception );
            // Logged here and still thrown, so the caller must handle it.
            throw exception;
        }
        // Replacing null with an empty map keeps the forEach below from throwing.
        if(CommonUtils.isNull(header)){
            header = new HashMap<>();
        }
        // Looked up on every call, so a RestTemplate bean must be registered in the context.
        RestTemplate restTemplate= ApplicationContextProvider.getBean( RestTemplate.class );
        HttpHeaders headers = new HttpHeaders();
        MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
        headers.setContentType( type );
        headers.add( HttpHeaders.ACCEPT, MediaType.APPLICATION_JSON.toString() );
        // HttpHeaders.add appends rather than replaces, so a caller Accept of text/plain gives two
        // Accept values next to application/json.
        header.forEach( (key,value) -> {
            headers.add( key,value );
        } );
        HttpEntity<Map<String,Object>> formEntity = new HttpEntity<>( body, headers );
        // The JSON content type set above makes RestTemplate write the body map as JSON.
        ResponseEntity<T> responseEntity = restTemplate.postForEntity( httpUrl,formEntity,responseBodyType);
        return responseEntity;
    }
}
