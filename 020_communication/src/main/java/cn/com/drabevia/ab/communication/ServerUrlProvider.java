/*
 * Picks server addresses and connection counts from IServerUrlProvider implementations contributed
 * through an Eclipse extension point. init instantiates the "class" attribute of every
 * configuration element once and stores the results in a set. The two query methods call init
 * lazily, then answer from the first provider in set iteration order whose isWorking is true. When
 * no provider is working, they log an error and fall back to the default URL or to zero.
 */
package cn.com.drabevia.ab.communication;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class ServerUrlProvider {
    private static final Log logger = LogFactory.getLog(ServerUrlProvider.class);
    
    private static final String EXTENSIONPOINT_SERVERURLPROVIDER = "cn.com.drabevia.ab.communication.serverUrlProvider";
    /**
     * Stays null until init finishes; it is volatile so that the unsynchronized null checks in the
     * getters see the set published by init.
     */
    private static volatile Set providers = null;
    
    public static synchronized void init(){
        // Checked again under the lock, so concurrent first callers load the extensions only once.
        if(providers != null)
            return;
        
        // Built locally and assigned only at the end, so readers never see a half-filled set.
        Set loaded = new HashSet();
        IExtensionRegistry registry = Platform.getExtensionRegistry();        
        IExtensionPoint point = registry.getExtensionPoint(EXTENSIONPOINT_SERVERURLPROVIDER);
        IExtension[] exts = point.getExtensions();
        for(int i=0;i<exts.length;i++){
            IExtension ext = exts[i];            
            IConfigurationElement[] elements = ext.getConfigurationElements();
            for(int j=0;j<elements.length;j++){
                IConfigurationElement element = elements[j];
                try{
                    Object o = element.createExecutableExtension("class");
                    loaded.add(o);
                }catch(CoreException e){
                    // A class that fails to instantiate is logged and skipped, and the remaining
                    // elements still load.
                    logger.error(e);
                }
            }
        }
        providers = loaded;
    }
    
    public static String getServerUrls(){
        if(providers == null)
            init();
        
        Iterator iter = providers.iterator();
        while(iter.hasNext()){
            IServerUrlProvider provider = (IServerUrlProvider)iter.next();
            // Iteration follows HashSet order, so when several providers are working, which one
            // answers is not fixed.
            if(provider.isWorking())
                return provider.getServerUrls();
        }
        logger.error("均衡负载服务无法提供有效的交易服务器地址！请检查均衡负载服务的相关配置是否正确！");
        return IServerUrlProvider.DEFAULT_SERVER_URL;
    }
    
    public static int getConnectionNumber(){
    	if(providers == null)
            init();
        
        Iterator iter = providers.iterator();
        while(iter.hasNext()){
            IServerUrlProvider provider = (IServerUrlProvider)iter.next();
            if(provider.isWorking())
                return provider.getCurrentConnectionNumber();
        }
        logger.error("均衡负载服务无法获取各交易服务器当前ABC的连接数量！请检查均衡负载服务的相关配置是否正确！");
        return 0;
    }
}
