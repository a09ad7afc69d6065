/*
 * Source of server URLs and a current connection count; ServerUrlProvider reads a provider only
 * while its isWorking returns true.
 */
package cn.com.drabevia.ab.communication;

public interface IServerUrlProvider {
    public static final String DEFAULT_SERVER_URL = "localhost:61616";
    
    public String getServerUrls();
    public int getCurrentConnectionNumber();
    public boolean isWorking();
}
