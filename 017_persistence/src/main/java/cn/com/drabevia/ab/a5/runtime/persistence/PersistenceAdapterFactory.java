/*
 * Adapts any object to IPersistence by returning the manager's default persistence. Every other
 * adapter type yields null, and the adapted object itself is never looked at.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

import org.eclipse.core.runtime.IAdapterFactory;

/**
 * DefaultPersistence的Adapter，为第三方框架继承DAO模块提供便捷的途径。
 */
public class PersistenceAdapterFactory implements IAdapterFactory {

    public PersistenceAdapterFactory() {
    }

    public Object getAdapter(Object adaptableObject, Class adapterType) {
        if (adapterType != IPersistence.class)
            return null;
        return PersistenceManagerAdapterFactory.getPersistenceManager().getDefault();
    }

    public Class<?>[] getAdapterList() {
        return new Class[] { IPersistence.class };
    }

}
