package cn.com.drabevia.ab.a5.runtime.debug;

import cn.com.drabevia.ab.a5.runtime.context.Context;

/** A context was registered under a key. */
public class ContextRegistryEvent {

	private final String key;
	private final Context context;

	public ContextRegistryEvent(String key, Context context) {
		this.key = key;
		this.context = context;
	}

	public String getKey() {
		return key;
	}

	public Context getContext() {
		return context;
	}
}
