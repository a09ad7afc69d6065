/*
 * Throttles a caller to about limit KB per second by sleeping after each buffer it handles. The
 * bean is refresh-scoped, so limit and buffer-size are re-read when the configuration is
 * refreshed. rateLimit() uses the configured buffer size clamped to 1 KB to 16 KB, while
 * rateLimit(int) uses the caller's size as given.
 */
package cn.com.drabevia.ab.a5.runtime.config;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.context.annotation.Configuration;

@Configuration
@RefreshScope
public class RateLimitConfig {

    private static final Log logger = LogFactory.getLog(RateLimitConfig.class);

    /**
     * 最小缓冲区大小, 代表1KB，单位: 字节
     */
    private static final int MIN_BUFFER_SIZE = 1024;
    /*
     * 最大缓冲区大小, 代表16KB，单位:字节
     */
    private static final int MAX_BUFFER_SIZE = 16384;


    /**
     * 不限流
     */
    private static final int UNLIMITED = -1;

    /**
     * KB per second; zero or less, the default -1, disables throttling.
     */
    @Value("${agree.rate.limit:-1}")
    private int limit;

    @Value("${agree.rate.buffer-size:2048}")
    private int bufferSize;

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    /**
     * 限流开启时, 按limit(KB/秒)和bufferSize计算休眠时间并休眠
     */
    public void rateLimit() {
        long sleepTime = getSleepTime();
        if (sleepTime != UNLIMITED) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
                // Restores the interrupt flag so the caller can still see the interruption.
                Thread.currentThread().interrupt();
            }
        }
    }

    private long getSleepTime() {
        long sleepTime = UNLIMITED;
        if (limit > 0) {
            int bufferSize = getBufferSize();
            // Sleep per buffer is 1000 ms divided by buffers per second: limit 100 and bufferSize
            // 2048 give 102400 / 2048 = 50 buffers, so 20 ms. The cast truncates, so above 1000
            // buffers per second the sleep is 0.
            sleepTime = (long) (1000 / ((double) (limit * MIN_BUFFER_SIZE) / bufferSize));
        }
        return sleepTime;
    }

    /**
     * 限流开启时, 按limit(KB/秒)和传入的bufferSize计算休眠时间并休眠
     */
    public void rateLimit(int bufferSize) {
        long sleepTime = getSleepTime(bufferSize);
        if (sleepTime != UNLIMITED) {
            try {
                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
                logger.error(e.getMessage(), e);
                Thread.currentThread().interrupt();
            }
        }
    }

    private long getSleepTime(int bufferSize) {
        long sleepTime = UNLIMITED;
        if (limit > 0) {
            sleepTime = (long) (1000 / ((double) (limit * MIN_BUFFER_SIZE) / bufferSize));
        }
        return sleepTime;
    }

    /**
     * Clamps the value and stores it back, e.g. 32768 becomes 16384 and 512 becomes 1024;
     * setBufferSize itself stores values unchecked.
     */
    public int getBufferSize() {
        if (bufferSize > MAX_BUFFER_SIZE) {
            bufferSize = MAX_BUFFER_SIZE;
        }
        if (bufferSize < MIN_BUFFER_SIZE) {
            bufferSize = MIN_BUFFER_SIZE;
        }
        return bufferSize;
    }

}
