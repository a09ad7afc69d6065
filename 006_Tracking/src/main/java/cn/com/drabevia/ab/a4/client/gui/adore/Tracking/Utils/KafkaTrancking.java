/*
 * Sends one tracking message per instance to a Kafka topic. All instances share one Kafka
 * producer, built when the class loads from the server and topic in preferences. Each instance
 * carries one message string, and send publishes it asynchronously with a callback that only logs
 * the outcome. While the producer is null, messages go into a bounded static queue instead. The
 * first send that finds a producer drains that queue before its own message and turns caching off.
 * destory closes the shared producer, so any instance shuts it down for all of them.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils;

import cn.com.drabevia.ab.a4.client.gui.adore.Tracking.ITrackingProduct;
import cn.com.drabevia.ab.a4.pub.preferences.PreferencesServiceFactory;

import java.util.Properties;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.kafka.clients.producer.Callback;
import org.apache.kafka.clients.producer.KafkaProducer;
import org.apache.kafka.clients.producer.Producer;
import org.apache.kafka.clients.producer.ProducerRecord;
import org.apache.kafka.clients.producer.RecordMetadata;

public class KafkaTrancking implements ITrackingProduct {

	private static final Log logger = LogFactory.getLog(KafkaTrancking.class);

	/**
	 * Holds messages offered while the producer is null; it is shared by all instances and pool
	 * threads, hence the concurrent queue.
	 */
	static ConcurrentLinkedQueue<String> queue = new ConcurrentLinkedQueue<String>();

	/**
	 * True while caching is allowed; the first send that has a producer sets it to false, and
	 * nothing in this class sets it back.
	 */
	static AtomicBoolean flag = new AtomicBoolean(true);

	/**
	 * Cap on cached messages, default 100; at that default the 101st message offered before a
	 * producer exists is not queued, and only the uninitialised notice is logged for it.
	 */
	static int TrackingQueueSize = PreferencesServiceFactory.getService().getInt("cn.com.drabevia.ab.a4.client.gui.adore.Tracking",
			"TrackingQueueSize", 100);

	private static final String BOOTSTRAP_SERVERS = PreferencesServiceFactory.getService()
			.getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking", "bootstrapserver", "192.168.1.12:9092");

	private static final String TOPIC = PreferencesServiceFactory.getService().getString("cn.com.drabevia.ab.a4.client.gui.adore.Tracking",
			"topic", "test");

	static {
		logger.info("bootstrapserver:" + BOOTSTRAP_SERVERS);
		logger.info("topic:" + TOPIC);
	}

	static Producer<String, String> producer = null;

	// 初始化 kafka 指定连接
	static {
		// Static initialisers run in textual order, so the server and topic above are already read
		// here; if construction throws, the error is logged and producer stays null, which puts
		// send into caching mode.
		try {
			

			if (producer == null) {
				Properties producerProps = new Properties();
				producerProps.put("bootstrap.servers", BOOTSTRAP_SERVERS);
				producerProps.put("key.serializer", "org.apache.kafka.common.serialization.StringSerializer");
				producerProps.put("value.serializer", "org.apache.kafka.common.serialization.StringSerializer");
				producer = new KafkaProducer<String, String>(producerProps);
			}
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * The single payload this instance sends; it is null when built with the no-argument
	 * constructor, as TrackingManager does for shutdown.
	 */
	String msg;

	public KafkaTrancking() {
		super();
	}

	public KafkaTrancking(String str) {
		msg = str;
	}

	/**
	 * Nothing to set up per instance, since the producer is static and built at class load.
	 */
	@Override
	public void init() {

	}

	@Override
	public void send() {

		// The record has no key, so the producer's partitioner picks the partition.
		ProducerRecord<String, String> record = new ProducerRecord<String, String>(TOPIC, msg);

		// producer 初始化失败时 将消息放入缓存队列
		if (producer == null) {
			// The message is cached only while flag is true and the queue is below
			// TrackingQueueSize, otherwise it is dropped; either way nothing is sent on this path.
			logger.info("[Track] 埋点未初始化成功 ");
			// 判断是否需要缓存
			if (flag.get() && queue.size() < TrackingQueueSize) {
				// 控制缓存大小
				logger.debug("[Track] 添加当前信息到缓存对列:" + msg + ":" + queue.offer(msg));
			}
			return;
		}

		// 先发送缓存队列中的消息 之后不再缓存
		flag.set(false);
		logger.debug("缓存埋点事件开始发送,队列大小:" + queue.size());
		// Cached messages are polled and submitted one by one before the current message, so
		// within this call they go out first.
		while (!queue.isEmpty()) {
			ProducerRecord<String, String> recordqueue = new ProducerRecord<String, String>(TOPIC, queue.poll());
			// 发送消息
			producer.send(recordqueue, new Callback() {
				@Override
				public void onCompletion(RecordMetadata metadata, Exception exception) {
					// Failures are only logged; the message is neither retried nor put back in the
					// queue.
					if (exception != null) {
						logger.error("Failed to send message: " + exception.getMessage());
					} else {
						logger.debug(String.format("Sent message: topic=%s, partition=%d, offset=%d%n",
								metadata.topic(), metadata.partition(), metadata.offset()));
					}

				}
			});

		}
		logger.info("缓存埋点事件发送完成");

		logger.debug("[Track] MSG:" + msg);
		if (producer != null) {
			// 发送消息
			producer.send(record, new Callback() {
				@Override
				public void onCompletion(RecordMetadata metadata, Exception exception) {

					if (exception != null) {
						logger.error("Failed to send message: " + exception.getMessage());
					} else {
						logger.debug(String.format("Sent message: topic=%s, partition=%d, offset=%d%n",
								metadata.topic(), metadata.partition(), metadata.offset()));
					}

				}
			});
		}

	}

	@Override
	public void destory() {
		// 关闭producer
		if (producer != null) {
			// Closing affects every instance because the producer is static; Kafka's close waits
			// for previously sent records to finish.
			producer.close();
		}
	}

}
