/*
 * Reads single keys from properties files, keeping each successfully loaded file in a static map
 * keyed by path so later reads skip the disk. writePropertiesFile reloads the file, sets one key
 * and rewrites the whole file. The write path does not touch the map, so a path already cached
 * keeps returning the values loaded before the write.
 */
package cn.com.drabevia.ab.product.bec.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description 读取配置文件工具类
 * 
 * 
 */
public class PropertiesUtil {
    // 日志
    private static Log logger = LogFactory.getLog(PropertiesUtil.class);

    /** 缓存key=路径 的配置*/
    public static Map<String, Properties> map = new HashMap<String, Properties>();

    /**
     * 读取指定配置文件的key
     * 
     * @param filePath
     * @param key
     * @return
     */
    public static String readDefProperties(String filePath, String key) {
        // Stays "" when the file is missing or unreadable; a key absent from a loaded file yields
        // null instead.
        String keyValue = "";
        // On a cache hit the file is not checked again, so edits made after the first load are not
        // seen.
        if (map.get(filePath) != null) {
            keyValue = (String) map.get(filePath).get(key);
            return keyValue;
        }
        Properties pro = new Properties();
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            // The reader decodes with the platform default charset.
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            pro.load(bf);
            // Only successful loads are cached, so a failed path is tried again on the next call.
            map.put(filePath, pro);
            keyValue = (String) pro.get(key);
        } catch (FileNotFoundException e) {
            logger.error("指定配置文件" + filePath + "不存在...", e);
        } catch (IOException e) {
            logger.error("指定配置文件" + filePath + "读取异常...", e);
        } finally {
            // Closing the stream also releases the reader built on it; any error from close is
            // swallowed.
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                in = null;
            }

        }
        return keyValue;
    }

    /**
     * 更新properties文件的值
     *
     * @param filePath
     * @param propertyName
     * @param value
     */
    public static void writePropertiesFile(String filePath, String propertyName, String value) {
        Properties props = new Properties();
        try {
            FileInputStream in = null;
            in = new FileInputStream(filePath);
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            props.load(bf);
            // Opening the output stream empties the file, so the load above has to finish first.
            OutputStream fos = new FileOutputStream(filePath);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fos));
            props.setProperty(propertyName, value);
            // store writes every key, in no set order, after a header comment and a timestamp
            // line, and flushes the writer.
            props.store(bw, "Update '" + propertyName + "' value");
            fos.close();
        } catch (IOException e) {
            logger.error("更新" + filePath + "文件失败");
        }
    }

}
