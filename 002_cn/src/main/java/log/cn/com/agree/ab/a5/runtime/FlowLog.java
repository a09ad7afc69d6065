package log.cn.com.agree.ab.a5.runtime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static logger for the flow log: begin, end, jump and exception of each process step. It writes to the log4j2 logger named after this class, so the
 * log configuration can route it to a file of its own.
 */
public class FlowLog {

	private static final Logger logger = LogManager.getLogger(FlowLog.class);

	public static void info(Object message) {
		logger.info(message);
	}

	public static void info(Object message, Throwable t) {
		logger.info(message, t);
	}
}
