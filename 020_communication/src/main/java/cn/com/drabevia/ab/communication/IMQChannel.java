/*
 * Contract for a message channel: started and stopped explicitly, sends a Properties header with a
 * Map body, hands received messages and exceptions to listeners, and reports its addresses and a
 * connection count.
 */
package cn.com.drabevia.ab.communication;

import java.net.SocketAddress;
import java.util.Map;

public interface  IMQChannel{
    public void setMessageListener(IMessageListener messageListener) throws java.io.IOException;
    public boolean isStarted();
    public void send(java.util.Properties header,Map content) throws java.io.IOException;
    public void setExceptionListener(IExceptionListener exceptionListener);
    public void start() throws java.io.IOException;
    public void stop();
    public SocketAddress getLocalAddress();
    public SocketAddress getRemoteAddress();
    public int getConnections();
}
