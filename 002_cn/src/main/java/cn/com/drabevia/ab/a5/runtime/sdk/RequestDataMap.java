package cn.com.drabevia.ab.a5.runtime.sdk;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 用于保存当前请求作用域的数据。
 *
 */
public class RequestDataMap extends ConcurrentHashMap<String, Object> {

    /**
     * 序列号。
     */
    private static final long serialVersionUID = 3683417781383171155L;

    /**
     * 默认构造函数。
     */
    public RequestDataMap() {
    }

}
