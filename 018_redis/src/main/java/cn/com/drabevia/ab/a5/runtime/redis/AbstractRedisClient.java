/*
 * Exposes Redis-command-style operations (get, set, sadd, hget, zadd and others) as thin wrappers
 * over Redisson objects looked up by key on the injected RedissonClient. Each call takes a fresh
 * handle for its key, so the class holds no state beyond that client, and nothing works until
 * Spring has injected it. Return values imitate Redis replies; several are fixed constants rather
 * than server results. Collection reads are copied into local HashSet or HashMap instances, so
 * callers get snapshots, not live views.
 */
package cn.com.drabevia.ab.a5.runtime.redis;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.redisson.api.RAtomicLong;
import org.redisson.api.RBucket;
import org.redisson.api.RKeys;
import org.redisson.api.RList;
import org.redisson.api.RMap;
import org.redisson.api.RScoredSortedSet;
import org.redisson.api.RSet;
import org.redisson.api.RedissonClient;
import org.springframework.beans.factory.annotation.Autowired;

public class AbstractRedisClient {
	
	

	@Autowired
    private RedissonClient redissonClient;

    public String get(String key) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        return bucket.get();
    }

    public String set(String key, String value) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        // getAndSet hands back the previous value, so the caller gets the old string, or null if
        // the key did not exist.
        return bucket.getAndSet(value);
    }

    public String setex(String key, int seconds, String value) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        // Value and time-to-live are written in one call; "OK" is returned regardless of the
        // outcome.
        bucket.set(value, seconds, TimeUnit.SECONDS);
        return "OK";
    }

    public void expire(String key, int seconds) {
        RBucket<String> bucket = redissonClient.getBucket(key);
        bucket.expire(seconds, TimeUnit.SECONDS);
    }

    public Long sadd(String key, String... members) {
        RSet<String> set = redissonClient.getSet(key);
        // The varargs are gathered into a HashSet so duplicates collapse before one addAll; the
        // returned 1 is fixed and does not count new members.
        Set<String> valueSet = new HashSet<>();
        for (String member : members) {
            valueSet.add(member);
        }
        set.addAll(valueSet);
        return 1L;
    }

    public Set<String> smembers(String key) {
        RSet<String> set = redissonClient.getSet(key);
        // Copying reads the whole remote set into memory once; later changes in Redis do not show
        // up in the returned set.
        return new HashSet<>(set);
    }

    public void delete(String key) {
        RBucket<Object> bucket = redissonClient.getBucket(key);
        bucket.delete();
    }

    public void close() {
    }


    public long incr(String key) {
        RAtomicLong atomicLong = redissonClient.getAtomicLong(key);
        // A missing key counts as 0, so the first call on a new key returns 1.
        return atomicLong.incrementAndGet();
    }

    public Set<String> keys(String keyPattern) {
        RKeys keys = redissonClient.getKeys();
        Set<String> result = new HashSet<>();
        // The Iterable of matching key names is drained into a local set before returning.
        keys.getKeysByPattern(keyPattern).forEach(key -> {
            result.add(key);
        });
        return result;
    }

    public String hmset(String key, Map<String, String> hash) {
        RMap<String, String> map = redissonClient.getMap(key);
        // putAll merges into the existing hash; fields absent from the argument keep their stored
        // values.
        map.putAll(hash);
        return "OK";
    }

    public Map<String, String> hgetAll(String key) {
        RMap<String, String> map = redissonClient.getMap(key);
        return new HashMap<>(map);
    }
    
    public String hget(String key, String field) {
        RMap<String, String> map = redissonClient.getMap(key);
        return map.get(field);
    }
    
    public Long rpush(String key, String field) {
        RList<String> list = redissonClient.getList(key);
        list.add(field);
        // The length is read with a second call after the add.
        return (long) list.size();
    }
    
    public List<String> lrange(String key, int start, int end) {
        RList<String> list = redissonClient.getList(key);
        return list.range(start, end);
    }
    
    public Long zadd(String key, double score, String member) {
        RScoredSortedSet<String> scoredSortedSet = redissonClient.getScoredSortedSet(key);
        // For a member that already exists, add replaces its score; the returned 1 is fixed.
        scoredSortedSet.add(score, member);
        return 1L;
    }
    
    public Set<String> zrange(String key, int start, int end) {
        RScoredSortedSet<String> scoredSortedSet = redissonClient.getScoredSortedSet(key);
        // Members are taken by rank, but the copy into a HashSet drops their score order.
        Collection<String> valueRange = scoredSortedSet.valueRange(start, end);
        return new HashSet<>(valueRange);
    }
}
