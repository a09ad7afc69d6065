/*
 * Runs an RCD call against AFA. execute finds a handler class in the map stored in the current
 * Context under "afa_DataHandlerMap", keyed by the rcd path in dotted form. It creates the handler
 * and serializes its prepareRequest map to JSON. It sends that through the AfaRPCClient bean with
 * the AFA meta's mc and tc, the rcd's configID and a new message id, then returns handleResponse's
 * result.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.afa.AfaRPCClient;
import cn.com.drabevia.ab.a5.runtime.afa.MsgIdGenerator;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.alibaba.fastjson.serializer.ValueFilter;

import java.util.Map;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

public class AfaExecuter implements IRCDExecuter {

	@Override
	public Object execute(ABXRCD rcd) {
		// 取得AFA DataHandler
		String requestData = "";
		Map<String, Class<?>> communicationDataHandlers = (Map) Context.getCurrent().get("afa_DataHandlerMap");
		
		String rcdxPath = rcd.getPath();
		if(!CommonUtils.isEmpty(rcdxPath) && rcdxPath.startsWith("/"))
			rcdxPath = rcdxPath.substring(1);
		
		// Example: "/biz/cust/test.rcdx" becomes "biz.cust.test". A null path passes the check
		// above and then throws NullPointerException here.
		rcdxPath = rcdxPath.replace(".rcdx", "").replace("/", ".");
		
		Class<AFADataHandler> dataHandlerClass = (Class<AFADataHandler>) communicationDataHandlers.get(rcdxPath);
		if (CommonUtils.isEmpty(dataHandlerClass)) {
			IllegalStateException ise = new IllegalStateException("准备数据的lfc不存在!");
			throw ise;
		}
		AFADataHandler afaDataHandler = null;
		try {
			// The handler class needs an accessible no-argument constructor. Exceptions thrown by
			// prepareRequest itself are not caught here and propagate unwrapped.
			afaDataHandler = dataHandlerClass.newInstance();
			Map<String, Object> requestDataMap = afaDataHandler.prepareRequest();
			requestData = JSON.toJSONString(requestDataMap, filter, new SerializerFeature[]{
					SerializerFeature.DisableCircularReferenceDetect,
					SerializerFeature.WriteMapNullValue,
					SerializerFeature.WriteNullStringAsEmpty
			});
		} catch (InstantiationException | IllegalAccessException ex) {
			String msg = String.format("调用java[%s]准备请求数据出错!", dataHandlerClass.getCanonicalName());
			IllegalStateException ise = new IllegalStateException(msg, ex);
			throw ise;
		}

		AfaMeta afaMeta = rcd.getMeta().getAfaMeta();
        String mc = afaMeta.getMc();
        String tc = afaMeta.getTc();
        String configID = rcd.getConfigID();
		AfaRPCClient afaRPCClient = ApplicationContextProvider.getBean(AfaRPCClient.class);
		String msgId = MsgIdGenerator.next();
		try {

            InvokeLog.info(String.format("【AFA通讯】请求参数,mc:%s,tc:%s,配置ID:%s,请求唯一ID:%s",
                    mc, tc, configID,  msgId));
            InvokeLog.info(String.format("【AFA通讯】请求报文:%s", requestData));

            Object invokeResult = afaRPCClient.invoke("2", mc, tc, requestData, msgId, configID);
            InvokeLog.info(String.format("【AFA通讯】响应报文:%s", invokeResult));

			return afaDataHandler.handleResponse(invokeResult);
		} catch (Exception e) {
			String errorMsg = String.format("调用afa出错,mc:%s, tc:%s, msgId:%s", mc, tc, msgId);
			IllegalStateException ise = new IllegalStateException(errorMsg, e);
			InvokeLog.error(errorMsg, ise);
			throw ise;
		}
	}

	@Override
	public Object executeAsync(ABXRCD rcd,SessionData sessionData) {
		return null;
	}

	@Override
	public void executeForSearch(ABXRCD rcd, RCDSearchParameters searchParameters) {

	}

	/**
	 * Replaces every null value with "", so with WriteMapNullValue a key mapped to null is written
	 * as "key":"" instead of being dropped.
	 */
	private static ValueFilter filter = new ValueFilter() {
		@Override
		public Object process(Object object, String key, Object value) {
			if(value == null){
				return "";
			}
			return value;
		}
	};
}
