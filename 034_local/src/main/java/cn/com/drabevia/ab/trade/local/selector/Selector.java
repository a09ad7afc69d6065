/*
 * Decides, per trade code and event, whether trade handling runs locally or remotely. A program
 * whose cell type is anything but "bottom" always runs locally; otherwise the trade's selector
 * properties decide. Those properties are loaded once per trade code through ResourcePlugin and
 * cached, with null cached for a missing or unreadable resource.
 */
package cn.com.drabevia.ab.trade.local.selector;

import cn.com.drabevia.ab.resource.ResourcePlugin;
import cn.com.drabevia.ab.trade.core.TradeUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.Platform;

/**
 * 交易代理选择器。 负责表述客户端的交易级别
 * 
 */
public class Selector {
    private static final Log logger = LogFactory.getLog(Selector.class);
    /**
     * Maps each trade code to its loaded Properties, or to null when no usable selector was found.
     * containsKey, not a null check, decides whether a load is still needed.
     */
    private Map tradeSelectorMap = new HashMap();
    private String cellType;
    public static final String CELLTYPE_TOP = "top";
    public static final String CELLTYPE_MIDDLE = "middle";
    public static final String CELLTYPE_BOTTOM = "bottom";
    /**
     * 判断指定的交易的指定事件是否在本地执行
     * 
     * @param tradeCode
     * @param eventName
     * @return 该事件为本地执行返回true，远程执行返回false
     */
    public boolean isLocalHandleEvent(String tradeCode, String eventName) {
        if (isServerProgram()) {// 服务端程序，返回始终本地执行
            return true;
        }
        Map config = getTradeConfig(tradeCode);
        if (config == null) {
            // 没有找到该交易的选择器，默认该交易全部远端执行
            return false;
        }
        String tradeLevelConfig = (String) config.get(TradeUtils
                .getTradeLevelString());
        if (ISelectorValue.REMOTE.equals(tradeLevelConfig)) {
            // 整个交易完全远端执行
            return false;
        }
        // Any level other than remote or local, a missing one included, falls through to the
        // per-event check. With level both and init=local, "init" returns true and an event with
        // no entry returns false.
        if (ISelectorValue.LOCAL.equals(tradeLevelConfig)) {
            // 整个交易完全本地执行
            return true;
        }
        // both情况，按照事件名判断本地或远端执行
        return ISelectorValue.LOCAL.equals(config.get(eventName));
    }

    /**
     * 判断指定交易是否在本地创建
     * 
     * @param tradeCode
     * @return true指定交易应当创建本地的交易对象，false表示指定交易应当创建远程的交易对象
     */
    public boolean isLocalCreateTrade(String tradeCode) {
        return isLocalHandleEvent(tradeCode,"init");
    }
    /**
     * 获得交易代理的配置方式
     */
    public String getTradeLevelConfig(String tradeCode){
    	if(isServerProgram()){
    		return ISelectorValue.LOCAL;
    	}
    	//客户端
    	Map config=getTradeConfig(tradeCode);
    	if(config==null){
    		return ISelectorValue.REMOTE;
    	}
    	String tradeLevelConfig = (String) config.get(TradeUtils
                .getTradeLevelString());
    	// Unlike isLocalHandleEvent, a missing level here reports remote instead of falling back
    	// to per-event checks.
    	if(tradeLevelConfig==null){
    		//没有TradeLevel的默认为REMOTE
    		return ISelectorValue.REMOTE;
    	}else{
    		return tradeLevelConfig;
    	}
    }
    /**
     * 获得指定交易代理的选择实例
     * @param tradeCode
     * @return
     */
    private Map getTradeConfig(String tradeCode){
    	if(tradeSelectorMap.containsKey(tradeCode)){
    		return (Map)tradeSelectorMap.get(tradeCode);
    	}else{
    		return loadSelector(tradeCode);
    	}
    }
    private synchronized Map loadSelector(String tradeCode){
    	// Checked again under the lock, so two threads that miss the cache at once load the
    	// selector only once.
    	if(tradeSelectorMap.containsKey(tradeCode)){
    		return (Map)tradeSelectorMap.get(tradeCode);
    	}else{
    		// 从资源中读取该交易的selector配置
    		InputStream ret=null;
    		try {
    			String path=ResourcePlugin.getDefault().resolveClassResouce(tradeCode,TradeUtils.getSelectorFileName(tradeCode));
    			ret=ResourcePlugin.getDefault().getResourceStream(path);
    		} catch (IOException e1) {
    			logger.warn("loadSelector(String) - 读取交易"+tradeCode+"的selector失败", e1); //$NON-NLS-1$
    			// Cached as null, so on a client the trade is handled remotely from then on
    			// without another load attempt.
    			tradeSelectorMap.put(tradeCode, null);
    			return null;
    		}
    		Properties prop=new Properties();
    		if(ret!=null){
    			try {
    					prop.load(ret);
    			} catch (IOException e) {
    				// The null prop is then cached by the put below, just like a missing resource.
    				prop=null;
    			}catch (Throwable e) {
    				// Any other error closes the stream and propagates without caching, so a later
    				// call tries the load again.
    				try {
    					ret.close();
    				} catch (IOException e1) {
    				}
    				throw e;
    			}
    			try {
    				ret.close();
    			} catch (IOException e) {
    			}
    			tradeSelectorMap.put(tradeCode, prop);
    			return prop;
    		}else{
    			tradeSelectorMap.put(tradeCode, null);
    			return null;
    		}
    	   
    	}
    }
    public boolean isServerProgram(){
    	// The default "top" counts as a server, so only an explicit "bottom" preference makes this
    	// a client.
    	return !CELLTYPE_BOTTOM.equals(getCellType());
    }

	private synchronized void loadCellType() {
		if(cellType!=null){
			//另一个线程加载了CellType
			return;
		}
		cellType=Platform.getPreferencesService().getString("cn.com.drabevia.ab.communication","type",CELLTYPE_TOP, null);
	}
	public String getCellType() {
		// cellType stays null until first read; loadCellType checks again under its lock, so the
		// preference is read only once.
		if(cellType==null){
			loadCellType();
		}
		return cellType;
	}	
}
