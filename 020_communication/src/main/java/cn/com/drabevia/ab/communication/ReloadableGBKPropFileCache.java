package cn.com.drabevia.ab.communication;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 以GBK编码读取的属性文件缓存。文件修改后，下一次访问时重新读取。
 */
public class ReloadableGBKPropFileCache {

    private static final Log logger = LogFactory.getLog(ReloadableGBKPropFileCache.class);

    /** 没有文件的空表。 */
    public static final ReloadableGBKPropFileCache EMPTY_CACHE = new ReloadableGBKPropFileCache(null);

    private final File file;

    private long lastModified = -1;

    private volatile Map<String, String> entries = Collections.emptyMap();

    public ReloadableGBKPropFileCache(File file) {
        this.file = file;
    }

    /**
     * 文件自上次读取后有修改（或被删除）时重新读取。
     */
    public synchronized void load() {
        if (file == null) {
            return;
        }
        long modified = file.exists() ? file.lastModified() : 0;
        if (modified == lastModified) {
            return;
        }
        lastModified = modified;
        Map<String, String> map = new HashMap<String, String>();
        if (modified != 0) {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(new FileInputStream(file), "GBK"));
                parse(reader, map);
            } catch (IOException e) {
                logger.error("读取配置文件失败:" + file, e);
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
        entries = Collections.unmodifiableMap(map);
    }

    /**
     * 按属性文件格式解析。
     */
    protected void parse(BufferedReader reader, Map<String, String> map) throws IOException {
        Properties props = new Properties();
        props.load(reader);
        for (String key : props.stringPropertyNames()) {
            map.put(key, props.getProperty(key));
        }
    }

    public boolean containsKey(Object key) {
        load();
        return entries.containsKey(key);
    }

    public Object get(Object key) {
        load();
        return entries.get(key);
    }

    public Set<String> keySet() {
        load();
        return entries.keySet();
    }
}
