package cn.com.drabevia.ab.a4.client.gui.adore.Tracking.Utils;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import com.alibaba.fastjson.JSONObject;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * The tracking job: an event handed to TrackingManager goes, on its pool, to the Kafka broker and
 * topic named by the client's preferences (here an embedded broker on loopback).
 */
class KafkaTranckingTest {

	private static final String TOPIC = "track-test";

	private static EmbeddedKafkaBroker broker;

	@BeforeAll
	static void startBroker() throws Exception {
		broker = new EmbeddedKafkaBroker(1, false, 1, TOPIC).kafkaPorts(0);
		broker.afterPropertiesSet();

		File instance = Files.createTempDirectory("instance").toFile();
		File settings = new File(instance, ".settings");
		settings.mkdirs();
		Properties prefs = new Properties();
		prefs.setProperty("bootstrapserver", broker.getBrokersAsString());
		prefs.setProperty("topic", TOPIC);
		OutputStream out = new FileOutputStream(new File(settings, "cn.com.drabevia.ab.a4.client.gui.adore.Tracking.prefs"));
		prefs.store(out, null);
		out.close();
		System.setProperty("osgi.instance.area", instance.getAbsolutePath());
	}

	@AfterAll
	static void stopBroker() {
		new KafkaTrancking().destory();
		broker.destroy();
	}

	@Test
	void messageReachesTheConfiguredTopic() {
		JSONObject json = new JSONObject();
		json.put("event_type", "click");
		json.put("eleid", "btnOk");
		// no trade context holds teller or client data, so the event goes out as given
		TrackingManager.getInstance().exec(json);
		String msg = json.toJSONString();

		Properties props = new Properties();
		props.put("bootstrap.servers", broker.getBrokersAsString());
		props.put("group.id", "track-test-reader");
		props.put("auto.offset.reset", "earliest");
		List<String> received = new ArrayList<String>();
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props, new StringDeserializer(),
				new StringDeserializer())) {
			consumer.subscribe(Collections.singletonList(TOPIC));
			long deadline = System.currentTimeMillis() + 30000;
			while (!received.contains(msg) && System.currentTimeMillis() < deadline) {
				for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
					received.add(r.value());
				}
			}
		}
		assertTrue(received.contains(msg), "received " + received);
	}
}
