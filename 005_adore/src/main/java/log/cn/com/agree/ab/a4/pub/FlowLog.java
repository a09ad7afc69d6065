package log.cn.com.agree.ab.a4.pub;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The client's flow log: start, end and failures of the flows it runs. It writes to the logger
 * named after this class, so the log configuration can route it to a file of its own.
 */
public class FlowLog {

	private static final Log logger = LogFactory.getLog(FlowLog.class);

	public static void info(Object message) {
		logger.info(message);
	}

	public static void error(Object message) {
		logger.error(message);
	}

	public static void error(Object message, Throwable t) {
		logger.error(message, t);
	}
}
