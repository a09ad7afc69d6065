/*
 * Sends a ready-made byte payload over a named channel and hands the raw reply back to the process
 * engine. The channel name and bytes come from inArgMap. The default ChannelManager's exchange
 * call does the round trip. The reply is returned under "recvData" with the end "success". Any
 * exception raised inside the try goes to callback.handleException instead, and the success result
 * is then not produced.
 */
package cn.com.drabevia.ab.a5.runtime.logiclet.abeci;

import cn.com.drabevia.ab.a5.abeci.base.AnalyzerManager;
import cn.com.drabevia.ab.a5.abeci.out.core.ChannelManager;
import cn.com.drabevia.ab.a5.abeci.service.EciService;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.End;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Level;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Logiclet;
import cn.com.drabevia.ab.a5.runtime.annotation.logiclet.Parameter;
import cn.com.drabevia.ab.a5.runtime.engine.logiclet.ILogiclet;
import cn.com.drabevia.ab.a5.runtime.engine.process.ProcessResult;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 
 * ABECI通讯组件，在EciLogiclet基础上可传入通道信息
 * 
 */
// @formatter:off
@Logiclet(name = "EciCommLogiclet", caption = "ABECI通讯(不含拼包)", description = "外联通讯组件（可选用EciLogiclet）。在EciLogiclet基础上可传入渠道信息。若不传入unPackPath，则不返回adgKey。mapping格式为[lfc_ade:rcd_ade]", group = "ABECI组件", level = Level.PLATFORM, 
inArgs = { 
		@Parameter(name = "channel", caption = "渠道名"), 
		@Parameter(name = "sendData", caption = "发送数据，类型是byte[]") }, 
out = { 
		@End(name = End.EndType.SUCCESS, caption = "成功") }, 
outArgs = { 
		@Parameter(name = "recvData", caption = "通讯返回数据", description = "通讯返回结果，类型是byte[]") 
		})
// @formatter:on
public class EciCommLogiclet implements ILogiclet {
	private static final Log logger = LogFactory.getLog(EciCommLogiclet.class);

	public void call(Map<String, Object> inArgMap,
			Callback<ProcessResult> callback) {
		// These casts sit outside the try, so a value of the wrong type throws ClassCastException
		// straight out of call rather than through the callback.
		String channelName = (String) inArgMap.get("channel");
		byte[] sendData = (byte[]) inArgMap.get("sendData");
		byte[] recvData = null;
		ChannelManager channelManager = null;
		try {
			channelManager = ChannelManager.getDefault();
			// A missing payload is raised as an exception here so that it reaches the callback
			// like any other failure, before exchange is ever reached.
			if (sendData == null) {
				throw new NullPointerException("无上送数据定义");
			}
			EciService eciService = new EciService(channelManager);
			eciService.setContext(AnalyzerManager.getAnalyzerType(""));

			recvData = channelManager.exchange(channelName, sendData);
			// The reply is decoded with the platform default charset for logging only; the bytes
			// passed on are untouched.
			logger.debug("receive data： " + new String(recvData));
		} catch (Exception e) {
			callback.handleException(e);
			// Returning here keeps the success path from also calling callback.call after the
			// exception was reported.
			return;
		}
		Map<String, Object> outArgMap = new HashMap<String, Object>();
		outArgMap.put("recvData", recvData);
		ProcessResult lr = new ProcessResult();
		lr.setOutArgMap(outArgMap);
		// "success" matches the single SUCCESS end declared in the annotation.
		lr.setEnd("success");
		callback.call(lr);
	}
}
