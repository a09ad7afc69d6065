/*
 * Servlet filter that stamps timing info and CORS and server headers on every request, answers
 * OPTIONS preflight itself, and passes straight down the chain any request picked out by the
 * no-interception, dynamic-mapping, built-in, static or configured filter checks. For other
 * requests it cuts a service key from the URI and resolves the CloudServiceAPI, first from the
 * shared CloudServicePublishDomain cache and then from the full CSP list. It then checks the URI
 * against the API, parses it by the API's urlPattern, enforces port isolation, and only then
 * continues the chain. The request attributes serviceName, cspName and urlInArgs carry results
 * between these steps and on to later handlers. The service name and API are put into the log
 * ThreadContext during lookup, and trace keys are removed after the chain returns.
 */
package cn.com.drabevia.ab.a5.runtime.filter;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.config.EnvironmentUtil;
import cn.com.drabevia.ab.a5.runtime.config.FilterProperties;
import cn.com.drabevia.ab.a5.runtime.config.NoInterceptionSupport;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServiceAPI;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublish;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublishDomain;
import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.AgreeDynamicRequestMappingHandlerMapping;
import cn.com.drabevia.ab.a5.runtime.dynamic.mapping.IDynamicMappingProperties;
import cn.com.drabevia.ab.a5.runtime.log4j2.ThreadContextUpdater;
import cn.com.drabevia.ab.a5.runtime.service.entity.ServiceTimeInfo;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.CspUtil;

import java.io.IOException;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.ThreadContext;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.util.AntPathMatcher;

/**
 * CSP请求过滤器
 */
public class CloudRequestFilter implements Filter {

	private static final Log logger = LogFactory.getLog(CloudRequestFilter.class);

	// rpc 发布风格
	private static final String RPC = "rpc";

	/**
	* 逗号分隔符
	*/
	private static final String COMMA_SEPARATOR = ",";

	/**
	 * Supplies the equals, starts-with and contains URI lists read by matchFilter.
	 */
	@Autowired
	private FilterProperties filterConfig;
	/**
	 * Consulted first in nonCsdRequest, so URIs it excludes pass through untouched.
	 */
	@Autowired
	private NoInterceptionSupport noInterceptionSupport;

	private AntPathMatcher pathMatcher = new AntPathMatcher();

	/**
	 * Formats the local time written into the Date response header.
	 */
	private DateTimeFormatter dtf = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	// 服务key对应的发布路径(cspName)
	private final Map<String, String> cspNameCache = new ConcurrentHashMap<>();

	@Override
	public void init(FilterConfig filterConfig) throws ServletException {

	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {

		HttpServletRequest httpRequest= (HttpServletRequest) request;
		HttpServletResponse httpResponse = (HttpServletResponse) response;
		logger.info("abs开始执行当前请求：TraceId------------"+httpRequest.getHeader("TraceId"));
		// If an earlier component already attached a ServiceTimeInfo, only the filter entry time
		// is recorded; otherwise a new one is stored with both its times set to now.
		Object info = request.getAttribute(ServiceTimeInfo.class.getName());

		if(info != null) {
			ServiceTimeInfo timeInfo =  (ServiceTimeInfo)info;
			timeInfo.setFilter(System.nanoTime());
		}else {
			long currentTime = System.nanoTime();
			ServiceTimeInfo timeInfo = new ServiceTimeInfo(currentTime,currentTime);
			request.setAttribute(ServiceTimeInfo.class.getName(),timeInfo );
		}

		// Starts as "*"; for a preflight each Access-Control-Request-Headers value is appended
		// after a comma, so the values "X-A,X-B" and "X-C" yield "*,X-A,X-B,X-C".
		String allowHeaders = "*";
		// 设置响应头，以允许跨域请求
		httpResponse.setHeader("Access-Control-Allow-Origin", "*");
		httpResponse.setHeader("Access-Control-Allow-Methods", "GET,POST,DELETE,PUT,OPTIONS");
		httpResponse.setHeader("Server", "abs");
		httpResponse.setHeader("Access-Control-Expose-Headers", "ab_log_path");
		// A formatting failure is ignored so the Date header never stops the request.
		try {
			String curTime =dtf.format(LocalDateTime.now());
			httpResponse.setHeader("Date", curTime);
		} catch (Exception e) {
		}
		// Preflight requests get a 200 with the headers set here and never reach the chain or the
		// service lookup.
		if ("OPTIONS".equals(httpRequest.getMethod())) {
			// 预检请求直接返回成功
			httpResponse.setStatus(200);

			Enumeration<String> requestHeaders = httpRequest.getHeaders("Access-Control-Request-Headers");
			while(requestHeaders.hasMoreElements()){
				allowHeaders = allowHeaders + COMMA_SEPARATOR;
				String reqHeader = requestHeaders.nextElement();
				allowHeaders = allowHeaders + reqHeader;
			}

			httpResponse.setHeader("Access-Control-Allow-Headers", allowHeaders);
			return;
		}

		CloudServiceAPI api = null;

		String requestURI = httpRequest.getRequestURI();

		// Pass-through requests skip service resolution, the port check and the ThreadContext
		// cleanup below.
		if (nonCsdRequest(requestURI)) {
			chain.doFilter(request, response);
			return;
		}

		// Defaults to false when the property is absent; the flag decides both how the service key
		// is cut from the URI and how getAPIByService matches it.
		boolean isRunOnCloud = (boolean) ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("agree.runtime.isRunOnCloud", Boolean.class, false);
		if (logger.isDebugEnabled()) {
			String requestURL = httpRequest.getRequestURL().toString();
			if (isRunOnCloud) {
				logger.debug("在容器云中运行,请求URI:" + requestURI + ",请求URL:" + requestURL);
			} else {
				logger.debug("以部署方式运行,请求URI:" + requestURI + ",请求URL:" + requestURL);
			}
		}

		String service = getServiceFromURI(requestURI, isRunOnCloud);

		if (CommonUtils.isEmpty(service)) {
			logger.error("服务名为空!");
			throw new IllegalArgumentException("服务名为空!");
		}

		logger.info("解析CloudServiceAPI所用key:" + service);

		// Lookup failures are only logged, leaving api null so the null check below throws
		// instead.
		try {
			api = getAPIByService(request,service, isRunOnCloud);
		} catch (Exception e) {
			logger.error(e.getLocalizedMessage(), e);
		}

		// Must be set before processURL, which strips "/" plus this value from the URI before
		// reading URL parameters.
		request.setAttribute("serviceName", service);

		if (CommonUtils.isNull(api)) {
			String errMsg = String.format("isRunOnCloud：%s，服务名：%s 发布的API为空!", isRunOnCloud, service);
			logger.error(errMsg);
			throw new NullPointerException(errMsg);
		}

		processURL(api, request, response);

		// 端口隔离
		if(!checkPortIsolation(api,httpRequest)){
			logger.error("端口没有对应的服务！");
			throw new IllegalArgumentException("端口没有对应的服务！");
		}

		// The trace-key cleanup below runs only once the chain has returned without throwing.
		chain.doFilter(request, response);
		logger.info("abs结束执行当前请求：TraceId------------"+httpRequest.getHeader("TraceId"));

		// 清除跟踪数据
		cleanLogTraceData();

	}


	public boolean checkPortIsolation(CloudServiceAPI api, HttpServletRequest req) {
		int port = req.getLocalPort();
		String portCsd  = ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty(port+"");
		String pathInfo = api.getCsdPath();
		if(pathInfo == null){
            return true;
        }

		if(portCsd == null){
            return true;
        }
		String [] portCsds = portCsd.split(",");

		// 端口配置的csd精确匹配或以*结尾的前缀匹配
		for(int i=0;i < portCsds.length;i++){
			if(portCsds[i].equals(pathInfo) || (portCsds[i].endsWith("*") && pathInfo.startsWith(portCsds[i].substring(0, portCsds[i].length()-1)))){
                return true;
            }
		}

		return false;
	}


	/**
	 * Only the six listed trace keys are removed, and only when they hold a non-empty value.
	 */
	private void cleanLogTraceData() {

		// 清除 ThreadContext 的跟踪数据。
		ThreadContextUpdater.build().withKey("ab_log_tradeId")
				.withKey("ab_log_serviceStepId")
				.withKey("ab_log_requestId")
				.withKey("ab_log_BranchNum")
				.withKey("ab_log_userNumNo")
				.withKey("ab_log_traceId")
				.forEach(key->{
					if(!CommonUtils.isEmpty(ThreadContext.get(key))){
						ThreadContext.remove(key);
					}
				});
	}

	/**
	 * 是否是静态资源
	 * @param uri
	 * @return
	 */
	private boolean isStaticPath(String uri) {
		String pattern = EnvironmentUtil.getProperty("spring.mvc.static-path-pattern", String.class);
		return !CommonUtils.isEmpty(pattern) && pathMatcher.match(pattern, uri);
	}


	/**
	 * 判断是否是非CSD请求
	 * @param uri
	 * @return
	 */
	private boolean nonCsdRequest(String uri){
		// Checks short-circuit left to right. A dynamic-mapping URI passes through only when no
		// dynamic handler reports it as a cloud service, so dynamic cloud services still take the
		// CSD path.
		if (noInterceptionSupport.noInterception(uri)
				// 是否是动态映射服务, 但不是动态映射云服务
				|| (isDynamicMappingService(uri) && !isDynamicCloudService(uri))
				// 是否是icon
				|| isSpringBootBuildin(uri)
				|| isStaticPath(uri)// 是否是静态资源
				|| matchFilter(uri)// 是否在过滤列表
		) {
			return true;
		}

		return false;
	}

	/**
	 * 判断请求是否是springboot应用的内置特殊处理servlet/controller/table等
	 * @param uri
	 * @return
	 */
	private boolean isSpringBootBuildin(String uri){
		// Favicon requests and Spring Boot actuator endpoints bypass the service lookup.
		return isIcon(uri) || isActuator(uri);
	}

	/**
	 * icon
	 * @param uri
	 * @return
	 */
	private boolean isIcon(String uri){
		return uri.endsWith(".ico");
	}

	/**
	 * actuator
	 * @param uri the uri
	 * @return the boolean
	 */
	private boolean isActuator(String uri){
		return uri.startsWith("/actuator");
	}
	
	/**
	 * 判断是否需要过滤
	 * @param requestURI 请求uri
	 * @return 结果
	 */
	private boolean matchFilter(String requestURI) {

		// Any of the three lists may be null and is then skipped; the equals list needs the exact
		// URI, the others a prefix or a substring match.
		List<String> equalsFilter = filterConfig.getEqualsFilter();
		List<String> startFilter = filterConfig.getStartWithFilter();
		List<String> containFilter = filterConfig.getContailsFilter();

		if((equalsFilter != null && equalsFilter.contains(requestURI)) ||
			(startFilter != null && startFilter.stream().anyMatch(requestURI::startsWith)) ||
			(containFilter != null && containFilter.stream().anyMatch(requestURI::contains))) {

			return true;
		}
		
		return false;
	}

	/**
	 * 判断是否是动态映射的服务
	 * @param uri
	 * @return
	 */
	private boolean isDynamicMappingService(String uri){
        // Gathers every path from every IDynamicMappingProperties bean and matches by prefix after
        // adding a leading "/" where missing, so "dyn/query" matches "/dyn/query/1". Returns false
        // when no such bean exists.
        List<String> paths = new ArrayList<>();
        Map<String, IDynamicMappingProperties> dynamicMappingProperties = ApplicationContextProvider.getBeansOfType(IDynamicMappingProperties.class);
        if (CommonUtils.isEmpty(dynamicMappingProperties)) {
            return false;
        }
        dynamicMappingProperties.forEach((mappingPropertiesKey, mappingProperties) -> {
            Map<String, List<String>> properties = mappingProperties.getMappingProperties();

            properties.forEach((mappingKey, mappingValues)-> paths.addAll(mappingValues));
        });
        List<String> result = paths.stream()
                .filter((service) -> {
                    service = service.startsWith("/") ? service : "/" + service;
                    return uri.startsWith(service);
                }).collect(Collectors.toList());

        return result.size() > 0;
    }

	/**
	 * isDynamicCloudService
	 *
	 * @param uri the uri
	 * @return the boolean
	 */
	private boolean isDynamicCloudService(String uri) {
		Map<String, AgreeDynamicRequestMappingHandlerMapping> dynamicMappingHandler = ApplicationContextProvider.getBeansOfType(AgreeDynamicRequestMappingHandlerMapping.class);
		// True when at least one dynamic handler mapping bean reports the URI as a cloud service.
		long count = dynamicMappingHandler.values()
								  		  .stream()
								  		  .filter(mappingHandler -> {
								  			  // read under the lock that handleMapping holds while it refills the holder
								  			  synchronized (mappingHandler) {
								  				  return mappingHandler.getIsCloudServiceHolder().isCloudService(uri);
								  			  }
								  		  })
								  		  .count();

		return count > 0;
	}

	/**
	 * 从请求路径中获取服务名
	 * @param requestURI
	 * @param isRunOnCloud
	 * @return
	 */
	private String getServiceFromURI(String requestURI, boolean isRunOnCloud) {
		// Splitting "/svc/api/x" gives "", "svc", "api", "x", so index 1 is the first segment: on
		// cloud the key is "svc", and when deployed it is "svc/api". A URI with too few segments
		// yields "", which doFilter rejects.
		String service = "";

		if (!CommonUtils.isEmpty(requestURI) && !CommonUtils.isEmptyArray(requestURI.split("/"))) {
			String[] split = requestURI.split("/");
			if (isRunOnCloud) {
				if (split.length >= 2) {
					service = split[1];
				}
			} else {
				if (split.length >= 3) {
					service = split[1] + "/" + split[2];
				}
			}
		}

		return service;
	}

	/**
	 * 分别从本地容器和CSP缓存目录中获取对应的CloudServiceAPI
	 * @param request
	 * @param service
	 * @param isRunOnCloud
	 * @return
	 * @throws IOException
	 */
	private CloudServiceAPI getAPIByService(ServletRequest request, String service, boolean isRunOnCloud) throws IOException {
		// A hit in the CloudServicePublishDomain cache returns at once, taking cspName from
		// cspNameCache or falling back to the API's service name.
		CloudServicePublishDomain cspd = CloudServicePublishDomain.getInstance();

		CloudServiceAPI api = cspd.get(service);
		if(api != null) {
			// 从本地缓存中获取，直接返回
			 String serviceName=api.getServiceName();
			 String apiName=api.getAPI();
			 saveServiceInfo2ThreadContext(serviceName,apiName);
			 String cspName = cspNameCache.get(service);
			 request.setAttribute("cspName", cspName != null ? cspName : serviceName);

			return api;
		}


		// On a miss the full CSP list is searched; an empty list yields null.
		List<CloudServicePublish> cspList = CspUtil.getAllCSP();


		if(CommonUtils.isEmpty(cspList)) {
			return null;
		}

		// 获取CspName
		CloudServicePublish cloudServicePublish = null;
		if (isRunOnCloud) {
			for (int i = 0; i < cspList.size(); i++) {
				cloudServicePublish = cspList.get(i);
				List<CloudServiceAPI> apis = cloudServicePublish.getAPIs();
				// cspName is overwritten for each publish scanned, so after the loop it holds the
				// path of the matching publish, or of the last one scanned when none matches.
				request.setAttribute("cspName", cspList.get(i).getPath());


				// On cloud the whole key must equal an API name, taken from the first publish in
				// list order that holds one.
				api = apis.stream().filter(cloudServiceAPI -> service.equals(cloudServiceAPI.getAPI())).findAny().orElse(null);

				if (api != null) {
					api.setServiceName(cloudServicePublish.getServiceName());
					break;
				}
			}
		} else {
			// Deployed keys must be exactly "service/api"; the first part selects the publish by
			// service name and the second the API inside it.
			String[] split = service.split("/");
			if(CommonUtils.isEmpty(split) || split.length != 2) {
				return null;
			}
			String serviceName = split[0];
			String apiService = split[1];
			// The attribute is set inside the filter, so it is written only for the publish that
			// matches.
			cloudServicePublish = cspList.stream().filter((csp) -> {
				boolean flag = serviceName.equals(csp.getServiceName());
				if (flag) {
					request.setAttribute("cspName", csp.getPath());
				}
				return flag;
			}).findAny().orElse(null);

			if (CommonUtils.isNull(cloudServicePublish)) {
				return null;
			}

			List<CloudServiceAPI> apiList = cloudServicePublish.getAPIs();

			api = apiList.stream().filter(cloudServiceAPI -> apiService.equals(cloudServiceAPI.getAPI())).findAny().orElse(null);
			if (api != null) {
				api.setServiceName(cloudServicePublish.getServiceName());
			}
		}

		if(api == null) {
			return api;
		}

		// A successful lookup is cached under the same key together with its cspName, so later
		// requests take the fast path above.
		saveServiceInfo2ThreadContext(cloudServicePublish.getServiceName(),api.getAPI());
		Object cspName = request.getAttribute("cspName");
		if (cspName != null) {
			cspNameCache.put(service, cspName.toString());
		}
		cspd.put(service, api);
		return api;
	}

	/**
	 * Null values are skipped, so any earlier ThreadContext value is kept.
	 */
	private void saveServiceInfo2ThreadContext(String serviceName,String api){
		if(!CommonUtils.isNull(serviceName)){
			ThreadContext.put("ab_log_serviceName",serviceName);
		}
		if(!CommonUtils.isNull(api)){
			ThreadContext.put("ab_log_api",api);
		}
	}

	@Override
	public void destroy() {}
	
	/**
	 * 对URL进行处理，按发布定义解析出URL参数
	 * @param api
	 * @param request
	 * @param response
	 */
	private void processURL(CloudServiceAPI api,ServletRequest request,ServletResponse response) {

		if(CommonUtils.isNull(api)) {
			logger.error("服务发布API为空!");
			throw new IllegalArgumentException("服务发布API为空!");
		}

		if (logger.isDebugEnabled()) {
			logger.debug("服务发布API信息:[csdPath:" + api.getCsdPath() + ",发布风格:" + api.getRequestStyle() + ",请求方法:" + api.getMethod() + ",urlPattern:" + api.getUrlPattern() + "]");
		}

		// 获取项目或当前资源的相对路径和文件名称：/csd/test/divideVerify。
		String requestURI = ((HttpServletRequest)request).getRequestURI();


		// The URI only has to contain the API name somewhere, not match it as a whole segment.
		if(!requestURI.contains(api.getAPI())) {
			logger.error("API[" + api.getCsdPath() + "]的访问URI与服务发布文件中的定义不一致！");
			throw new IllegalArgumentException("API[" + api.getCsdPath() + "]的访问URI与服务发布文件中的定义不一致！");
		}

		// For example, serviceName "svc/api" and URI "/svc/api/1/2" leave "/1/2" for the pattern
		// step.
		String prefix = "/" + (String)(request.getAttribute("serviceName"));

		requestURI = requestURI.substring(prefix.length());

		String requestStyle = api.getRequestStyle();

		String urlPattern = api.getUrlPattern();

		drawUrlParamByPattern(request, response, requestURI, urlPattern);
		// For rpc style, query and form parameters are merged into urlInArgs, overwriting
		// same-named URL values; they become urlInArgs on their own when no pattern ran.
		if (RPC.equalsIgnoreCase(requestStyle)) {
			Map<String, Object> requestParams = getRequestParameters(request);

			@SuppressWarnings("unchecked")
			Map<String, Object> urlInArgs = (Map<String, Object>) request.getAttribute("urlInArgs");
			if (urlInArgs != null) {
				urlInArgs.putAll(requestParams);
				request.setAttribute("urlInArgs", urlInArgs);
			} else {
				request.setAttribute("urlInArgs", requestParams);
			}
		}
	}
	
	private Map<String, Object> getRequestParameters(ServletRequest request) {
		Map<String, Object> params = new HashMap<>();
		Enumeration<String> parameterNames = ((HttpServletRequest)request).getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String paraName = parameterNames.nextElement();
			// getParameter keeps only the first value of a repeated parameter.
			String paraValue = request.getParameter(paraName);
			params.put(paraName, paraValue);
		}
		return params;
	}

	/**
	 * 结合发布文件中的定义，从URI和URL参数中解析出参数以方便后续的处理。
	 *
	 * @param request 请求
	 * @param response 响应
	 * @param uri URI
	 * @param urlPattern URrlPattern
	 */
	@SuppressWarnings("unused")
	private void drawUrlParamByPattern(ServletRequest request, ServletResponse response, String uri, String urlPattern) {

		// No pattern means no URL parameters are extracted, and urlInArgs is left unset here.
		if(CommonUtils.isEmpty(urlPattern)) {
			return;
		}

		if(!isLegalPattern(urlPattern)) {
			logger.error("UrlPattern的格式不符合要求,请按照如下的格式重新发布定义UrlPattern！" +
					" 合法的UrlPattern格式: /{参数1}/{参数2}/...");
			throw new IllegalArgumentException("UrlPattern的格式不符合要求,请按照如下的格式重新发布定义UrlPattern！" +
					" 合法的UrlPattern格式: /{参数1}/{参数2}/...");
		}

		if(urlPattern.endsWith("/")) {
			urlPattern = urlPattern.substring(0, urlPattern.length() - 1);
		}

		// "/{id}/{name}" becomes "id/name" and then the keys "id" and "name".
		String[] keys = urlPattern.substring(1).replaceAll("\\{", "")
											  .replaceAll("\\}", "")
											  .split("/");

		String[] urlParams = drawUrlParamFromURI(uri);

		// The URI must carry exactly one segment per key: with that pattern "/1/2" gives {id=1,
		// name=2}, while "/1" throws.
		if(keys.length != urlParams.length) {
			logger.error("请按照UrlPattern的定义要求传递参数！");
			throw new IllegalArgumentException("请按照UrlPattern的定义要求传递参数！");
		}

		Map<String, Object> urlInArgs = new HashMap<>();
		for(int i = 0, l = keys.length; i < l; i++) {
			urlInArgs.put(keys[i], urlParams[i]);
		}

		request.setAttribute("urlInArgs", urlInArgs);
	}

	private boolean isLegalPattern(String urlPattern) {

		// "/{a}" is the shortest legal pattern, hence the minimum length of 4. After an optional
		// trailing slash is trimmed, each segment must be wrapped in braces.
		if(!urlPattern.startsWith("/") || urlPattern.length() < 4) {
			return false;
		}

		if(urlPattern.endsWith("/")) {
			urlPattern = urlPattern.substring(0, urlPattern.length() - 1);
		}

		String[] keys = urlPattern.substring(1).split("/");

		return Arrays.stream(keys)
								 .allMatch(key -> key.startsWith("{") && key.endsWith("}"));
	}

	private String[] drawUrlParamFromURI(String uri) {

		// Returns no segments for an empty or "/" URI, so any non-empty pattern then fails the
		// count check.
		if(CommonUtils.isEmpty(uri) || "/".equals(uri)) {
			return new String[0];
		}

		// One trailing and one leading slash are removed, so "/1/2/" splits into "1" and "2".
		if(uri.endsWith("/") && uri.length() > 1) {
			uri = uri.substring(0, uri.length() - 1);
		}
		if(uri.startsWith("/") && uri.length() > 1) {
			uri = uri.substring(1);
		}


		return uri.split("/");
	}
}
