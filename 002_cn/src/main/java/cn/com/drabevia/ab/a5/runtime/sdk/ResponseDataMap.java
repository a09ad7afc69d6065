package cn.com.drabevia.ab.a5.runtime.sdk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于保存当前交换的应答数据。
 *
 */
public class ResponseDataMap extends ConcurrentHashMap<String, Object> {

    /**
     * 序列号。
     */
    private static final long serialVersionUID = 2067616776973612699L;

    /**
     * 默认构造函数。
     */
    public ResponseDataMap() {
    }

}
