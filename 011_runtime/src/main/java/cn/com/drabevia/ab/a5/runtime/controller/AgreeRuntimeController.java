/*
 * Catch-all endpoint that accepts any request path. It turns an XML or JSON body into a map, looks
 * up the published API for the service name held in the "serviceName" request attribute, and calls
 * CloudService according to the HTTP method that API declares, not the method the request used. A
 * body is treated as XML when one of xmlMediaTypes includes the request's Content-Type. An XML
 * reply is rebuilt as XML under the request's root element and encoding, which XmlUtils records in
 * the out map; a JSON reply is returned unchanged. The GET overload passes a null body, which
 * becomes an empty map.
 */
package cn.com.drabevia.ab.a5.runtime.controller;

import cn.com.drabevia.ab.a5.runtime.csp.CloudServiceAPI;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublishDomain;
import cn.com.drabevia.ab.a5.runtime.data.validation.DataValidate;
import cn.com.drabevia.ab.a5.runtime.service.CloudService;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.XmlUtils;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.http.entity.ContentType;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.InvalidMediaTypeException;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@RestController
public class AgreeRuntimeController {
    private static final Logger logger = LogManager.getLogger(AgreeRuntimeController.class);
    @Autowired
    private CloudService cloudService;
    @Autowired
    private DataValidate dataValidate;

    /**
     * doService compares these names case-insensitively with the method string the API declares.
     */
    private enum Method {
        GET, POST, PUT, DELETE, HEAD, OPTIONS, TRACE;
    }

    /**
     * The wildcard subtype "*+xml" also matches suffixed types such as application/soap+xml.
     */
    private List<MediaType> xmlMediaTypes = Arrays
            .asList(MediaType.APPLICATION_XML, MediaType.TEXT_XML, new MediaType("application", "*+xml"));

    @RequestMapping(path = "/**")
    public String cloudService(HttpServletRequest request, HttpServletResponse response, @RequestBody(required = false) String in) {
        // 判断请求的body是xml还是JSON
        MediaType contentType = parseMediaType(request);
        Map<String, Object> body = null;
        boolean isXml = false;
        Map<String, String> out = new HashMap<>();
        // A missing body (a GET, or an empty POST) skips parsing and validation and is dispatched
        // as an empty map.
        if (in != null) {
            // A missing or malformed Content-Type gives null here, which isXml rejects, so such a
            // body goes down the JSON branch.
            if (isXml(contentType)) {
                // xml类型的请求，转换为map，并处理根元素在map中的key
                dataValidate.validate(request, in, null);
                isXml = true;
                try {
                    // XmlUtils fills out with "rootName" and, for the reply, "encoding". The
                    // parsed map holds the document under the root name, so body becomes the
                    // content beneath the root element.
                    Map<String, Object> parseResult = XmlUtils.parseXmlToData(in, out);
                    body = (Map<String, Object>) parseResult.get(out.get("rootName"));
                } catch (Exception e) {
                    // Every failure in parsing or in the cast to a map ends up here and becomes an
                    // IllegalArgumentException that carries the raw input.
                    logger.error(e.getMessage(), e);
                    throw new IllegalArgumentException("xml可能不合法，传入xml为："+in, e);
                }
            } else {
                // json请求
                body = JSON.parseObject(in.toString(), LinkedHashMap.class); // 有序
                dataValidate.validate(request, in, JSON.toJSONString(body));
            }
        } else {
            body = new HashMap<>();
        }
        String uri = request.getRequestURI();
        // 若报文中存在Body节点，将其内容展开到顶层
        processRequestBody(body);
        CloudServiceAPI api = null;
        // The service name comes from a request attribute set earlier in the chain, not from the
        // URI. The URI is used only in the error message.
        String service = (String) request.getAttribute("serviceName");
        if (!CommonUtils.isEmpty(service)) {
            api = getAPIByService(service);
        }
        // The API is null when the attribute is missing or empty, or when no API is published
        // under that name. Either way the request fails before any service is called.
        if (CommonUtils.isNull(api)) {
            IllegalArgumentException e  = new IllegalArgumentException(uri + "服务发布API对象为空！");
            logger.error(uri + "服务发布API对象为空！", e);
            throw e;
        }
        // 调用服务，获取返回值
        String result = doService(api, request, response, body);
        // 返回结果组装
        if (isXml) {
            // doService has already set a JSON content type, and this call replaces it because it
            // runs afterwards. The JSON result is parsed back into an object and placed under the
            // original root name for encoding.
            response.setContentType(MediaType.APPLICATION_XML_VALUE);
            Map<String, Object> retMap = new HashMap<>();
            retMap.put(out.get("rootName"), JSON.parseObject(result));
            try {
                result = XmlUtils.parseDataToXml(retMap, out.get("encoding"));
            } catch (Exception e) {
                logger.error(e.getMessage(), e);
                throw new IllegalArgumentException("结果拼装xml异常，处理结果为：" + result, e);
            }
        }
        return result;
    }

    /**
     * Flattens a "Body" wrapper. For example {"Body":{"a":1},"b":2} becomes {"b":2,"a":1}. Keys
     * inside Body overwrite top-level keys with the same name, and Body must hold a map for the
     * cast to succeed.
     */
    private void processRequestBody(Map<String, Object> body) {
        if (!CommonUtils.isNull(body) && body.containsKey("Body")) {
            Map<String, Object> packedBody = (Map<String, Object>) body.remove("Body");
            body.putAll(packedBody);
        }
    }

    /**
     * GET requests match this mapping, which is narrowed by method, and reach the main handler
     * without a body.
     */
    @RequestMapping(path = "/**", method = RequestMethod.GET)
    public String cloudService(HttpServletRequest request, HttpServletResponse response) {
        return cloudService(request, response, null);
    }

    /**
     * 业务调用
     *
     * @param api
     * @param req
     * @param response
     * @param body
     * @return
     */
    private String doService(CloudServiceAPI api, HttpServletRequest req, HttpServletResponse response,
            Map<String, Object> body) {
        // The branch depends on the published API's method, not the request's. If the method
        // matches none of the seven names, result stays null but the status and content type are
        // still set.
        String method = api.getMethod();
        String result = null;
        if (Method.GET.name().equalsIgnoreCase(method)) {
            result = cloudService.doGet(req, response, body).getResult();
        } else if (Method.POST.name().equalsIgnoreCase(method)) {
            result = cloudService.doPost(req, response, body).getResult();
        } else if (Method.PUT.name().equalsIgnoreCase(method)) {
            result = cloudService.doPut(req, response, body).getResult();
        } else if (Method.DELETE.name().equalsIgnoreCase(method)) {
            result = cloudService.doDelete(req, response, body).getResult();
        } else if (Method.HEAD.name().equalsIgnoreCase(method)) {
            result = cloudService.doHead(req, response, body).getResult();
        } else if (Method.OPTIONS.name().equalsIgnoreCase(method)) {
            result = cloudService.doOptions(req, response, body).getResult();
        } else if (Method.TRACE.name().equalsIgnoreCase(method)) {
            result = cloudService.doTrace(req, response, body).getResult();
        }
        // The status is set to 200 after every dispatch, whatever CloudService returned.
        response.setStatus(200);
        response.setContentType(ContentType.APPLICATION_JSON.getMimeType());
        return result;
    }

    /**
     * 通过调用的服务名称，返回API调用的工具类
     *
     * @param service
     * @return
     */
    private CloudServiceAPI getAPIByService(String service) {
        // The domain CloudRequestFilter put the service's API into; an unknown service name gives
        // null, which the caller rejects.
        return CloudServicePublishDomain.getInstance().get(service);
    }

    /**
     * 返回请求的mediaType
     *
     * @param request
     * @return
     */
    private MediaType parseMediaType(HttpServletRequest request) {
        // A malformed Content-Type is logged and then handled exactly like a missing one.
        if (request.getContentType() != null) {
            try {
                return MediaType.parseMediaType(request.getContentType());
            } catch (InvalidMediaTypeException e) {
                logger.error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    /**
     * 判断mediaType是否为xml
     *
     * @param mediaType
     * @return
     */
    private boolean isXml(MediaType mediaType) {
        // The listed type must include the request's type. Parameters are ignored, so
        // "text/xml;charset=UTF-8" matches TEXT_XML, and a null type never matches.
        for (MediaType type : this.xmlMediaTypes) {
            if (type.includes(mediaType)) {
                return true;
            }
        }
        return false;
    }

}
