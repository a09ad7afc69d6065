/*
 * Provides one process-wide asynchronous event bus. Callers get it through getDefault, register
 * subscriber beans and post Event objects, which Guava delivers on a cached thread pool, so post
 * returns before subscribers run.
 */
package cn.com.drabevia.ab.a5.runtime.utils.event;

import com.google.common.eventbus.AsyncEventBus;
import com.google.common.eventbus.DeadEvent;
import com.google.common.eventbus.EventBus;
import com.google.common.eventbus.Subscribe;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AgreeEventBus {
    private static final Log logger = LogFactory.getLog(AgreeEventBus.class);

    private AgreeEventBus() {
        // Exceptions thrown by subscribers are caught by the bus and only logged, so the poster
        // never sees them.
        eventBus = new AsyncEventBus(executor, (ex, context) -> {
            logger.error("eventbus subscriber ex", ex);
        });
        eventBus.register(this);
    }

    /**
     * The holder creates the instance on the first getDefault call, after the static executor has
     * been set.
     */
    private static class EventBusHolder{
        private static final AgreeEventBus instance=new AgreeEventBus();
    }

    public static AgreeEventBus getDefault(){
        return EventBusHolder.instance;
    }

    public void post(Event event) {
        eventBus.post(event);
    }

    public void register(Object bean) {
        eventBus.register(bean);
    }

    public void unRegister(Object bean) {
        eventBus.unregister(bean);
    }

    @Subscribe
    private void onDead(DeadEvent event) {
        logger.warn(event);
    }

    private static Executor executor = Executors.newCachedThreadPool();
    private static EventBus eventBus;
}
