package cn.com.drabevia.inject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.google.inject.Guice;
import com.google.inject.Injector;

/**
 * Makes objects with their dependencies injected (Guice, just-in-time
 * bindings: an @Inject or no-argument constructor, @Inject fields and
 * methods). Used in place of newInstance() when the preference
 * cn.com.drabevia.inject/EnabledInject is true.
 */
public class InjectPlugin {

    private static InjectPlugin plugin;

    public static synchronized InjectPlugin getDefault() {
        if (plugin == null) {
            plugin = new InjectPlugin();
        }
        return plugin;
    }

    private final Injector injector = Guice.createInjector();

    private final List<InjectChangeListener> listeners = new CopyOnWriteArrayList<InjectChangeListener>();

    private InjectPlugin() {
    }

    public <T> T getInstance(Class<T> clazz) {
        return injector.getInstance(clazz);
    }

    public void addChangeListener(InjectChangeListener listener) {
        listeners.add(listener);
    }
}
