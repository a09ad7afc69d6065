/*
 * A singleton IExceptionListener that only logs each exception at error level.
 */
package cn.com.drabevia.ab.communication;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DefaultExceptionListener implements IExceptionListener {

    public static DefaultExceptionListener INSTANCE = new DefaultExceptionListener();

    private DefaultExceptionListener() {}

    private static final Log logger = LogFactory.getLog(DefaultExceptionListener.class);

    public void onException(Throwable e) {
        // The throwable is passed as the log message object, with no separate throwable argument.
        logger.error(e);
    }
}
