/*
 * Keeps versioned cache entries in a child context named "CacheContext" under the base Context.
 * Each entry is a small map holding a stamp and the cached data. loadCache creates that child
 * context on the first write. readCache and readCacheStamp never create it, and return placeholder
 * results when the context or the entry is absent. One shared read-write lock lets reads run
 * together but blocks them while a write is in progress.
 */
package cn.com.drabevia.ab.a5.runtime.utils;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * cache管理接口
 *
 */
public class CacheUtil {
    private static final String CACHE_CONTEXT = "CacheContext";
    private static final String STAMP = "stamp";
    private static final String DATA = "data";
    private final static ReadWriteLock lock = new ReentrantReadWriteLock();

    private CacheUtil() {
    }

    /**
     * 载入本条cache记录。
     *
     * @param id 缓存条目id
     * @param stamp 缓存版本标示
     * @param data 缓存内容
     */
    public static void loadCache(String id, String stamp, Object data) {
        lock.writeLock().lock();
        try {
            // ConcurrentHashMap rejects null values, so a null stamp or null data throws
            // NullPointerException here; the finally block still releases the write lock.
            Map<String, Object> cacheData = new ConcurrentHashMap<>();
            cacheData.put(STAMP, stamp);
            cacheData.put(DATA, data);
            // Replaces any earlier entry under the same id as a whole, so a reader sees a stamp
            // and data that were written together.
            getCacheContext(true).set(id, cacheData);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * 读取缓存。
     *
     * @param id 缓存条目id
     */
    public static Object readCache(String id) {
        lock.readLock().lock();
        try {
            Context cacheContext = getCacheContext(false);
            if (cacheContext == null) {
                // A miss returns a new Object rather than null, so each miss gives a distinct
                // object that equals nothing that was stored.
                return new Object();
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> cacheData = (Map<String, Object>) cacheContext.get(id);
            if (cacheData == null) {
                return new Object();
            }

            return cacheData.get(DATA);
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * 读取缓存版本标示。
     *
     * @param id 缓存条目id
     */
    public static String readCacheStamp(String id) {
        lock.readLock().lock();
        try {
            Context cacheContext = getCacheContext(false);
            if (cacheContext == null) {
                return "";
            }

            @SuppressWarnings("unchecked")
            Map<String, Object> cacheData = (Map<String, Object>) cacheContext.get(id);
            if (cacheData == null) {
                // An empty string stands for both "no cache context" and "no entry for this id".
                return "";
            }

            return cacheData.get(STAMP).toString();
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * 获得Cache的作用域。
     *
     * @param autoCreate true，如果没有CacheContext则自动创建，否则，不创建。
     * @return Cache的Context。
     */
    private static Context getCacheContext(boolean autoCreate) {
        return Context.getBase().getChild(CACHE_CONTEXT, autoCreate);
    }

}
