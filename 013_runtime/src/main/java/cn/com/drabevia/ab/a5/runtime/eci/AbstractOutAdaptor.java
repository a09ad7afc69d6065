package cn.com.drabevia.ab.a5.runtime.eci;

import java.util.Map;

/**
 * 输出适配器，我方作为入口，首先进入到Dispatcher，选择Logiclet
 * 再将Logiclet的返回值，送到各Adaptor
 */
public abstract class AbstractOutAdaptor {
    /**
     * Both fields are public and can also be written directly, bypassing the setters.
     */
    public Map<String, String> configMap;
    public String type;

    /**
     * inMap holds the request settings and b is the raw payload; the returned bytes are the
     * adaptor's response.
     */
    public abstract byte[] execute(Map<String, String> inMap,byte[] b) throws Exception;

    /**
     * 设定 config Map<String,String>
     *
     * @param configMap config Map<String,String>
     */
    public void setConfigMap(Map<String, String> configMap) {
        this.configMap = configMap;
    }

    /**
     * 取得 configMap
     *
     * @return configMap
     */
    public Map<String, String> getConfigMap() {
        return configMap;
    }

    /**
     * 设定 type String
     *
     * @param type type String
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 取得 type
     *
     * @return type
     */
    public String getType() {
        return this.type;
    }

    /**
     * Frees whatever the adaptor holds open; called when the adaptor is discarded.
     */
    public abstract void close();


}
