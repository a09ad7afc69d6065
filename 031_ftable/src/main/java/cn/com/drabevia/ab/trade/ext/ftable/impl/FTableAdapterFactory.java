/*
 * Lets the Eclipse adapter mechanism turn any adaptable object into an IFTableAssembler by
 * wrapping it in a new FTableAssember on each request.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import cn.com.drabevia.ab.trade.ext.ftable.IFTableAssembler;

import org.eclipse.core.runtime.IAdapterFactory;

public class FTableAdapterFactory implements IAdapterFactory {

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object, java.lang.Class)
     */
    public Object getAdapter(Object adaptableObject, @SuppressWarnings("rawtypes") Class adapterType) {
        
        Object result = null;
        // Any other adapter type yields null, which tells the adapter framework the type is not
        // supported.
        if (IFTableAssembler.class == adapterType) {
            result = new FTableAssember(adaptableObject);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    @SuppressWarnings("rawtypes")
    public Class[] getAdapterList() {
        return new Class[] {IFTableAssembler.class};
    }

}
