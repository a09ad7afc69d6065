package cn.com.drabevia.ab.a5.runtime.log4j2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

/**
 * Collects the log ThreadContext keys (or pairs of a name and its ThreadContext key) that an
 * update touches, then runs the update over each of them in the order given.
 */
public class ThreadContextUpdater {

	private final List<String> keys = new ArrayList<String>();
	private final Map<String, String> keyPairs = new LinkedHashMap<String, String>();

	public static ThreadContextUpdater build() {
		return new ThreadContextUpdater();
	}

	public ThreadContextUpdater withKey(String key) {
		keys.add(key);
		return this;
	}

	public ThreadContextUpdater withKeyPair(String name, String key) {
		keyPairs.put(name, key);
		return this;
	}

	public void forEach(Consumer<String> action) {
		keys.forEach(action);
	}

	public void forEach(BiConsumer<String, String> action) {
		keyPairs.forEach(action);
	}
}
