/*
 * Keeps the plugin instance in a static field when the platform constructs it; getDefault returns
 * null before that.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import org.eclipse.core.runtime.Plugin;

public class FTablePlugin extends Plugin {
    
    private static FTablePlugin DEFAULT;
    
    /**
     * The constructor
     */
    public FTablePlugin() {
        super();
        DEFAULT = this;
    }
    
    public static FTablePlugin getDefault() {
        return DEFAULT;
    }
}
