package cn.com.drabevia.ab.a5.runtime.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/**
 * RedissonConfig as the runtime starts it: a Spring context with the agree.redis settings pointing
 * at the Redis server on 127.0.0.1:6379 (stand-alone mode), then the RedisClientManager it
 * registers in the base context, talking to that server.
 */
class RedissonConfigTest {

	@Test
	void standAloneClientTalksToRedis() {
		try (AnnotationConfigApplicationContext spring = new AnnotationConfigApplicationContext()) {
			java.util.Map<String, Object> settings = new java.util.HashMap<String, Object>();
			settings.put("agree.redis.mode", RedissonConfig.MODE_STAND_ALONE);
			settings.put("agree.redis.address", "127.0.0.1:6379");
			settings.put("agree.redis.password", "");
			settings.put("agree.redis.core-pool-size", "2");
			spring.getEnvironment().getPropertySources().addFirst(new MapPropertySource("test", settings));
			spring.register(RedissonConfig.class);
			spring.refresh();

			RedisClientManager manager = Context.getBase().get(RedisClientManager.class);
			assertSame(spring.getBean(RedisClientManager.class), manager);

			AbstractRedisClient client = manager.getInstance();
			String key = "a5-test:" + UUID.randomUUID();
			try {
				client.set(key, "value-1");
				assertEquals("value-1", client.get(key));
				assertEquals(1L, client.incr(key + ":n"));
			} finally {
				client.delete(key);
				client.delete(key + ":n");
			}
			assertNull(client.get(key));
		}
	}
}
