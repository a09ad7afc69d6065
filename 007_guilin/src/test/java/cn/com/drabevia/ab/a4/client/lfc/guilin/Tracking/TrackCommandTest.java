package cn.com.drabevia.ab.a4.client.lfc.guilin.Tracking;

import static org.junit.jupiter.api.Assertions.assertEquals;

import cn.com.drabevia.ab.a4.client.gui.adore.AdoreClientTest;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.kafka.clients.consumer.ConsumerRecord;
import org.apache.kafka.clients.consumer.KafkaConsumer;
import org.apache.kafka.common.serialization.StringDeserializer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.kafka.test.EmbeddedKafkaBroker;

/**
 * The command TrackCommand in the client started as 005's tests start it: run by the client's
 * command registry (007's plugin.xml) in the realm of the open trade, as a trade's flow issues it,
 * its event reaches the tracking topic of the broker that the client's settings name (an embedded
 * broker on loopback, as 006's test starts it).
 */
class TrackCommandTest {

	private static final String TOPIC = "track-command";

	private static EmbeddedKafkaBroker broker;

	@BeforeAll
	static void start() throws Exception {
		broker = new EmbeddedKafkaBroker(1, false, 1, TOPIC).kafkaPorts(0);
		broker.afterPropertiesSet();
		AdoreClientTest.start("/demo/main.tad");
		// the client's settings (its workspace's, read when the tracking starts sending)
		File settings = new File(System.getProperty("osgi.instance.area"), ".settings");
		settings.mkdirs();
		Files.write(new File(settings, "cn.com.drabevia.ab.a4.client.gui.adore.Tracking.prefs").toPath(),
				("bootstrapserver=" + broker.getBrokersAsString() + "\ntopic=" + TOPIC + "\n").getBytes(StandardCharsets.ISO_8859_1));
	}

	@AfterAll
	static void stop() throws Exception {
		broker.destroy();
	}

	@Test
	void trackedEventReachesTheBroker() throws Exception {
		DomainPanel panel = AdoreClientTest.panel();
		Map<String, Object> msg = new HashMap<String, Object>();
		msg.put("event_type", "trace_ab_trade_button");
		Object result = AdoreClientTest.command(panel, new Command().name("TrackCommand").parameter("msg", msg));
		assertEquals("success", ((CommandResult) result).getOutput(), String.valueOf(result));

		Properties props = new Properties();
		props.put("bootstrap.servers", broker.getBrokersAsString());
		props.put("group.id", "track-command-reader");
		props.put("auto.offset.reset", "earliest");
		JSONObject event = null;
		try (KafkaConsumer<String, String> consumer = new KafkaConsumer<String, String>(props, new StringDeserializer(),
				new StringDeserializer())) {
			consumer.subscribe(Collections.singletonList(TOPIC));
			long deadline = System.currentTimeMillis() + 30000;
			while (event == null && System.currentTimeMillis() < deadline) {
				for (ConsumerRecord<String, String> r : consumer.poll(Duration.ofMillis(500))) {
					event = JSON.parseObject(r.value());
				}
			}
		}
		assertEquals("trace_ab_trade_button", event.getString("event_type"));
		assertEquals("/demo/main.tad", event.getString("tradepath"));
		assertEquals(panel.getTitle(), event.getString("tradename"));
	}
}
