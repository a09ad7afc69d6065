/*
 * Keeps a tree of named contexts. Each context has a slash-joined path from the root "base"
 * context, its own key-value store, and listeners called on disposal. Key lookups fall back along
 * the parent chain, and stored IContextFunction values are computed on each read instead of being
 * returned. A per-thread current context lives in a ThreadLocal, where any root is stored as no
 * entry, so getCurrent then yields base. Children register with their parent on construction and
 * unregister on dispose. clean schedules disposal on a timer once a deadline passes and no live
 * child remains.
 */
package cn.com.drabevia.ab.a5.runtime.context;

import cn.com.drabevia.ab.a5.runtime.config.ApplicationContextProvider;
import cn.com.drabevia.ab.a5.runtime.debug.ContextRegistry;
import cn.com.drabevia.ab.a5.runtime.preference.OptimizePreference;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.StableTimer;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class Context {

	private static final Log logger = LogFactory.getLog(Context.class);
	/**
	 * Contexts are made with new, not by Spring, so the setting is read from the running application
	 * when a context expires.
	 */
	private static boolean isDebugMode() {
		return ApplicationContextProvider.getApplicationContext() != null
				&& ApplicationContextProvider.getApplicationContext().getEnvironment().getProperty("platform.debugMode", Boolean.class, false);
	}

	/**
	 * Root of the tree: its parent is null and its path is "base". find resolves paths beneath it.
	 */
	private static Context baseContext = new Context(null, "base");

	/**
	 * Holds only contexts that have a parent; setCurrent removes the entry for base, null or any
	 * other root.
	 */
	private static ThreadLocal<Context> threadCurrent = new ThreadLocal<Context>();

	public static Context find(String path) {
		return baseContext.getSub(path);
	}

	public static Context getBase() {
		return baseContext;
	}

	/**
	 * Get current {@link Context Context} for current thread
	 * 
	 * @return current thread's {@link Context Context} ,maybe base context
	 */
	public static Context getCurrent() {
		Context context = threadCurrent.get();
		if (context == null || context.getParentContext() == null)
			context = baseContext;
		return context;
	}

	/**
	 * Run {@link Runnable Runnable} in specify {@link Context context}
	 * 
	 * @param context
	 *            specify context
	 * @param runnable
	 */
	public static void run(Context context, Runnable runnable) {
		// old is never null, because getCurrent falls back to base. Restoring it in finally runs
		// even if the runnable throws, and restoring base clears the thread's entry.
		Context old = getCurrent();
		try {
			setCurrent(context);
			runnable.run();
		} finally {
			setCurrent(old);
		}
	}

	/**
	 * Set the current {@link Context Context} for current thread
	 * 
	 * @param context
	 *            to set
	 */
	public static void setCurrent(Context context) {
		if (context == baseContext || context == null || context.getParentContext() == null)
			threadCurrent.remove();
		else
			threadCurrent.set(context);
	}
	
	/**
	 * Children keyed by name, with '/' already replaced by '$'; addChild rejects a second child
	 * under the same name.
	 */
	private ConcurrentHashMap<String, Context> childrenMap = new ConcurrentHashMap<String, Context>();
	/**
	 * A plain HashSet, guarded by synchronizing on the set itself in notifyOnDisposal and dispose.
	 */
	private Set<Callback<Context>> disposeListeners = new HashSet<Callback<Context>>();
	/**
	 * ConcurrentHashMap rejects null values, so set(Class, T) sends a null value to remove instead
	 * of storing it.
	 */
	protected final ConcurrentMap<String, Object> localValues = new ConcurrentHashMap<String, Object>();
	/**
	 * Read by isDisposed, including from timer callbacks that clean schedules on other threads.
	 */
	private volatile boolean disposed;
	private ReadWriteLock lock = new ReentrantReadWriteLock();
	private final Context parent;
	private final String name;
	private final String path;
	/**
	 * Deadline in milliseconds set by clean; the scheduled runnable rereads it, so a later clean
	 * call moves the deadline.
	 */
	private long expireTime;

	/**
	 * Path example: parent path "base" with name "a" gives "base/a". register runs inside the
	 * constructor, so a duplicate name throws before the debug log.
	 */
	protected Context(Context parent, String name) {
		this.parent = parent;
		this.name = name;
		if (parent == null) {
			this.path = name;
		} else {
			this.path = parent.path + "/" + name;
		}
		register();
		if (logger.isDebugEnabled()) {
			logger.debug("Context Created：" + this.getPath());
		}
	}

	protected void addChild(Context child) {
		// putIfAbsent makes the name check and insert one atomic step; on a clash the new child
		// stays out of the map.
		if (childrenMap.putIfAbsent(child.getName(), child) != null) {
			throw new RuntimeException(child.getName() + " confilct at " + getPath());
		}
	}

	/**
	 * Create a sub context.
	 * 
	 * @param name
	 *            name of sub context, any / is replaced by $.
	 * @return the new sub context
	 */
	public Context createChild(String name) {
		lock.writeLock().lock();
		try {
			name = name.replace('/', '$');
			// Depth is counted from path segments: "base/a/b" splits into 3. If that exceeds
			// MAX_CONTEXT_STACK, creation fails. The write lock is reentrant, so getChild can call
			// this while already holding it.
			if(path.split("/").length > OptimizePreference.MAX_CONTEXT_STACK){
				throw new RuntimeException("Overflow depth " + OptimizePreference.MAX_CONTEXT_STACK + " as " + getPath());
			}
			return new Context(this, name);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void dispose() {
		// The check runs before unregistering so that a thread standing on this context or a
		// descendant moves to the parent afterwards. Only this node is flagged; descendants report
		// disposed because isDisposed walks up to their ancestors.
		boolean changeCurrent = false;
		Context current = getCurrent();
		if (this == current || isAncestorOf(current)) {
			changeCurrent = true;
		}
		Context parentContext = getParentContext();
		unregister();
		// Values are cleared before the listeners run, so a listener calling get on this context
		// sees only values inherited from ancestors.
		localValues.clear();
		synchronized (disposeListeners) {
			for (Iterator<Callback<Context>> iterator = disposeListeners.iterator(); iterator.hasNext();) {
				Callback<Context> listener = iterator.next();
				listener.call(this);
			}
		}
		// Set after the listeners run, so during the callbacks isDisposed is still false unless an
		// ancestor is already disposed.
		disposed = true;
		if (logger.isDebugEnabled()) {
			logger.debug("Context Disposed：" + this.getPath());
		}
		if (changeCurrent)
			setCurrent(parentContext);
	}

	public <T> T get(Class<T> clz) {
		// Looks up by the class name; cast throws ClassCastException if the stored or computed
		// value is of another type.
		return clz.cast(get(clz.getName()));
	}

	public Object get(String key) {
		// A non-null local value wins, and a function is evaluated with this context and key.
		// Otherwise the parent chain is searched, so a key set only on base is visible from
		// base/a/b.
		Object result = localValues.get(key);
		if (result != null) {
			if (result instanceof IContextFunction) {
				IContextFunction func = (IContextFunction) result;
				return func.compute(this, key);
			}
			return result;
		}
		if (parent != null)
			return parent.get(key);
		return null;
	}

	public Context getChild(String name) {
		return getChild(name, false);
	}

	public Context getChild(String name, boolean autoCreate) {
		// The name is normalised the same way as in createChild, so "a/b" looks up a child named
		// "a$b".
		name = name.replace('/', '$');
		lock.readLock().lock();
		try {
			Context child = childrenMap.get(name);
			// Fast path under the read lock. The write lock and recheck below make two threads
			// asking for the same missing child create it only once.
			if (!autoCreate || child != null) {
				return child;
			}
		} finally {
			lock.readLock().unlock();
		}
		lock.writeLock().lock();
		try {
			Context child = childrenMap.get(name);
			if (child == null) {
				child = createChild(name);
			}
			return child;
		} finally {
			lock.writeLock().unlock();
		}
	}

	public <T> T getLocal(Class<T> c) {
		return c.cast(getLocal(c.getName()));
	}

	public Object getLocal(String key) {
		return localValues.get(key);
	}

	public String getName() {
		return name;
	}

	public Context getParentContext() {
		return parent;
	}

	public String getPath() {
		return path;
	}

	public Context getSub(String path) {
		return getSub(path, false);
	}

	public Context getSub(String path, boolean create) {
		Context walker = this;
		// A null or empty path, or "/", returns this context itself.
		if (path == null || path.length() == 0 || "/".equals(path)) {
			return walker;
		}
		IPath _path = new Path(path);
		String[] segments = _path.segments();
		// Walks one segment at a time: from base, "a/b" goes base to a to b. It stops with null at
		// the first missing segment unless create is true.
		for (int i = 0; i < segments.length; i++) {
			String seg = segments[i];
			walker = walker.getChild(seg, create);
			if (walker == null) {
				return null;
			}
		}
		return walker;
	}

	public String getSubPath(Context sub) {
		String subPath = sub.getPath();
		String myPath = this.getPath();
		// Only a string prefix is checked. For this base/a and sub base/a/b the result is "/b";
		// for this context itself the result is empty.
		if (!subPath.startsWith(myPath)) {
			throw new IllegalArgumentException();
		}
		return subPath.substring(myPath.length());
	}

	/**
	 * Walks other's parent chain; the result is false when other is this context itself or a root.
	 */
	public boolean isAncestorOf(Context other) {
		Context otherParent = other.getParentContext();
		if (otherParent == null)
			return false;
		if (otherParent == this)
			return true;
		return isAncestorOf(otherParent);
	}

	public boolean isDisposed() {
		// True if this context or any ancestor has been disposed.
		if (disposed)
			return true;
		Context parent = getParentContext();
		if (parent != null)
			return parent.isDisposed();
		return false;
	}

	public Map<String, Object> localValueMap() {
		// A snapshot sorted by key, holding only this context's own plain values; functions and
		// inherited values are left out.
		Map<String, Object> result = new TreeMap<String, Object>();
		for (String string : localValues.keySet()) {
			Object value = localValues.get(string);
			if (value instanceof IContextFunction) {
				continue;
			}
			result.put(string, value);
		}
		return result;
	}

	public void notifyOnDisposal(final Callback<Context> callback) {
		synchronized (disposeListeners) {
			disposeListeners.add(callback);
		}
	}

	protected void register() {
		if (parent != null) {
			parent.addChild(this);
		}
	}

	public void remove(Class<?> type) {
		remove(type.getName());
	}

	public void remove(String key) {
		localValues.remove(key);
	}

	protected void removeChild(Context child) {
		lock.writeLock().lock();
		try {
			childrenMap.remove(child.getName(), child);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void run(Runnable runnable) {
		run(this, runnable);
	}

	public Context search(String name) {
		// Depth-first search that returns the first match, starting with this context. Sibling
		// order follows the map's iteration order, so with duplicate names in different branches,
		// which one is found is not fixed.
		if (this.getName().equals(name))
			return this;
		lock.readLock().lock();
		try {
			Context result;
			for (Context child : childrenMap.values()) {
				result = child.search(name);
				if (result != null) {
					return result;
				}
			}
		} finally {
			lock.readLock().unlock();
		}
		return null;
	}

	public <T> void set(Class<T> type, T value) {
		if (value == null)
			remove(type);
		else
			set(type.getName(), value);
	}

	public <K, V> void set(Class<V> type, AbstractContextFunction<K, V> value) {
		set(type.getName(), value);
	}

	public void set(String key, Object value) {
		localValues.put(key, value);
	}

	@Override
	public String toString() {
		if (name != null)
			return name;
		return super.toString();
	}

	protected void unregister() {
		Context context = getParentContext();
		if (context != null) {
			context.removeChild(this);
		}
	}
	
	public Set<Context> getChildren() {
		Set<Context> result;
		lock.readLock().lock();
		try {
			// A copy, so callers can iterate while children are added or removed.
			result = new HashSet<Context>(childrenMap.values());
		} finally {
			lock.readLock().unlock();
		}
		return result;
	}
	
	public void clean(final long timeout){
		if(isDisposed()) return;
		// The timeout is in seconds: 30 gives a deadline 30000 ms from now, and zero or a negative
		// value does nothing. The runnable first runs with no delay. If the deadline is still
		// ahead, it reschedules itself for the remaining time. Once the deadline is due, it
		// disposes only if every child is disposed; otherwise it calls clean again, which sets a
		// fresh full-length deadline.
		final long _timeout = timeout * 1000L;
		if(_timeout > 0L){
			expireTime = System.currentTimeMillis() + _timeout;
			Runnable endRunnable = new Runnable() {
				public void run() {
					if(isDisposed()) return;
					long time = expireTime - System.currentTimeMillis();
					if (time <= 0) {
						Set<Context> children = getChildren();
						boolean empty = true;
						for (Context child : children) {
							if(!child.isDisposed()){
								empty = false;
								break;
							}
						}
						if (empty) {
							// Reads a value under a fixed key, which may come from an ancestor. In
							// debug mode it unregisters that value from ContextRegistry before
							// disposing.
							String sourceOid = (String) get("class cn.com.drabevia.ab.a4.pub.trade.TradeServerCellUnitChannelsourceOid");
							if(sourceOid != null && isDebugMode()){
								ContextRegistry.getInstance().unRegistry(sourceOid);
							}
							dispose();
						} else {
							clean(timeout);
						}
					} else {
						StableTimer.INSTANCE.timerRun(time, this);
					}
				}
			};
			StableTimer.INSTANCE.timerRun(0, endRunnable);
		}
	}

	
}
