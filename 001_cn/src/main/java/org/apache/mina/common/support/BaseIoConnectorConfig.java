/*
 * Stores a connector's connect timeout in seconds, with a default of 60, and rejects values that
 * are not positive.
 */
package org.apache.mina.common.support;

import org.apache.mina.common.IoConnectorConfig;

public abstract class BaseIoConnectorConfig extends BaseIoServiceConfig
        implements IoConnectorConfig {
    private int connectTimeout = 60;

    protected BaseIoConnectorConfig() {
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    /**
     * The long literal 1000L makes the multiplication happen in long, so it cannot overflow int;
     * 60 gives 60000.
     */
    public long getConnectTimeoutMillis() {
        return connectTimeout * 1000L;
    }

    public void setConnectTimeout(int connectTimeout) {
        // Zero and negative values throw and leave the old timeout unchanged.
        if (connectTimeout <= 0) {
            throw new IllegalArgumentException("connectTimeout: "
                    + connectTimeout);
        }
        this.connectTimeout = connectTimeout;
    }
}
