/*
 * Caches one value per key and rebuilds it whenever a subclass-supplied condition for that key
 * changes. get finds or creates a CacheElement in the concurrent map. The element's synchronized
 * getValue recomputes the condition on every call and calls createValue only on first use or when
 * the new condition is not equal to the last one.
 */
package cn.com.drabevia.ab.trade.core.tools;

import java.util.concurrent.ConcurrentHashMap;

public abstract class CacheManager<K, V> {

	public class CacheElement {
		private K key;

		private Object lastCondition;
		private V cache;
		private boolean created = false;

		public CacheElement(K key) {
			this.key = key;
		}

		public K getKey() {
			return key;
		}

		public Object checkCondition() {
			getValue();
			return lastCondition;
		}

		public synchronized V getValue() {
			Object newCondition = calculateCondition(key);
			// A null condition is rejected, with the key's text as the message, before anything is
			// cached.
			if (newCondition == null) {
				throw new IllegalArgumentException(key.toString());
			}
			if (!created || !newCondition.equals(lastCondition)) {
				// isCreation is true only for the first build of this element; later rebuilds pass
				// false.
				cache = createValue(key, newCondition, !created);
				lastCondition = newCondition;
				created = true;
			}
			return cache;
		}
	}

	protected abstract Object calculateCondition(K key);

	protected abstract V createValue(K key, Object condition, boolean isCreation);

	protected ConcurrentHashMap<K, CacheElement> data = new ConcurrentHashMap<K, CacheElement>();

	public V get(K key) {
		CacheElement element = data.get(key);
		if (element == null) {
			element = new CacheElement(key);
			data.putIfAbsent(key, element);
		}
		return element.getValue();
	}

	public Object checkCondition(K key) {
		CacheElement element = data.get(key);
		if (element == null) {
			return null;
		}
		return element.checkCondition();
	}

}
