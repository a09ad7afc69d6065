/*
 * Posts a caller-supplied message map as JSON to a URL taken from the Spring environment, then
 * routes the flow by the reply. The call method reads the "message" input and fetches the shared
 * RestTemplate bean and the agree.runtime.messageUrl property. It sends the request, stores the
 * reply re-serialized as a JSON string under "result", and ends at "fail" or "success".
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.message;

import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.model.Result;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.utils.CommonUtils;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.web.client.RestTemplate;

/**
 * @Description: 调用消息推送系统发送消息
 *
 */

@Logiclet(caption = "调用消息推送系统发送消息", group = "消息类/发送消息类", name = "PushMessage",
		inArgs = @Parameter(caption = "推送的消息", editorArgs = "Map<String,Object>", name = "message"),
		outArgs = @Parameter(caption = "推送结果", name = "result"),
		out = {
				@End(caption = "成功", description = "成功出口"),
				@End(caption = "失败", description = "失败出口", name = End.EndType.FAIL) })
public class PushMessage implements ILogiclet {
	private static final Log logger = LogFactory.getLog(PushMessage.class);


	@Override
	public void call(Map<String, Object> inArgMap, Callback<ProcessResult> callback) {

		// Unchecked cast: the "message" entry must be a Map, or a ClassCastException is thrown
		// here.
		Map<String, Object> message = (Map<String, Object>) inArgMap.get(MESSAGE);
		// A missing message is reported through handleException and no ProcessResult is delivered,
		// so neither end is reached.
		if (CommonUtils.isNull(message)) {
			IllegalArgumentException exception = new IllegalArgumentException("消息内容不能为空!");
			logger.error("消息内容不能为空!",exception);
			callback.handleException(exception);
			return;
		}
		RestTemplate restTemplate = ApplicationContextProvider.getBean(RestTemplate.class);

		String url  = ApplicationContextProvider.getApplicationContext().getEnvironment()
				.getProperty("agree.runtime.messageUrl",String.class);

		HttpHeaders headers = new HttpHeaders();
		MediaType type = MediaType.parseMediaType("application/json; charset=UTF-8");
		headers.setContentType(type);
		headers.add("Accept", MediaType.APPLICATION_JSON.toString());
		HttpEntity<Map<String, Object>> formEntity = new HttpEntity<Map<String, Object>>(message, headers);

		// The JSON reply body is deserialized into Result, and its code field decides the end
		// below.
		Result response = restTemplate.postForObject( url, formEntity, Result.class);

		String result = JSON.toJSONString(response);

		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("result", result);

		ProcessResult pr = null;
		// Only a non-null reply whose code is exactly 200 counts as success; for example, a code
		// of 201 or 500 ends at "fail" while the reply is still exposed in "result".
		if(CommonUtils.isNull(response) || response.getCode() != 200 ){
			pr = new ProcessResult("fail");
		}else {
			pr = new ProcessResult("success");
		}

		pr.setOutArgMap(outArgMap);
		callback.call(pr);
	}

	// Input key read at the top of call.
	private static final String MESSAGE="message";

}
