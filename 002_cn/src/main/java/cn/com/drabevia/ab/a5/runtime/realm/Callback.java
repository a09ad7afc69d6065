/*
 * Base for result callbacks: subclasses implement call to receive a value, and handleException
 * forwards to the handler given at construction. DEFAULT pairs IExceptionHandler.DEFAULT with a
 * call that only debug-logs its argument.
 */
package cn.com.drabevia.ab.a5.runtime.realm;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public abstract class Callback<T> implements IExceptionHandler {
	/**
	 * {@link  Callback} default instance object. only logs the argument at debug level.
	 */
	public static final Callback DEFAULT = new Callback(IExceptionHandler.DEFAULT) {

		@Override
		public void call(Object result) {
			if (logger.isDebugEnabled()) {
				logger.debug("Callback: " + toLogString(result));
			}
		}

	};
	/**
	 * legibility to debugger.
	 */
	private static final Log logger = LogFactory.getLog(Callback.class);

	/**
	 * Null gives "null". A string longer than 140 characters keeps its first 120 and last 20
	 * around "...", so a 200-character string logs as 143 characters.
	 */
	private static String toLogString(Object result) {
		if (result == null) {
			return  "null";
		} else {
			String s = result.toString();
			if (s.length() > 140)
				return s.substring(0, 120) + "..." + s.substring(s.length() - 20, s.length());
			else
				return s;
		}
	}

	/**
	 * callback function.
	 * @param result return value.
	 */
	public abstract void call(T result);

	private IExceptionHandler exceptionHandler;

	public Callback(IExceptionHandler exceptionHandler) {
		this.exceptionHandler = exceptionHandler;
	}

	@Override
	public void handleException(Throwable throwable) {
		// A handler passed as null is not checked in the constructor, so the NullPointerException
		// appears here on first use.
		exceptionHandler.handleException(throwable);
	}
}
