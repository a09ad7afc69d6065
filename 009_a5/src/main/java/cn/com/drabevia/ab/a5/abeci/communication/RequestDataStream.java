/*
 * A stream request that adds an OutputData and a context map; it reports DATA_STREAM instead of
 * the inherited STREAM_TYPE.
 */
package cn.com.drabevia.ab.a5.abeci.communication;

import java.util.Map;

/**
 * <pre>
 *  <b>流方式请求输出数据类</b>
 * </pre>
 */
public class RequestDataStream extends RequestStream {

	private OutputData outputData;

	private Map context;

	public OutputData getOutputData() {
		return outputData;
	}

	public void setOutputData(OutputData outputData) {
		this.outputData = outputData;
	}

	/**
	 * Overrides RequestStream's STREAM_TYPE, so callers branching on getType can tell the two
	 * apart.
	 */
	public int getType() {
		return DATA_STREAM;
	}

	public Map getContext() {
		return context;
	}

	public void setContext(Map context) {
		this.context = context;
	}

}
