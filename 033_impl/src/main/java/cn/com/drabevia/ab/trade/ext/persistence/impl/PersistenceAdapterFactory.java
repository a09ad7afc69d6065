/*
 * Eclipse adapter factory that hands out a single IPersistence built once in the static
 * initializer from a platform configuration URL. If that construction throws, the error is logged
 * and getPersistence and getAdapter return null. getAdapter answers only when asked for exactly
 * IPersistence.class.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IPersistence;

import java.net.URL;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IAdapterFactory;

public class PersistenceAdapterFactory implements IAdapterFactory {

    private final static Log logger = LogFactory.getLog(PersistenceAdapterFactory.class);

    /**
     * Shared by every caller; it stays null if the static initializer fails.
     */
    private static IPersistence persistence;

    static {
        try {
            persistence = new Persistence(new URL("Platform:config/persistence.properties"));
        } catch (Exception e) {
            logger.error("初始化Persistence出错", e);
        }
    }

    public static IPersistence getPersistence() {
        return persistence;
    }

    @Override
    public Object getAdapter(Object adaptableObject, Class adapterType) {
        // An identity comparison, so only the IPersistence class itself is served.
        if (adapterType != IPersistence.class) {
            return null;
        }
        return getPersistence();
    }

    @Override
    public Class[] getAdapterList() {
        return new Class[] { IPersistence.class };
    }
}
