/*
 * Adds teller and client details from the shared data model to a tracking event. Each event then
 * goes to a thread pool for sending through KafkaTrancking. One lazily created manager owns the
 * pool. exec fills the JSON fields, wraps the serialised event in a TrackingThread and returns
 * without waiting for delivery. Destory closes the producer shared by all KafkaTrancking
 * instances.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils;

import cn.com.drabevia.ab.a5.runtime.data.DataModel;
import cn.com.drabevia.ab.a5.runtime.data.SharedDataModelManager;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;
import cn.com.drabevia.ab.a5.runtime.context.Context;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TrackingManager {

	private static final Log logger = LogFactory.getLog(TrackingManager.class);

	static TrackingManager instance = null;

	/**
	 * Selects the sink; in exec and Destory every value, including the default kafka, leads to
	 * KafkaTrancking.
	 */
	String TypeOfTracking = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking",
			"TypeOfTracking", "kafka");

	/**
	 * Static but reassigned by each constructor call, so the most recently built manager decides
	 * which pool runs tasks.
	 */
	static Executor executor;

	public static TrackingManager getInstance() {
		if (instance == null) {
			instance = new TrackingManager();
		}

		return instance;
	}

	public TrackingManager() {
		// Core 5, maximum 10, but because the LinkedBlockingQueue is unbounded the pool stays at 5
		// threads and extra tasks wait in the queue.
		executor = new ThreadPoolExecutor(5, 10, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

	public void exec(JSONObject json) {

		SharedDataModelManager sdmm = null;
		// Uses the first child context that offers a SharedDataModelManager; if none does, the
		// event is sent without teller or client fields.
		for (Context context : Context.getBase().getChildren()) {
			sdmm = context.get(SharedDataModelManager.class);
			if (sdmm != null) {
				break;
			}
		}
		if (sdmm != null) {
			DataModel tellerInfo = sdmm.getDataModel("TellerInfo");

			if (tellerInfo == null) {

				logger.info("tellerInfo为空:");

				// With no TellerInfo model, both identity fields get the same fixed placeholder.
				json.put("tlid", "anymous");
				json.put("orgno", "anymous");
			} else {
				logger.info("tellerInfo不为空:");
				json.put("tlid", tellerInfo.get("UserNum"));
				json.put("orgno", tellerInfo.get("BranchNum"));
			}

			DataModel clientInfo = sdmm.getDataModel("ClientInfo");

			// Without ClientInfo, the oid, mac and abcip fields are left out of the event.
			if (clientInfo != null) {

				json.put("oid", clientInfo.get("OID"));
				json.put("mac", clientInfo.get("MAC"));
				json.put("abcip", clientInfo.get("IP"));

				// 获取当前事件类型配置的消息发送类型
				String send = (String) clientInfo.get(json.getString("event_type"));
				logger.info("当前事件类型：" + json.getString("event_type") + "" + "配置的消息发送类型为:" + send);

			}
		}
		TrackingThread track = null;

		switch (TypeOfTracking) {
		case "kafka":
			// The event is serialised here on the caller's thread, so later changes to json do not
			// reach the sent message.
			track = new TrackingThread(new KafkaTrancking(json.toJSONString()));
			executor.execute(track);
			return;
		default:
			track = new TrackingThread(new KafkaTrancking(json.toJSONString()));
			executor.execute(track);
			return;
		}
	}

	public void Destory() {
		switch (TypeOfTracking) {
		case "kafka":
			// A fresh instance is enough because destory only touches the static producer.
			new KafkaTrancking().destory();
			return;
		default:
			new KafkaTrancking().destory();
			return;
		}
	}

}
