package cn.com.drabevia.ab.a5.runtime.persistence;

/**
 * 持久化管理器
 * 
 */
public interface IPersistenceManager {
    /**
     * 获取持久化管理器的默认持久化包装器id
     * 
     * @return 持久化包装器id
     */
    public String getDefaultId();


    /**
     * 获取持久化包装器
     * 
     * @return 持久化包装器
     */
    public IPersistence getDefault();


    /**
     * 获取持久化管理器包含的所有持久化包装器id列表
     * 
     * @return 持久化包装器id列表
     */
    public String[] getIds();


    /**
     * 获取指定id的持久化包装器
     * 
     * @return 持久化包装器
     */
    public IPersistence get(String id);
}
