/*
 * Shared listener that logs each reported exception at error level; the private constructor means
 * the only instance is INSTANCE.
 */
package cn.com.drabevia.ab.testscripts;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultExceptionListener implements IExceptionListener {
	public static DefaultExceptionListener INSTANCE = new DefaultExceptionListener();

	private static final Log logger = LogFactory.getLog(DefaultExceptionListener.class);

	private DefaultExceptionListener() {
	}

	public void onException(Throwable exception) {
		logger.error(exception);
	}

}
