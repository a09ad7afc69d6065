/*
 * Sends an HTTP request described by the node's inputs and returns what comes back under the
 * "response" output. Trace identifiers are first copied into the caller's header map, read either
 * from the platform Context or from the log4j ThreadContext. GET requests go through
 * HttpRequestUtils when the style is Restful or RPC. POST, PUT and DELETE go through the
 * RestTemplate bean as a JSON post whose status code and body are stored in the result. Any
 * exception in the request stage goes to the callback's exception handler instead of the success
 * end.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.processcontrol;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.log4j2.ThreadContextUpdater;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.HttpRequestUtils;
import cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.ThreadContext;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.client.RestTemplate;

/**
 * 动态调用服务
 * 
 * */
@Logiclet(
		name = "CallService", 
		caption = "动态调用服务", 
		group = "流程控制类", 
		description = "动态调用服务", 
		level = Level.PLATFORM, 
		inArgs = {
				@Parameter(
						name = "method", 
						caption = "请求服务的方法（POST、GET）", 
						editorArgs = "String"),
				@Parameter(
						name = "style", 
						caption = "请求风格（Restful、RPC）", 
						editorArgs = "String"),
				@Parameter(
						name = "httpUrl", 
						caption = "请求url", 
						editorArgs = "String"),
				@Parameter(
						name = "header", 
						caption = "请求头", 
						editorArgs = "Map"),
				@Parameter(
						name = "body", 
						caption = "请求body", 
						editorArgs = "Map")
		}, 
		outArgs = { 
				@Parameter(
						name = "response", 
						caption = "CSD服务返回结果", 
						editorArgs = "Map<String,Object>")
		}, 
		out = { 
				@End(
						name = End.EndType.SUCCESS, 
						caption = "成功"
				)
		}
	)

public class CallService implements ILogiclet{
	private static final Log logger = LogFactory.getLog(CallService.class);
	
	private static final String REQ_METHOD = "method";
	private static final String REQ_STYLE = "style";
	private static final String REQ_HEADER = "header";
	private static final String METHOD_GET = "GET";
	private static final String METHOD_POST = "POST";
	private static final String METHOD_PUT = "PUT";
	private static final String METHOD_DELETE = "DELETE";
	private static final String RESTFUL = "Restful";
	private static final String RPC = "RPC";
	private static final String URL = "httpUrl";
	private static final String BODY = "body";

	@Override
	public void call(Map<String, Object> inArgMaps, Callback<ProcessResult> callback) {
		
		String method = (String) inArgMaps.get(REQ_METHOD);
		String style = (String) inArgMaps.get(REQ_STYLE);
		// The cast keeps the same map object, so the trace entries put into it below also appear
		// in the map the caller supplied.
		Map<String, String> header = (Map<String, String>) inArgMaps.get(REQ_HEADER);
		String httpUrl = (String) inArgMaps.get(URL);
		Map<String, Object> bodyMap = (Map<String, Object>) inArgMaps.get(BODY);
		
		if(!CommonUtils.isNull(header)){
			ThreadContextUpdater.build()
	           .withKeyPair("TraceId", "ab_log_traceId")
	           .withKeyPair("ServiceStepId", "ab_log_serviceStepId")
	           .withKeyPair("BranchNum", "ab_log_BranchNum")
	           .withKeyPair("UserNum", "ab_log_userNumNo")
	           .forEach((key, valueKey) -> {

	               // isUseAgreeContext picks the source. For the pair TraceId/ab_log_traceId, the
	               // value stored under ab_log_traceId becomes the TraceId header.
	               String value = LoglevelControlUtil.isUseAgreeContext() ? 
	            		   (String) Context.getCurrent().get(valueKey) : ThreadContext.get(valueKey);
	               header.put(key, value);
	           });
		}
		
		
		// HttpRequestUtils is closed when the block exits, whether it ends normally or by an
		// exception.
		try (HttpRequestUtils httpRequestUtils = new HttpRequestUtils()) {
			// Starts empty, so a GET with a style other than Restful or RPC, or an unrecognised
			// method, still yields an empty response map.
			Map<String, Object> result = new HashMap<>();
			// Both styles take the same GET call. The comparisons ignore case, so style "rpc" with
			// method "get" reaches doHttpGet.
			if(RESTFUL.equalsIgnoreCase(style)) {
				if (METHOD_GET.equalsIgnoreCase(method)) {
					result = httpRequestUtils.doHttpGet(null, httpUrl, header);
				}
			}else if(RPC.equalsIgnoreCase(style)){
				if (METHOD_GET.equalsIgnoreCase(method)) {
					result = httpRequestUtils.doHttpGet(null, httpUrl, header);
				}
			}

			// Checked independently of the style branch, so a POST, PUT or DELETE is sent whatever
			// the style. For these methods, result is still the empty map that the lines below
			// fill.
			if(METHOD_POST.equalsIgnoreCase(method)||
					METHOD_DELETE.equalsIgnoreCase(method)||
					METHOD_PUT.equalsIgnoreCase(method)) {
				RestTemplate restTemplate = ApplicationContextProvider.getBean(RestTemplate.class);
				HttpHeaders headers = new HttpHeaders();
				MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
				headers.setContentType(type);
				// The caller's headers are added after these defaults. HttpHeaders.add appends, so
				// a caller Content-Type becomes a second value alongside the JSON one.
				headers.add("Accept", MediaType.APPLICATION_JSON.toString());

				if (header != null) {
					header.forEach(headers::add);
				}

				HttpEntity<Map<String, Object>> formEntity = new HttpEntity<Map<String, Object>>(bodyMap, headers);
				// All three methods are sent with postForEntity, and the response body is read as
				// a raw HashMap.
				ResponseEntity<HashMap> responseEntity = restTemplate.postForEntity(httpUrl, formEntity, HashMap.class);
				HttpStatus statusCode = responseEntity.getStatusCode();
				int responseCode = responseEntity.getStatusCodeValue();
				HashMap repBody = responseEntity.getBody();
				result.put("responseCode", responseCode);
				result.put("resultMsg", repBody);
				// Only 200 counts as success in the log. A 201 Created, for example, is logged as
				// a warning, but the result still leaves through the success end.
				if(statusCode!=HttpStatus.OK)
					logger.warn("httpPost访问服务["+httpUrl+"]失败! 响应码:"+responseCode+",响应body:"+repBody);
				if(statusCode==HttpStatus.OK)
					logger.info("httpPost访问服务["+httpUrl+"]成功! 响应码:"+responseCode+",响应body:"+repBody);
			}
			Map<String, Object> outMap = new HashMap<String, Object>();
			outMap.put("response", result);
			ProcessResult lr = new ProcessResult();
			lr.setEnd("success");
			lr.setOutArgMap(outMap);
			// This call is inside the try, so an exception thrown by the callback itself also
			// reaches handleException.
			callback.call(lr);
		} catch (Exception e) {
			callback.handleException(e);
		}
	}

}
