/*
 * Supplies server addresses as one string, with a default of localhost on port 61616.
 */
package cn.com.drabevia.ab.testscripts;

/**
 * 提供可能的Autobahn服务器地址。使用者通过isWorking()轮询获取真正的Autobahn服务器地址。
 */
public interface IServerUrlProvider {
	public static final String DEFAULT_SERVER_URL = "localhost:61616";

	public String getServerUrls();

	public boolean isWorking();

}
