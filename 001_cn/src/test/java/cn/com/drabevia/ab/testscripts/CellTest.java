package cn.com.drabevia.ab.testscripts;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

/**
 * A message map longer than the message limit is split into parts that each fit the limit.
 */
class CellTest {

	@Test
	void keyAsLongAsTheLimitIsLeftOutOfTheSplit() {
		int limit = Cell.getMessageLimit();
		StringBuilder key = new StringBuilder();
		while (key.length() < limit) {
			key.append('k');
		}
		final Map<String, String> map = new HashMap<String, String>();
		map.put(key.toString(), "v");
		map.put("a", "b");

		Map[] parts = assertTimeoutPreemptively(Duration.ofSeconds(10), () -> Cell.splitMap(map));

		assertEquals(1, parts.length);
		assertEquals(1, parts[0].size());
		assertEquals("b", parts[0].get("a"));
	}
}
