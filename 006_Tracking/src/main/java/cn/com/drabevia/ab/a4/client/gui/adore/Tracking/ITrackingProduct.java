/*
 * Contract for a tracking sink: prepare, send one message, then close the connection.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.Tracking;

public interface ITrackingProduct {

	//初始化
	void init();
	
	//发送数据
	void send();
	
	//销毁连接
	void destory();
	
}
