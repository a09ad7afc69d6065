package cn.com.drabevia.ab.communication;

import java.util.Map;
import java.util.Properties;

/**
 * 容器事件监听器接口
 * 
 */
public interface ICellListener {

    /**
     * 消息调用不成功时触发该事件.
     * 
     * @param oid
     * @param destinationOid
     * @param map
     * @param properties
     */
    public void messageRelayable(String oid, String destinationOid, Map map, Properties properties);

    /**
     * 程序关闭后
     * 
     */
    public void postShutdown();

    /**
     * 启动后
     * 
     */
    public void postStartup();

    /**
     * 程序关闭前
     * 
     */
    public void preShutdown();

    /**
     * 程序启动前执行
     * 
     */
    public void preStartup();
}
