package log.cn.com.agree.ab.a5.runtime;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Static logger for the invoke log: calls into services, databases and other systems. It writes to the log4j2 logger named after this class, so the
 * log configuration can route it to a file of its own.
 */
public class InvokeLog {

	private static final Logger logger = LogManager.getLogger(InvokeLog.class);

	public static void debug(Object message) {
		logger.debug(message);
	}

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
