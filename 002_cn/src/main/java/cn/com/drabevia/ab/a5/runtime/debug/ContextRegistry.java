/*
 * Keeps one shared map from string keys to Context objects, along with a separate set of session
 * keys and a list of listeners. registry stores a context only when its key is free, then notifies
 * every listener and empties the list, so each listener fires at most once. unRegistry drops a key
 * from both the map and the session set, and clear empties all three.
 */
package cn.com.drabevia.ab.a5.runtime.debug;

import cn.com.drabevia.ab.a5.runtime.context.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 *
 * Description:
 * 通道调试Context注册器
 *
 */
public class ContextRegistry extends ConcurrentHashMap<String, Context>{

    public static final String KEY = "class cn.com.drabevia.ab.a4.pub.trade.TradeServerCellUnitChannelsourceOid";

    private Set<String> sessionKeys = new HashSet<>();
    private List<IContextRegistryListener> listeners = new ArrayList<>();

    private ContextRegistry() {
    }

    public void addContextRegistryListener(IContextRegistryListener listener) {
        listeners.add(listener);
    }

    public void removeContextRegistryListener(IContextRegistryListener listener) {
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    private static ContextRegistry channelRegistry = null;

    /**
     * The instance is created on the first call, and every later call returns that same instance.
     */
    public static ContextRegistry getInstance()
    {
        if (channelRegistry == null)
            channelRegistry = new ContextRegistry();
        return channelRegistry;
    }


    /**
     * When a context already sits under the key, the call returns without replacing it or firing
     * an event. ConcurrentHashMap rejects a null key or context.
     */
    public void registry(String key, Context context) {
        Context con = this.get(key);
        if (con != null)
            return;
        this.put(key, context);
        fireContextCreated(new ContextRegistryEvent(key, context));

    }

    // 通知后清空监听器，监听器只触发一次
    private void fireContextCreated(ContextRegistryEvent event) {
        for (IContextRegistryListener listener : listeners) {
            listener.handleContextRegistry(event);
        }
        // A listener that wants to hear of later registrations must call
        // addContextRegistryListener again.
        listeners.clear();
    }

    public void unRegistry(String key) {
    	sessionKeys.remove(key);
        this.remove(key);
    }

    /**
     * This returns the live set, not a copy, so changes the caller makes show up in the registry.
     */
    public Set<String> getSet() {
        return sessionKeys;
    }

    public void addSessionKey(String sessionKey) {
        sessionKeys.add(sessionKey);
    }

    public void removeSessionKey(String sessionKey) {
    	sessionKeys.remove(sessionKey);
    }

    public void clear() {
    	super.clear();
    	sessionKeys.clear();
        listeners.clear();
    }
}
