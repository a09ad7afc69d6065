/*
 * Reads and rewrites key/value property files through SortedProperties, creating the file and any
 * missing parent directories the first time a path is touched. Read paths (getProperties,
 * readValue, readAll, readAllStartWithPrefix) go through load, which swallows every failure and
 * returns whatever was loaded, possibly an empty set. Single-key updates (write with a name,
 * removeProperty) go through loadForUpdate, which lets read errors propagate, so a failed read
 * returns before save can overwrite the file. Each such update loads the whole file, changes one
 * entry and stores the whole set back while holding the class lock that all synchronized static
 * methods share.
 */
package cn.com.drabevia.ab.a5.abeci.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 文件属性配置读取
 * 
 */
public class PropertiesUtil {

    /**
     * Charset name used by each overload that takes no encoding parameter.
     */
    public static final String ENCODING = "utf-8";

    /**
     * 获取指定文件里的属性，自动进行编码转换成UTF-8
     * 此操作会同时生成配置文件
     * 
     * @param fileName
     *            属性文件完整地址
     * @return 属性读取集合，不会返回null，部分未读取到的属性请在调用方设置默认值
     */
    public static SortedProperties getProperties(String fileName) {
        return getProperties(fileName, ENCODING);
    }

    /**
     * 获取指定文件里的属性，自动进行编码转换
     * 此操作会同时生成配置文件
     * 
     * @param fileName
     *            属性文件完整地址
     * @param charset
     *            文件编码
     * 
     * @return 属性读取集合，不会返回null，部分未读取到的属性请在调用方设置默认值
     */
    public static SortedProperties getProperties(String fileName, String charset) {
        // Because load creates a missing file, even a plain read leaves an empty file and its
        // parent directories on disk.
        return load(fileName, charset);
    }

    /**
     * 覆盖读一个属性
     * @param filePath
     * @param name
     * @return
     */
    public synchronized static String readValue(String filePath, String name) {
        return readValue(filePath, ENCODING, name);
    }

    /**
     * 覆盖读一个属性
     * @param filePath
     * @param encoding 编码
     * @param name
     * @return
     */
    public synchronized static String readValue(String filePath, String encoding, String name) {
        // The whole file is reloaded on every call with no caching. A missing key and an
        // unreadable file both end up as null from getProperty.
        SortedProperties props = PropertiesUtil.getProperties(filePath, encoding);
        return props.getProperty(name);
    }

    /**
     * 修改一个属性
     * 文件不存在时会在路径中创建配置文件
     * 
     * @param filePath
     * @param name
     */
    public synchronized static void write(String filePath, String name, String value) {
        write(filePath, ENCODING, name, value);
    }

    /**
     * 修改一个属性，自动转义
     * 文件不存在时会在路径中创建配置文件
     * @param filePath
     * @param encoding 编码
     * @param name
     * @param value
     */
    public synchronized static void write(String filePath, String encoding, String name,
            String value) {
        SortedProperties props;
        try {
            // loadForUpdate is used instead of load so that an I/O error aborts here rather than
            // producing an empty set that save would then write over the existing file.
            props = loadForUpdate(filePath, encoding);
        } catch (Exception e) {
            return;// 读取失败时不覆盖原文件
        }
        // Replaces any existing value for the key. All other keys are carried over unchanged from
        // the loaded set.
        props.setProperty(name, value);
        // The boolean result of save is ignored, so a failed store is not reported to the caller.
        save(props, filePath, encoding);
    }

    /**
     * 写属性到配置文件，文件不存在时会在路径中创建配置文件
     * 
     * @param props
     * @param filePath
     */
    public static void write(SortedProperties props, String filePath) {
        // Unlike the single-key writers, this overload is not synchronized and does not take the
        // class lock.
        save(props, filePath, ENCODING);
    }

    /**
     * 读取所有属性
     * 
     * @param filePath
     * @return
     */
    public synchronized static Map<String, String> readAll(String filePath) {

        return readAll(filePath, ENCODING);
    }

    /**
     * 读取所有属性
     * 
     * @param filePath
     * @param encoding
     * @return
     */
    public synchronized static Map<String, String> readAll(String filePath, String encoding) {
        // A fresh map is built on each call, so changes made to it never reach the file.
        Map<String, String> map = new HashMap<String, String>(); // 返回值Map
        SortedProperties props = PropertiesUtil.getProperties(filePath, encoding);
        // 将键值对放到map对象中
        Enumeration en = props.propertyNames();
        while (en.hasMoreElements()) { // 遍历所有属性
            String key = (String) en.nextElement(); // 取得属性键
            String property = props.getProperty(key); // 根据键取得属性值
            map.put(key, property); // 将键值对存到 map 对象中
        }
        return map;
    }

    /**
     * 根据前缀进行扫描
     * 
     * @param filePath
     * @param prefix
     * @param encoding
     * @return
     */
    public synchronized static HashMap readAllStartWithPrefix(String filePath, String prefix,
            String encoding) {
        SortedProperties props = PropertiesUtil.getProperties(filePath, encoding);
        // The prefix filter runs over the entries of the freshly loaded set, with the prefix
        // stripped from each returned key.
        return readAllStartWithPrefixFromMap(props, prefix);
    }

    /**
     * Copies only entries whose key starts with prefix, stripping the prefix from the key. For
     * example, with prefix "db.", the key "db.url" becomes "url" and "app.name" is skipped. A key
     * equal to the prefix maps to "", and an empty prefix copies every entry unchanged. Keys and
     * values are cast to String, so a non-String entry throws ClassCastException.
     */
    public static HashMap readAllStartWithPrefixFromMap(Map srcMap, String prefix) {
        HashMap map = new HashMap();
        Set<Map.Entry> set = srcMap.entrySet();
        for (Map.Entry en : set) {
            String key = (String) en.getKey();
            if (key.startsWith(prefix)) {
                String value = (String) en.getValue();
                map.put(key.substring(prefix.length()), value);
            }
        }
        return map;
    }

    /**
     * 根据key删除某个property
     * 
     * @param filePath
     * @param propertyName
     * @return
     */
    public synchronized static boolean removeProperty(String filePath, String propertyName) {
        SortedProperties props;
        try {
            props = loadForUpdate(filePath, ENCODING);
        } catch (Exception e) {
            return false;// 读取失败时不覆盖原文件
        }
        // remove returns the previous value, or null when the key was absent.
        Object ob = props.remove(propertyName);
        // The file is rewritten only when an entry was actually removed. An absent key returns
        // false without saving, although loadForUpdate may already have created an empty file.
        if (ob != null) {
            return save(props, filePath, ENCODING);
        }
        return false;
    }

    /*
     * private modules *******************************
     */

    /**
     * 获取指定文件里的属性，自动进行编码转换
     * 
     * @param fileName
     *            属性文件完整地址
     * @param charset
     *            文件所属编码
     * @return SortedProperties 不会返回null，读取失败时返回空集合
     */
    private static SortedProperties load(String fileName, String charset) {
        // This object is returned on every path, including failures, so callers get an empty or
        // partly filled set but never null.
        SortedProperties props = new SortedProperties();

        Reader rd = null;
        try {
            // 如果文件不存在，则创建空文件并直接返回
            if (createFile(fileName)) {
                return props;
            }

            // An unknown charset name throws UnsupportedEncodingException here, and the catch
            // below swallows it, so the result is an empty set.
            rd = new InputStreamReader(new FileInputStream(fileName), charset);
            // 装载配置文件
            props.load(rd);
        } catch (Exception e) {
            // ignore
        } finally {
            try {
                if (rd != null) {
                    rd.close();
                }
            } catch (IOException e) {
            }
        }
        return props;
    }

    /**
     * 读取属性用于修改，读取失败时抛出异常
     * 
     * @param fileName
     * @param charset
     * @return
     * @throws IOException
     */
    private static SortedProperties loadForUpdate(String fileName, String charset) throws IOException {
        SortedProperties props = new SortedProperties();
        // A newly created file yields an empty set. Exceptions from createFile propagate, as do
        // errors from opening and reading below, which is what lets the update methods abort.
        if (createFile(fileName)) {
            return props;
        }
        Reader rd = new InputStreamReader(new FileInputStream(fileName), charset);
        try {
            props.load(rd);
        } finally {
            rd.close();
        }
        return props;
    }

    /**
     * 写入文本
     * 
     * @param propertiesObj
     * @param fileName
     * @return
     */
    public static boolean save(SortedProperties propertiesObj, String fileName, String encoding) {
        Writer osw = null;
        try {
            // Ensures the parent directories exist before the output stream is opened.
            createFile(fileName);// 确保创建文件
            // Opening a FileOutputStream truncates an existing file, so the complete set must be
            // written back, not only the changed entry.
            osw = new OutputStreamWriter(new FileOutputStream(fileName), encoding);
            propertiesObj.store(osw, "");
        } catch (IOException e) {
            // The finally block below still closes the writer before false is returned.
            return false;
        } finally {
            try {
                if (osw != null) {
                    osw.close();
                }
            } catch (IOException e) {
            }
        }
        return true;
    }

    /**
     * 创建文件
     * 
     * @param path
     * @return 文件是否为新创建
     * @throws IOException
     */
    private static boolean createFile(String path) throws IOException {
        // 如果文件不存在，则创建空文件
        File file = new File(path);
        // getParentFile is null for a bare file name, so a file in the current directory skips
        // directory creation.
        File dirFile = file.getParentFile();
        if (dirFile != null && !dirFile.exists()) {
            dirFile.mkdirs();// 创建多层路径时，mkdir()创建单层路径
        }
        if (!file.exists()) {
            // The result of createNewFile is not checked. A true return from this method means
            // only that the file did not exist when it was checked.
            file.createNewFile();
            return true;
        }
        return false;
    }

    /**
     * Writes five keys to one fixed path with the single-key write. Each call reloads the file and
     * rewrites it in full.
     */
    public static void main(String[] args) throws Exception {
        String filePath = "D://ff.properties";
        String name = "mfy1";
        String parameterValue = "我和你456";
        String name1 = "mfy2";
        String parameterValue1 = "我和你456";
        String name2 = "afy1";
        String parameterValue2 = "我和你456";
        String name3 = "bfy1";
        String parameterValue3 = "我和你456";
        String name4 = "mby1";
        String parameterValue4 = "我和你456";
        write(filePath, name, parameterValue);
        write(filePath, name1, parameterValue1);
        write(filePath, name2, parameterValue2);
        write(filePath, name3, parameterValue3);
        write(filePath, name4, parameterValue4);
    }

}
