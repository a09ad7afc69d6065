/*
 * Executes an ABXRCD as one synchronous ESB call. The rcd path is reduced to a dotted key, and the
 * handler class found under that key in the context map "afa_DataHandlerMap" is instantiated. That
 * instance supplies the request map, sent as fastjson JSON text, and the headers. Protocol,
 * message format, API name and encoding are read from the rcd's ESBMeta and the configID from the
 * rcd itself. The EsbRPCClient bean makes the call, and the same handler turns the reply into the
 * result.
 */
package cn.com.drabevia.ab.abx.rcd;

import cn.com.drabevia.ab.a5.runtime.afa.EsbRPCClient;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.data.SessionData;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import log.cn.com.agree.ab.a5.runtime.InvokeLog;

public class EsbExecuter implements IRCDExecuter {

	@Override
	public Object execute(ABXRCD rcd) {
		String requestData = "";
		// 通信服务的请求报文头
		Map<String, String> prepareRequestHeader = new HashMap<String, String>();
		// 通信服务数据处理类集合(所有的通信服务数据处理类),key=dataHandler的全名称
		Map<String, Class<?>> communicationDataHandlers = (Map<String, Class<?>>) Context.getCurrent()
				.get("afa_DataHandlerMap");

		// 当前的rcdx服务路径
		String rcdxPath = rcd.getPath();
		// 如果开头是/，那么去掉
		if (!CommonUtils.isEmpty(rcdxPath) && rcdxPath.startsWith("/")) {
			// Only a single leading slash is removed.
			rcdxPath = rcdxPath.substring(1);
		}
		// 去掉 .rcdx，并且将/替换成.
		rcdxPath = rcdxPath.replace(".rcdx", "");
		// ".rcdx" is removed wherever it occurs, then each "/" becomes "."; for example,
		// "/pay/Transfer.rcdx" yields the key "pay.Transfer".
		rcdxPath = rcdxPath.replace("/", ".");

		Class<AFADataHandler> dataHandlerClass = (Class<AFADataHandler>) communicationDataHandlers.get(rcdxPath);

		// A missing handler class ends the call with an IllegalStateException.
		if (CommonUtils.isEmpty(dataHandlerClass)) {
			IllegalStateException ise = new IllegalStateException("准备数据的lfc不存在!");
			throw ise;
		}

		AFADataHandler afaDataHandler = null;
		// 组装请求报文头和请求数据
		try {
			// Reflection failures are wrapped with the handler's canonical class name. Runtime
			// exceptions from prepareRequest or prepareRequestHeader pass through unchanged.
			afaDataHandler = dataHandlerClass.newInstance();
			Map<String, Object> requestDataMap = afaDataHandler.prepareRequest();

			requestData = JSON.toJSONString(requestDataMap);
			
			prepareRequestHeader = afaDataHandler.prepareRequestHeader();
			// Substitutes an empty map so invoke never receives null headers.
			if (prepareRequestHeader == null) {
				prepareRequestHeader = new HashMap<String, String>();
			}
			
		} catch (InstantiationException | IllegalAccessException e1) {
			String msg = String.format("调用Esb服务[%s]准备请求数据出错!", dataHandlerClass.getCanonicalName());
			IllegalStateException ise = new IllegalStateException(msg, e1);
			throw ise;
		}

		ESBMeta esbMeta = rcd.getMeta().getEsbMeta();
		String protocol = esbMeta.getProtocol();
		String msgFormat = esbMeta.getMsgFormat();
		String apiName = esbMeta.getApiName();
		String configID = rcd.getConfigID();
		String msgEncode=esbMeta.getMsgEncode();
		// A null or empty encoding falls back to UTF-8.
		if(msgEncode==null || msgEncode.length()<=0) {
			msgEncode="UTF-8";
		}
		// 获取EsbRPCClient
		EsbRPCClient esbRPCClient = ApplicationContextProvider.getBean(EsbRPCClient.class);

		// From here on, every exception is wrapped in an IllegalStateException, logged once and
		// rethrown.
		try {
			// 日志
			InvokeLog.info(String.format("【ESB通讯】请求参数,protocol:%s,msgFormat:%s,apiName:%s,configID:%s", protocol, msgFormat,
					apiName, configID));
			InvokeLog.info(String.format("【ESB通讯】请求报文:%s", requestData));

			// 调用ESB的RPC方式,返回结果数据
			Object invokeResult = esbRPCClient.invoke(prepareRequestHeader, requestData, protocol, msgFormat,msgEncode,apiName,configID);

			// 日志
			InvokeLog.info(String.format("【ESB通讯】响应报文:%s", invokeResult));

			// Returns whatever the handler makes of the raw reply.
			return afaDataHandler.handleResponse(invokeResult);
		} catch (Exception e) {
			String errorMsg = String.format("调用esb出错,protocol:%s,msgFormat:%s,apiName:%s,configID:%s", protocol, msgFormat,
					apiName, configID);
			IllegalStateException ise = new IllegalStateException(errorMsg, e);

			// 日志
			InvokeLog.error(errorMsg, ise);

			throw ise;

		}
	}

	@Override
	public Object executeAsync(ABXRCD rcd, SessionData sessionData) {
		return null;
	}

	@Override
	public void executeForSearch(ABXRCD rcd, RCDSearchParameters pars) {
		
	}

}
