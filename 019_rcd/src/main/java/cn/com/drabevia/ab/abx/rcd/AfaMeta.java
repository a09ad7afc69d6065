/*
 * Holds the AFA part of an RCD's meta and, as an IMeta, can also run the call itself. execute
 * resolves a data handler from the "afa_DataHandlerMap" in the current Context using the rcd path,
 * and lets it build the request map. It serializes that map to JSON with nulls as empty strings,
 * invokes AfaRPCClient and passes the raw result to the handler's handleResponse. The steps match
 * AfaExecuter.execute.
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

public class AfaMeta implements IMeta {

	private String mc;
	private String tc;
	private String request;
	private String response;

	public String getMc() {
		return mc;
	}

	public void setMc(String mc) {
		this.mc = mc;
	}

	public String getTc() {
		return tc;
	}

	public void setTc(String tc) {
		this.tc = tc;
	}

	public String getRequest() {
		return request;
	}

	public void setRequest(String request) {
		this.request = request;
	}

	public String getResponse() {
		return response;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	@Override
	public Object execute(ABXRCD rcd) {
		// 取得AFA DataHandler
		String requestData = "";
		Map<String, Class<?>> communicationDataHandlers = (Map) Context.getCurrent().get("afa_DataHandlerMap");
		
		String rcdxPath = rcd.getPath();
		if(!CommonUtils.isEmpty(rcdxPath) && rcdxPath.startsWith("/"))
			rcdxPath = rcdxPath.substring(1);
		
		// Turns the rcd path into the map key: the leading slash is dropped, ".rcdx" removed and
		// slashes made dots, so "/x/y.rcdx" looks up "x.y".
		rcdxPath = rcdxPath.replace(".rcdx", "").replace("/", ".");
		
		Class<AFADataHandler> dataHandlerClass = (Class<AFADataHandler>) communicationDataHandlers.get(rcdxPath);
		// An unregistered path raises IllegalStateException before any handler is created or any
		// request is sent.
		if (CommonUtils.isEmpty(dataHandlerClass)) {
			IllegalStateException ise = new IllegalStateException("准备数据的lfc不存在!");
			throw ise;
		}
		AFADataHandler afaDataHandler = null;
		try {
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
		
		// mc and tc are taken from the passed rcd's meta, not from this instance's fields, so
		// execute on one AfaMeta uses whatever meta the given rcd carries.
		AfaMeta afaMeta = rcd.getMeta().getAfaMeta();
		
        String mc = afaMeta.getMc();
        String tc = afaMeta.getTc();
        String configID = rcd.getConfigID();
		AfaRPCClient afaRPCClient = ApplicationContextProvider.getBean(AfaRPCClient.class);
		// A fresh message id is drawn for every call and appears in both the request log and the
		// error message.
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

	/**
	 * Applied to each serialized value; a null becomes "", so {"name": null} is sent as
	 * {"name":""}.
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
