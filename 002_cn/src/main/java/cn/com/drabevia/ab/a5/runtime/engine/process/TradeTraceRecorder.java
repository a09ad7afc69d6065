package cn.com.drabevia.ab.a5.runtime.engine.process;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/** Records the trades (by definition path) that ran while recording is open, in its own log. */
public class TradeTraceRecorder {

	private static final Log logger = LogFactory.getLog(TradeTraceRecorder.class);
	private static final TradeTraceRecorder INSTANCE = new TradeTraceRecorder();

	private TradeTraceRecorder() {
	}

	public static TradeTraceRecorder getInstance() {
		return INSTANCE;
	}

	public void saveRecorder(String definitionPath) {
		logger.info("[Recorder]" + definitionPath + " at " + System.currentTimeMillis());
	}
}
