/*
 * Send-and-receive channel contract: set the listeners, start() to connect, send() a properties
 * map and a content map, and stop() to close.
 */
package cn.com.drabevia.ab.testscripts;

import java.io.IOException;
import java.util.Map;
import java.util.Properties;

/**
 * 对上游简化发送与接收，并对上游隐藏底层通信机制
 */
public interface IMQChannel {
	void addExtraProducers(int producerCount);

	public void setMessageListener(IMessageListener listener) throws IOException;

	int getNumExtraConsumers();

	boolean isStarted();

	void send(Properties msgProperties, Map contentMap) throws IOException;

	void setExceptionListener(IExceptionListener listener);

	public void start() throws IOException;

	public void stop();
}
