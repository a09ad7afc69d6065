/*
 * Holds one process-wide Netty HashedWheelTimer, created lazily on the first getTimer call through
 * the holder class and ticking every 10 ms; the invoker schedules its LFC timeout tasks on it.
 */
package cn.com.drabevia.ab.a5.runtime.service.annotation.invoker;

import cn.com.drabevia.ab.a5.runtime.utils.NamedThreadFactory;

import io.netty.util.HashedWheelTimer;
import io.netty.util.Timer;

import java.util.concurrent.TimeUnit;

/**
 * 全局共享的时间轮定时器
 */
public class TimerFactory {

    private TimerFactory() {
    }

    private static class DefaultInstance {
        static final Timer INSTANCE = new HashedWheelTimer(new NamedThreadFactory("DefaultTimer" + defaultTickDuration, true), defaultTickDuration, TimeUnit.MILLISECONDS);
    }

    private static final long defaultTickDuration = 10;

    public static Timer getTimer() {
        return DefaultInstance.INSTANCE;
    }

}
