package cn.com.drabevia.ab.a5.runtime.service.executor;

import cn.com.drabevia.ab.a5.runtime.cache.trade.ITradeConstants;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.csd.CloudServiceDefinition;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServiceAPI;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublish;
import cn.com.drabevia.ab.a5.runtime.csp.CloudServicePublishDomain;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.data.SessionMeta;
import cn.com.drabevia.ab.a5.runtime.data.RequestDataModel;
import cn.com.drabevia.ab.a5.runtime.realm.DataModelRealm;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.sdk.RequestDataMap;
import cn.com.drabevia.ab.a5.runtime.sdk.ResponseDataMap;
import cn.com.drabevia.ab.a5.runtime.service.handler.ResponseResult;
import cn.com.drabevia.ab.a5.runtime.trade.IConnection;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeHangon;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeRequest;
import cn.com.drabevia.ab.a5.runtime.trade.InvokeResponse;
import cn.com.drabevia.ab.a5.runtime.trade.IssueRequest;
import cn.com.drabevia.ab.a5.runtime.trade.TradeServer;
import cn.com.drabevia.ab.a5.runtime.utils.CspUtil;
import cn.com.drabevia.adps.AdpsException;
import cn.com.drabevia.adps.AdpsInstance;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;

/**
 * Runs a published service: the service's definition (.csd) names the logic flow that implements
 * it, which the TradeServer runs in a session of its own, with the request body as the flow's in
 * args and as the request data (and a RequestDataModel, the session's log context). The answer is
 * the ResponseResult the flow filled; when the flow set no result of its own, it is
 * {"OutArgs": {errorcode, msg, ...}, "result": response data}.
 */
@Component
public class ServiceControlExecutor {

	private static final ValueFilter NULL_AS_EMPTY = new ValueFilter() {
		public Object process(Object obj, String name, Object value) {
			return value == null ? "" : value;
		}
	};

	private final TradeServer tradeServer = new TradeServer();

	/**
	 * The service the request filter found for this HTTP request ("serviceName" attribute).
	 * prepareSession is the request handler's preparation of the service's session (its log
	 * context), done before the flow starts.
	 */
	public ResponseResult runHandlerService(HttpServletRequest req, HttpServletResponse response, Map<String, Object> body,
			BiConsumer<CloudServiceAPI, Context> prepareSession) {
		String service = (String) req.getAttribute("serviceName");
		CloudServiceAPI api = CloudServicePublishDomain.getInstance().get(service);
		if (api == null) {
			throw new IllegalArgumentException(service + "服务发布API对象为空！");
		}
		Map<String, Object> jsonMap = body == null ? new LinkedHashMap<String, Object>() : body;
		Object urlInArgs = req.getAttribute("urlInArgs");
		if (urlInArgs != null) {
			jsonMap.put("urlInArgs", urlInArgs);
		}
		return runCsd(api, jsonMap, req, prepareSession);
	}

	/** The service named "serviceName/api", as published by the workspace. */
	public ResponseResult runCsdServiceName(String serviceName, Map<String, Object> body) throws IOException {
		CloudServiceAPI api = CloudServicePublishDomain.getInstance().get(serviceName);
		if (api == null) {
			String[] split = serviceName.split("/");
			if (split.length == 2) {
				for (CloudServicePublish csp : CspUtil.getAllCSP()) {
					if (split[0].equals(csp.getServiceName())) {
						for (CloudServiceAPI a : csp.getAPIs()) {
							if (split[1].equals(a.getAPI())) {
								a.setServiceName(csp.getServiceName());
								api = a;
							}
						}
					}
				}
			}
			if (api == null) {
				throw new IllegalArgumentException(serviceName + "服务发布API对象为空！");
			}
			CloudServicePublishDomain.getInstance().put(serviceName, api);
		}
		return runCsd(api, body == null ? new LinkedHashMap<String, Object>() : body, null, null);
	}

	private ResponseResult runCsd(CloudServiceAPI api, Map<String, Object> body, HttpServletRequest req,
			BiConsumer<CloudServiceAPI, Context> prepareSession) {
		CloudServiceDefinition csd;
		try {
			csd = Context.getCurrent().get(ResourceDocumentTable.class).getDocument(api.getCsdPath(), CloudServiceDefinition.class);
		} catch (IOException e) {
			throw new IllegalStateException("读取服务定义失败: " + api.getCsdPath(), e);
		}
		final Context session = Context.getBase().getSub("service/" + UUID.randomUUID().toString(), true);
		try {
			ResponseResult responseResult = new ResponseResult();
			session.set(ResponseResult.class, responseResult);
			// the HTTP request, for logiclets that read it (UploadFileForBreakPoint); none for runCsdServiceName
			session.set(HttpServletRequest.class, req);
			if (req != null) {
				session.set(SessionData.class, sessionData(req, body));
			}
			RequestDataMap requestData = new RequestDataMap();
			for (Map.Entry<String, Object> e : body.entrySet()) {
				if (e.getKey() != null && e.getValue() != null) {
					requestData.put(e.getKey(), e.getValue());
				}
			}
			session.set(RequestDataMap.class, requestData);
			// the session's data model realm (the trade server keeps it), and its request data model
			session.set(DataModelRealm.class, new DataModelRealm(session));
			session.set(RequestDataModel.class, RequestDataModel.create(session));
			if (prepareSession != null) {
				prepareSession.accept(api, session);
			}
			ResponseDataMap responseData = new ResponseDataMap();
			session.set(ResponseDataMap.class, responseData);

			InvokeRequest invokeRequest = new InvokeRequest();
			invokeRequest.setName(csd.getServiceMetadata().getLfcPath());
			invokeRequest.setInArgMap(new HashMap<String, Object>(body));
			tradeServer.onServiceInvokeRequest(new IConnection() {
				public Context getSessionContext() {
					return session;
				}

				public void sendInvokeHangon(InvokeHangon invokeHangon) {
				}

				public void sendInvokeResponse(InvokeResponse invokeResponse) {
				}

				public void sendIssueRequest(IssueRequest issueRequest) {
					throw new UnsupportedOperationException("A service call has no client to issue to");
				}
			}, invokeRequest, body);

			if (responseResult.getResult() == null) {
				Map<String, Object> outArgs = new HashMap<String, Object>();
				outArgs.put("errorcode", responseResult.getErrorCode());
				outArgs.put("msg", responseResult.getMessage());
				outArgs.putAll(responseResult.getOther());
				Map<String, Object> result = new HashMap<String, Object>();
				result.put("OutArgs", outArgs);
				result.put("result", responseData);
				responseResult.setResult(JSON.toJSONString(result, NULL_AS_EMPTY, SerializerFeature.DisableCircularReferenceDetect,
						SerializerFeature.WriteMapNullValue, SerializerFeature.WriteNullStringAsEmpty));
			}
			return responseResult;
		} finally {
			session.dispose();
		}
	}

	/**
	 * The trade session the request's headers name: the one kept in ADPS under its session id
	 * (X-ABS-SessionId), else a new one, with the step key, module, trade, title and variable JSON
	 * of the X-ABX- headers and the request body as its request data.
	 */
	private static SessionData sessionData(HttpServletRequest req, Map<String, Object> body) {
		String sessionId = req.getHeader(ITradeConstants.SESSION_ID);
		Object stored;
		try {
			stored = sessionId == null ? null : ApplicationContextProvider.getBean(AdpsInstance.class).get(sessionId, String.class);
		} catch (AdpsException e) {
			throw new IllegalStateException("Adps-->读取会话数据异常,sessionID[" + sessionId + "]", e);
		}
		SessionData sessionData = stored == null ? new SessionData() : JSON.parseObject((String) stored, SessionData.class);
		SessionMeta meta = sessionData.getSessionMeta();
		meta.setSessionID(sessionId);
		meta.setStepKey(req.getHeader("X-ABX-StepKey"));
		meta.setModuleName(req.getHeader("X-ABX-ModuleName"));
		meta.setTradeName(req.getHeader("X-ABX-TradeName"));
		meta.setTradeTitle(req.getHeader("X-ABX-TradeTitle"));
		meta.setVariableJson(req.getHeader("X-ABX-VariableJson"));
		sessionData.setRequestData(body);
		return sessionData;
	}
}
