/*
 * Finds the stream for a template name tied to a trade object and passes it through
 * FTableVersionConvertor. A bare name is looked up next to the trade's class on the classpath,
 * then under the configured template directory. A name with a slash or backslash goes straight to
 * the resource plugin, resolved against the trade class name.
 */
package cn.com.drabevia.ab.trade.ext.ftable.impl;

import cn.com.drabevia.ab.resource.ResourcePlugin;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.Platform;

public class FTableLoader {
	private static final String QUALIFIER = "Trade.setting";

	private static final String KEY = "FTablePath";

	private static final String DEFAULT_PATH = "/${project_name}/dsr/f/";

	/**
	 * Read once on first use; a later preference change is not seen by this class.
	 */
	private static String path;
    
    public static InputStream getStream(Object trade, String filename)
            throws FileNotFoundException {
        InputStream ret = null;
        
        // first 1, same ttd
        String fullname = filename;
        // Only bare names get the classpath and preference-directory lookups.
        if (fullname.indexOf("/") == -1 && fullname.indexOf("\\") == -1) {
            ret = getStream(trade.getClass(), fullname);
            if (ret != null)
                return ret;
            // first 2: config path.
            fullname = getFullname(filename);
        }
        // second: global base.
        ret = getStream(trade.getClass().getName(), fullname);
        
        if(ret!=null)
        	return FTableVersionConvertor.convertStream(ret);
        
        // Null when the resource plugin gives no stream.
        return ret;
        
    }

    private static InputStream getStream(String tradeCode, String filename)
            throws FileNotFoundException {
        InputStream ret;
        String path = ResourcePlugin.getDefault().evaluatePath(tradeCode,
                filename);
        try {
            ret = ResourcePlugin.getDefault().getResourceStream(path);
        }catch (FileNotFoundException e) {
        	// The plugin's exception is replaced by one naming the requested file.
        	throw new FileNotFoundException("没有找到f表文件："+filename+"!");
		}
		if (ret != null) {
			return FTableVersionConvertor.convertStream(ret);
		} else {
			return ret;
		}
    }

    private static InputStream getStream(Class clazz, String filename) {
        InputStream ret = clazz.getResourceAsStream(filename);
        if(ret!=null){
        	try {
				ret = FTableVersionConvertor.convertStream(ret);
			} catch (FileNotFoundException e) {
				
			}
        	return ret;
        }else{
        	return ret;
        }
    }
    
	private static String getFullname(String filename) {
		return loadPreferencePath() + filename;
	}

	/**
	 * 从全局配置中找出配置目录.
	 * 
	 * @return the path
	 */
	private static String loadPreferencePath() {
		if (path == null) {
			path = getPreference(KEY);
		}
		return path;
	}

	/**
	 * 获取配置值.
	 * 
	 * @param key
	 *            the key
	 * @return 值
	 */
	private static String getPreference(String key) {
		// Reads FTablePath under the Trade.setting qualifier and falls back to DEFAULT_PATH when
		// it is unset.
		return Platform.getPreferencesService().getString(QUALIFIER, key,
				DEFAULT_PATH, null);
	}
}
