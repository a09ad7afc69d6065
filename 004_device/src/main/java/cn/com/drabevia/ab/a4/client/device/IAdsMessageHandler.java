/*
 * Callback receiving each message DeviceSocketServer gets from ADS.
 */
package cn.com.drabevia.ab.a4.client.device;

public interface IAdsMessageHandler {
	public void handleMessage(String message);

}
