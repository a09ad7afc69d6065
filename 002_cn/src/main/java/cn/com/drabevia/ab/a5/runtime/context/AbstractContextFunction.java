/*
 * Caches one value per key derived from a Context. compute maps the context to a key with getKey
 * and returns null for a null key. It reuses a value held weakly in the cache if it is still
 * reachable, and otherwise calls computeValue and caches the result.
 */
package cn.com.drabevia.ab.a5.runtime.context;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public abstract class AbstractContextFunction<K, V> implements IContextFunction {
	
	/**
	 * Keys are held weakly and values through WeakReference, so an entry can vanish once either is
	 * no longer strongly reachable elsewhere. The map is guarded by synchronizing on itself.
	 */
	private WeakHashMap<K,WeakReference<V>> cache = new WeakHashMap<K,WeakReference<V>>(4);
	
	public final Object compute(Context context) {
		K k = getKey(context);
		if(k == null) return null;
		WeakReference<V> refV;
		synchronized(cache){ refV = cache.get(k); }
		V v = null;
		if(refV != null) v = refV.get();
		if(v == null){
			v = computeValue(k);
			synchronized(cache){ cache.put(k, new WeakReference<V>(v)); }
		}
		return v;
	}

	@Override
	public final Object compute(Context context, String contextKey) {
		return compute(context);
	}

	public abstract V computeValue(K key);

	public abstract K getKey(Context context);

}
