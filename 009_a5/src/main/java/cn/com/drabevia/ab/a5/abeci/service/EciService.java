/*
 * Drives message packing and unpacking through named analyzers. A caller loads a MessageConfig by
 * resource path, then packData or unPackData fetches a BaseAnalyzer from AnalyzerManager and hands
 * it the config, an optional encoding and the service's AbstractDatagram, in that order, before
 * init. Packing then calls build and exportMessageData; unpacking calls setData and parse. The
 * datagram field is the state every call shares: the String constructor obtains it from
 * AnalyzerManager.getAnalyzerType, the ChannelManager constructor leaves it null until setContext,
 * and unPackData returns it after parsing.
 */
package cn.com.drabevia.ab.a5.abeci.service;

import cn.com.drabevia.ab.a5.abeci.base.AbstractDatagram;
import cn.com.drabevia.ab.a5.abeci.base.AnalyzerManager;
import cn.com.drabevia.ab.a5.abeci.config.MessageConfig;
import cn.com.drabevia.ab.a5.abeci.out.analyzer.BaseAnalyzer;
import cn.com.drabevia.ab.a5.abeci.out.core.ChannelManager;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.resource.ResourceDocumentTable;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class EciService {

	private static final Log logger = LogFactory.getLog(EciService.class);
	private AbstractDatagram context;

	public EciService(ChannelManager channelManager) {
	}

	@SuppressWarnings("unchecked")
	public EciService(String anlyzerName) {
		context = AnalyzerManager.getAnalyzerType(anlyzerName);
	}

	/**
	 * A null path skips the lookup and returns null. A non-null path that the current Context's
	 * ResourceDocumentTable cannot resolve raises an Exception instead.
	 */
	public MessageConfig getMessageConfig(String rcdPath) throws Exception {

		logger.info("加载rcd配置：" + rcdPath);
		MessageConfig messageConfig = null;
		if (rcdPath != null) {
			messageConfig = Context
					.getCurrent().get(ResourceDocumentTable.class)
					.getDocument(rcdPath, MessageConfig.class);

			if (messageConfig == null) {
				throw new Exception("无法找到接收报文配置：" + rcdPath);
			}
		}

		return messageConfig;
	}

	public byte[] packData(MessageConfig requestConfig, String analyzerName)
			throws Exception {
		return packData(requestConfig, analyzerName, null);
	}

	public byte[] packData(MessageConfig requestConfig, String analyzerName,
			String encoding) throws Exception {
		BaseAnalyzer requestAnalyzer = null;
		requestAnalyzer = AnalyzerManager.getAnalyzer(analyzerName);

		if (requestAnalyzer == null) {
			throw new Exception("无法找到发送报文分析器：" + analyzerName);
		}

		requestAnalyzer.setConfig(requestConfig);
		// A null or empty encoding leaves the analyzer's own encoding unchanged.
		if (encoding != null && !"".equals(encoding)) {
			requestAnalyzer.setEncoding(encoding);
		}
		requestAnalyzer.setContext(context);

		requestAnalyzer.init();
		requestAnalyzer.build();
		return requestAnalyzer.exportMessageData();
	}

	@SuppressWarnings("unchecked")
	public AbstractDatagram unPackData(MessageConfig responseConfig,
			String analyzerName, byte[] recvData, String encoding)
			throws Exception {
		BaseAnalyzer responseAnalyzer = null;
		responseAnalyzer = AnalyzerManager.getAnalyzer(analyzerName);

		if (responseAnalyzer == null) {
			throw new Exception("无法找到发送报文分析器：" + analyzerName);
		}

		responseAnalyzer.setConfig(responseConfig);
		if (encoding != null && !"".equals(encoding)) {
			responseAnalyzer.setEncoding(encoding);
		}
		responseAnalyzer.setContext(context);
		responseAnalyzer.init();
		responseAnalyzer.setData(recvData);
		responseAnalyzer.parse();
		// Returns the shared datagram itself, so repeated unpacks hand back the same object that
		// getContext returns.
		return context;
	}

	public AbstractDatagram unPackData(MessageConfig responseConfig,
			String analyzerName, byte[] recvData) throws Exception {
		return unPackData(responseConfig, analyzerName, recvData, null);
	}

	public byte[] exchange(String channelName, Object sendData)
			throws Exception {

		// Stores sendData under "send" in the datagram's config map and returns whatever sits
		// under "recv". That is null if nothing put it there, and a ClassCastException if it is
		// not a byte array.
		context.getConfigMap().put("send", sendData);

		return (byte[]) context.getConfigMap().get("recv");
	}

	public AbstractDatagram getContext() {
		return context;
	}

	public void setContext(AbstractDatagram context) {
		this.context = context;
	}

}
