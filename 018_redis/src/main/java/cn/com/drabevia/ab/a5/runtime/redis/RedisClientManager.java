/*
 * Holds the injected client wrapper and RedissonClient, registering itself in the shared Context
 * so code outside Spring can fetch them.
 */
package cn.com.drabevia.ab.a5.runtime.redis;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

public class RedisClientManager {

	@Autowired
	private AbstractRedisClient clients;

	@Autowired
	private RedissonClient redissonClient;

	public RedisClientManager() {
		// Registration runs in the constructor, before field injection, so early lookups see null
		// fields.
		Context.getBase().set(RedisClientManager.class, this);
	}

	/**
	 * 获取当前Redis实例
	 */
	public AbstractRedisClient getInstance() {
		return clients;
	}

	public RedissonClient getRedissonClient() {
		return redissonClient;
	}
}
