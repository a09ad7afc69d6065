/*
 * Opens a parse file as an input stream for a given trade object. A bare file name, with no '/' or
 * '\', is first looked up as a classpath resource next to the trade's class. If it is not found
 * there, the name is prefixed with a directory read from the Eclipse preferences. That name and
 * the trade class's name then go to ResourcePlugin, which works out the path and opens it. Names
 * that already contain a separator skip the classpath lookup and the prefix, and the preference
 * directory is read once and then cached in a static field.
 */
package cn.com.drabevia.ab.trade.ext.ftable.antlr.para;

import cn.com.drabevia.ab.resource.ResourcePlugin;

import java.io.FileNotFoundException;
import java.io.InputStream;

import org.eclipse.core.runtime.Platform;

/**
 * 
 * 加载解析文件的工具类
 * 
 */
public class ParaLoader {

	/**
	 * 解析文件所在目录的配置项在首选项中的QUALIFIER
	 */
	private static final String QUALIFIER = "Trade.setting";
	
	/**
	 * 解析文件所在目录的配置项在首选项中的KEY
	 */
	private static final String KEY = "ParaPath";
		
	/**
	 * 解析文件所在目录的配置项在首选项中的Default
	 */
	private static final String DEFAULT_PATH = "/${project_name}/resources/para/";
	
	/**
	 * 解析文件缓存目录
	 */
	private static String path = null;

	
    /**
     * 获取解析文件内的输入流
     * @param filename 解析文件名（不带路径）
     * @return
     */
    public static InputStream getStream(Object trade, String filename) throws FileNotFoundException {
        InputStream ret = null;
        
        // 判断文件名中是否有"/","\"
        String fullname = filename;
        // Only a bare name gets the classpath lookup and the directory prefix; names such as
        // "sub/a.para" or "dir\a.para" go straight to the resource plugin unchanged.
        if (fullname.indexOf("/") == -1 && fullname.indexOf("\\") == -1) {
            // 首先在本地查找
            ret = getStream(trade.getClass(), fullname);
            // A null from the classpath lookup means not found, so control falls through to the
            // preference directory instead of failing.
            if (ret != null)
                return ret;
            
            // 调用解释方法进行解释
            fullname = getFullname(filename);
        }
        // 获取文件流
        ret = getStream(trade.getClass().getName(), fullname);
        return ret;
    }
    
    /**
     *  获取解析文件内的输入流
     * @param tradeCode 交易代码
     * @param filename
     * @return
     */
    private static InputStream getStream(String tradeCode, String filename) throws FileNotFoundException {
        // The trade class name and the file name both go to evaluatePath, and the stream is opened
        // from whatever path it returns.
        String path = ResourcePlugin.getDefault().evaluatePath(tradeCode, filename);
        try {
            InputStream ret = ResourcePlugin.getDefault().getResourceStream(path);
            return ret;
        } catch (FileNotFoundException e) {
            // The new exception names only the short file name, and the cause is not attached.
            throw new FileNotFoundException("没有找到代码标题文件：" + filename + "!");
        }
    }

    /**
     * 获取解析文件内的输入流
     * @param clazz
     * @param filename
     * @return
     */
    private static InputStream getStream(Class clazz, String filename) {
        // A relative name resolves against the package of clazz, so "a.para" for class x.y.Trade
        // is looked up as x/y/a.para.
        InputStream ret = clazz.getResourceAsStream(filename);
        return ret;
    }
    
    /**
     * 获取文件名的全名
     * @param filename
     * @return
     */
    private static String getFullname(String filename) {
        return loadPreferencePath() + filename;
    }    
    
    /**
     * 加载首选项中的缓存目录
     * @return
     */
    private static String loadPreferencePath() {
        // The first call caches the preference value, so later changes to the preference have no
        // effect while this class stays loaded.
        if(path == null){
            path = getPreference(KEY);
        }
        return path;
    }
    
    /**
     * 获取首选项中值
     * @param key
     * @return
     */
    private static String getPreference(String key) {
        // Null contexts make the preference service search its default scope order; DEFAULT_PATH
        // is returned when no scope sets the key.
        return Platform.getPreferencesService().getString(QUALIFIER, key, DEFAULT_PATH, null);
    }

}
