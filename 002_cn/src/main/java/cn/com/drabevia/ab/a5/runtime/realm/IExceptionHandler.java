/*
 * Single-method handler for throwables. DEFAULT logs each throwable's message and stack trace at
 * error level through commons-logging.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public interface IExceptionHandler {

	void handleException(Throwable throwable);

	IExceptionHandler DEFAULT = new IExceptionHandler() {

		private Log logger = LogFactory.getLog(IExceptionHandler.class);

		@Override
		public void handleException(Throwable throwable) {
			logger.error(throwable.getMessage(), throwable);
		}
	};

}
