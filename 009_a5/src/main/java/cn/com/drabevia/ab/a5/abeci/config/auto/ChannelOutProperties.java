/*
 * Binds outbound channel settings under 'agree.runtime.channel.out' and asks ChannelManager to
 * rebuild channels after a refresh that touched that prefix. When the channel list is set, any
 * channel with unset thread counts inherits them from the pool settings. The two listeners share a
 * static flag: the environment change event sets it, and the later scope-refreshed event consumes
 * it.
 */
package cn.com.drabevia.ab.a5.abeci.config.auto;

import cn.com.drabevia.ab.a5.abeci.bean.ChannelBean;
import cn.com.drabevia.ab.a5.abeci.out.core.ChannelManager;
import cn.com.drabevia.ab.a5.runtime.config.PoolBean;

import java.util.List;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.cloud.context.config.annotation.RefreshScope;
import org.springframework.cloud.context.environment.EnvironmentChangeEvent;
import org.springframework.cloud.context.scope.refresh.RefreshScopeRefreshedEvent;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.event.EventListener;

@RefreshScope
@Configuration
@ConfigurationProperties(prefix = "agree.runtime.channel.out")
public class ChannelOutProperties {
    private static final Log logger = LogFactory.getLog(ChannelOutProperties.class);
    private List<ChannelBean> channels;
    private PoolBean pool;

    public ChannelOutProperties() {
        // The pool is never null, so dealChannels can read it. If channels are bound before the
        // pool, this fresh PoolBean's values are the ones copied.
        this.pool = new PoolBean();
    }

    public List<ChannelBean> getChannels() {
        return channels;
    }

    /**
     * 处理一下channel参数-主要是当线程池的参数上如果没数据的话,就取pool中的值,避免后期多次判断
     */
    private void dealChannels(List<ChannelBean> channels) {
        if (channels != null) {
            for (ChannelBean cb : channels) {
                // A maximum of 0 or less counts as unset. A core count of 0 is kept; only a
                // negative core count falls back to the pool.
                if (cb.getMaxThread() <= 0) {
                    cb.setMaxThread(pool.getMaxThread());
                }

                if (cb.getCoreThread() < 0) {
                    cb.setCoreThread(pool.getCoreThread());
                }
            }
        }
    }

    public void setChannels(List<ChannelBean> channels) {
        this.channels = channels;
        dealChannels(channels);
    }

    public PoolBean getPool() {
        return pool;
    }

    public void setPool(PoolBean pool) {
        this.pool = pool;
    }

    /**
     * Static, so the flag survives when the refresh scope creates a new instance of this class.
     */
    private static boolean isRefresh = false;

    @EventListener
    public void envChangeEvent(EnvironmentChangeEvent event) {
        final Set<String> keys = event.getKeys();
        // The flag is recomputed on every change event, so an unrelated change that arrives before
        // the refresh event clears an earlier match.
        isRefresh = keys.stream().anyMatch(key -> {
            if (key.startsWith("agree.runtime.channel.out")) {
                return true;
            }
            return false;
        });
    }

    @EventListener
    public void scopeRefreshEvent(RefreshScopeRefreshedEvent event) {
        try {
            if (isRefresh) {
                ChannelManager.getDefault().refreshChannel();
                // The flag is cleared only after refreshChannel returns. If it throws, the flag
                // stays set and the next refresh event tries again.
                isRefresh = false;
            }
        } catch (Exception e) {
            logger.error("eci channel refresh failed", e);
        }
    }
}
