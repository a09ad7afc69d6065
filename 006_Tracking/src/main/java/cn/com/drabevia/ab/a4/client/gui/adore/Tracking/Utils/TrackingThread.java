/*
 * Pool task that calls a sink's init and then send, in that order, away from the caller's thread.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils;

import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.ITrackingProduct;

public class TrackingThread implements Runnable{
	
	ITrackingProduct client;
		public TrackingThread(ITrackingProduct pro) {
		client=pro;
	}

	@Override
	public void run() {
		//初始化连接
		client.init();
		//发送数据
		client.send();
	}

}
