/*
 * Shared base for request handlers that readies a service's session before it runs. prepareSession
 * fetches the session's RequestDataModel, makes sure a RequestInfo exists and carries the
 * X-ABS-SessionId header, copies trace headers such as TradeId and TraceId into either the
 * RequestDataModel or the log4j ThreadContext, and then records service name, API name and caller
 * IP. Missing headers get fixed default values. The caller IP comes from proxy headers or the
 * socket, and loopback callers map to this host's address, cached in a static field.
 */
package cn.com.drabevia.ab.a5.runtime.service.handler;

import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServiceAPI;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;
import cn.com.drabevia.ab.a5.runtime.service.entity.RequestInfo;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;
import cn.com.drabevia.ab.a5.runtime.utils.LoglevelControlUtil;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.logging.log4j.ThreadContext;

public abstract class AbstractRequestHandler implements IRequestHandler {
	
	private static final Log logger = LogFactory.getLog(AbstractRequestHandler.class);
	
	/**
	 * Filled on the first loopback request and reused afterwards; being static, one value is
	 * shared by every subclass instance.
	 */
	private static String localIP = null;
	
	@Override
	public abstract ResponseResult handle(HttpServletRequest req,HttpServletResponse response, Map<String,Object> body);

	
	
	/**
	 * 获取请求的HEADER信息
	 * @param req
	 * @return
	 */
	public Map<String,String> getRequestHeaders(HttpServletRequest req){
		// 将请求头中的头信息收集到Map中
		Enumeration<String> headNames = req.getHeaderNames();
		// A header sent several times keeps only the value getHeader returns, which is the first
		// one.
		Map<String,String> headNamesMap = new HashMap<String,String>();
		while (headNames.hasMoreElements()) {
			String headName = headNames.nextElement();
			headNamesMap.put(headName, req.getHeader(headName));
		}
		return headNamesMap;	
	}
	
	
	/**
	 * 保存必要的请求信息
	 * @param rdm 所有的参数信息
	 * @param api 服务信息
	 * @param receiveIp 请求IP
	 */
	public void saveServiceInfo(RequestDataModel rdm,CloudServiceAPI api, String receiveIp){
		String serviceName = api.getServiceName();
		String apiName = api.getAPI();
		// Service and API names are stored only when non-empty, so an earlier value under those
		// keys survives; the receive IP is always written.
		if (!CommonUtils.isEmpty(serviceName)) {
			rdm.set("__service__", serviceName);
		}
		if (!CommonUtils.isEmpty(apiName)) {
			rdm.set("__api__", apiName);
		}
		rdm.set("__aase_receive_ip", receiveIp);
	}
	
	/**
	 * Readies the session of the service that answers this request, before the service's flow
	 * starts (ServiceControlExecutor hands the session here): its RequestInfo and log context, and
	 * the service's info in its RequestDataModel.
	 */
	protected void prepareSession(HttpServletRequest req, CloudServiceAPI api, Context session) {
		RequestDataModel rdm = session.get(RequestDataModel.class);
		// prepareContext runs before saveServiceInfo; if getRemoteIP throws for a loopback caller,
		// the context is already filled but the service keys are not.
		prepareContext(req, api, rdm, session);
		saveServiceInfo(rdm, api, getRemoteIP(req));
	}

	/**
	 * 保存请求上下文的相关信息
	 * @param httpRequest 请求
	 * @param api 服务信息
	 * @param rdm 请求的所有参数
	 */
	public void prepareContext(HttpServletRequest httpRequest,CloudServiceAPI api, RequestDataModel rdm,Context channelContext) {
		//从header中获取ABS的session信息并保存到RequestInfo
		this.prepareReqeustInfo(httpRequest, channelContext);
		// The flag picks one sink: when set, log fields go into the RequestDataModel as ab_log_*
		// keys; otherwise into log4j's per-thread ThreadContext.
		if(LoglevelControlUtil.isUseAgreeContext()) {
			this.prepareAgreeContext(httpRequest, api, rdm);
		}else {
			this.prepareThreadContext(httpRequest);
		}
	}
	

	//该方法会先检查channelContext中有无RequestInfo, 若没有,则新建并set到channelContext
	private void prepareReqeustInfo(HttpServletRequest request,Context channelContext) {
		//获取ABS透传下来的session
		String sessionId = request.getHeader("X-ABS-SessionId");
		
		//set到requestInfo, 若原本没有requestInfo, 则先新建一个
		RequestInfo requestInfo = channelContext.getLocal(RequestInfo.class);
		// An existing RequestInfo is reused; a new one is created and stored only when the lookup
		// returns null.
		if (requestInfo == null) {
			requestInfo = new RequestInfo();
			channelContext.set(RequestInfo.class,requestInfo);
		}
		// An absent or empty header leaves any session id already on the RequestInfo unchanged.
		if (!CommonUtils.isEmpty(sessionId)) {
			requestInfo.setSessionId(sessionId);
		}
	}
	
	/**
	 * 保存请求上下文的相关信息
	 * @param httpRequest 请求
	 * @param api 服务信息
	 * @param rdm 请求的所有参数
	 */
	private void prepareAgreeContext(HttpServletRequest httpRequest,CloudServiceAPI api, RequestDataModel rdm) {		
		//将所有的请求息保存放入上下文中
		rdm.set("ab_log_serviceName", api.getServiceName());
		rdm.set("ab_log_api", api.getAPI());
		
		String tradeId= httpRequest.getHeader("TradeId");		
		String serviceStepId= httpRequest.getHeader("ServiceStepId");
		String requestId= httpRequest.getHeader("RequestId");
		String branchNum= httpRequest.getHeader("BranchNum");
		String userNumNo= httpRequest.getHeader("UserNum");
		String traceId= httpRequest.getHeader("TraceId");
		// The flag is true when either BranchNum or UserNum is missing or empty, even though
		// defaults are filled in below.
		if (CommonUtils.isEmpty(branchNum) || CommonUtils.isEmpty(userNumNo)) {
			rdm.set("ab_log_no_userNum_or_branchNum", true);
		}else {
			rdm.set("ab_log_no_userNum_or_branchNum", false);
		}
		//如没有trade id 则置为0
		if(!CommonUtils.isEmpty(tradeId)) {
			rdm.set("ab_log_tradeId", tradeId);
		}else {
			rdm.set("ab_log_tradeId", "0");
		}
		//如有serviceStepId则加1，否则置为0
		if(!CommonUtils.isEmpty(serviceStepId)) {
			// The header must be a decimal int or parseInt throws NumberFormatException; "3"
			// becomes "4", while an absent header gives "0", so a received "0" yields "1" and
			// differs from a missing one.
			int step = Integer.parseInt(serviceStepId);
			step++;
			rdm.set("ab_log_serviceStepId", String.valueOf(step));
		}else {
			rdm.set("ab_log_serviceStepId", "0");
		}
		if(!CommonUtils.isEmpty(requestId)) {
			rdm.set("ab_log_requestId",requestId);
		}else {
			rdm.set("ab_log_requestId","0");
		}
		if(!CommonUtils.isEmpty(branchNum)) {
			rdm.set("ab_log_BranchNum",branchNum);
		}else {
			// Absent values get fixed placeholders: "0000" for branch, "000000" for user, and a
			// run of zeros for the trace id.
			rdm.set("ab_log_BranchNum","0000");
		}
		if(!CommonUtils.isEmpty(userNumNo)) {
			rdm.set("ab_log_userNumNo",userNumNo);
		}else {
			rdm.set("ab_log_userNumNo","000000");
		}
		if(!CommonUtils.isEmpty(traceId)) {
			rdm.set("ab_log_traceId", traceId);
		}else {
			rdm.set("ab_log_traceId", "00000000000000000000");
		}
		
	 
		
	}
	
	
	/**
	 * 保存请求上下文的相关信息
	 * @param httpRequest 请求	 
	 */
	private void prepareThreadContext(HttpServletRequest httpRequest) {		
		//将所有的请求息保存放入上下文中
		String tradeId= httpRequest.getHeader("TradeId");		
		String serviceStepId= httpRequest.getHeader("ServiceStepId");
		String requestId= httpRequest.getHeader("RequestId");
		String branchNum= httpRequest.getHeader("BranchNum");
		String userNumNo= httpRequest.getHeader("UserNum");
		String traceId= httpRequest.getHeader("TraceId");

		//如没有trade id 则置为0
		if(!CommonUtils.isEmpty(tradeId)) {
			ThreadContext.put("ab_log_tradeId", tradeId);
		}else {
			ThreadContext.put("ab_log_tradeId", "0");
		}
		//如有serviceStepId则加1，否则置为0
		if(!CommonUtils.isEmpty(serviceStepId)) {
			// Same rules as prepareAgreeContext; ThreadContext is per thread, so these values stay
			// on a pooled thread until overwritten or cleared.
			int step = Integer.parseInt(serviceStepId);
			step++;
			ThreadContext.put("ab_log_serviceStepId", String.valueOf(step));
		}else {
			ThreadContext.put("ab_log_serviceStepId", "0");
		}
		if(!CommonUtils.isEmpty(requestId)) {
			ThreadContext.put("ab_log_requestId",requestId);
		}else {
			ThreadContext.put("ab_log_requestId","0");
		}
		if(!CommonUtils.isEmpty(branchNum)) {
			ThreadContext.put("ab_log_BranchNum",branchNum);
		}else {
			ThreadContext.put("ab_log_BranchNum","0000");
		}
		if(!CommonUtils.isEmpty(userNumNo)) {
			ThreadContext.put("ab_log_userNumNo",userNumNo);
		}else {
			ThreadContext.put("ab_log_userNumNo","000000");
		}
		if(!CommonUtils.isEmpty(traceId)) {
			ThreadContext.put("ab_log_traceId", traceId);
		}else {
			ThreadContext.put("ab_log_traceId", "00000000000000000000");
		}
	}
	
	 /**
     * 获取请求来源IP地址, 本机回环地址的请求返回本机IP
     *
     * @param request HttpServletRequest
     */
	public String getRemoteIP(HttpServletRequest request) {
		String ip = request.getHeader("x-forwarded-for");
		// Each fallback applies when the previous value is null, empty or "unknown" in any case:
		// x-forwarded-for "UNKNOWN" with no proxy headers ends at getRemoteAddr. A forwarded list
		// is returned whole, not split.
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getHeader("WL-Proxy-Client-IP");
		}
		if (ip == null || ip.length() == 0 || "unknown".equalsIgnoreCase(ip)) {
			ip = request.getRemoteAddr();
		}
		
		// The loopback test checks the socket address, not the header-derived ip, so a local
		// caller gets this host's address even when it sent x-forwarded-for.
		if("0:0:0:0:0:0:0:1".equals(request.getRemoteAddr())||"127.0.0.1".equals(request.getRemoteAddr())) {
			if(CommonUtils.isEmpty(localIP)) {
				try {
					InetAddress ipAddr = InetAddress.getLocalHost();
					localIP = ipAddr.getHostAddress();
					return localIP;
				}catch(UnknownHostException e) {
					logger.error("获取本机IP异常,无法进行调试："+e.getMessage());	
					// A lookup failure ends the request with IllegalStateException instead of
					// returning an address.
					throw new IllegalStateException("获取ABS服务端IP异常,无法进行调试");				
				}	
			}else {
				return localIP;
			}	
		}else {
			// Non-loopback callers get the header or socket value found above.
			return ip;
		}
		
	}
}
