package cn.com.drabevia.ab.trade.ext.ftable.antlr.para;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Platform;

/**
 * 
 * Parameter文件注册类
 * 
 */
public class ParaRegistry {
    
    /**
     * 缓存ParameterMapping
     */
    private static Map paraCache = new HashMap();
    
    /**
     * 调试模式
     */
    private static final String DEBUGMODE = "debugMode";
    
    /**
     * 调试模式所在QUALIFIER
     */
    private static final String DEBUGQUALIFIER = "Platform";
     
    /**
     * 调试模式
     */
    private static Boolean debugMode = null;

	
	/**
	 * 根据文件名获取文件，如果文件已经有了缓存，返回缓存对象
	 * @param filename
	 * @return
	 * @throws Exception
	 */
	public static ParameterMapping getMapping(Object trade,String filename) throws Exception {
	    // 如果ParameterMapping没有加载过，进行加载
		if(!paraCache.containsKey(filename)) {
		    // 获取文件的InputStream
		    InputStream fileStream = ParaLoader.getStream(trade,filename);
			// 如果InputStream为null，则直接抛出异常
		    if(fileStream == null){
		        // A missing file normally surfaces as the FileNotFoundException from ParaLoader;
		        // this branch covers a null stream from the resource lookup.
		        throw new FileNotFoundException("没有找到映射文件，请与管理员联系");
		    }
		    
		    // 生成ParameterMapping
		    ParameterMapping mapping = new ParameterMapping(fileStream);
		    //如果为调试模式，则不保存缓存
		    if(!isDebug()) {		    
		        // The cache is keyed only by file name, so two trades asking for the same bare
		        // name share the first trade's mapping. The HashMap has no synchronization.
		        paraCache.put(filename, mapping);
		    }
			return mapping;
		}

		// In debug mode nothing is ever stored, so every call reparses the file.
		return (ParameterMapping) paraCache.get(filename);
	}
    
    /**
     * @return Returns the debugMode.
     */
    private static boolean isDebug() {
        // Like the para path, the debug flag is read once and kept for the JVM's lifetime.
        if(debugMode == null) {
            String debugModeStr = Platform.getPreferencesService().getString(DEBUGQUALIFIER, DEBUGMODE, "false", null);
            // Only the exact text "true" after trimming turns debug on; "TRUE" or "yes" do not.
            debugMode = new Boolean("true".equals(debugModeStr.trim()));
        }
        return debugMode.booleanValue();
    }

	
}
