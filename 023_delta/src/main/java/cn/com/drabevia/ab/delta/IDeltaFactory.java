package cn.com.drabevia.ab.delta;

/**
 * Rebuilds a delta from the fields produced by AbstractDelta.toCsv; each implementation is
 * registered by type.
 */
public interface IDeltaFactory {
    /**
     * 创建IDelta对象
     * 
     * @param componentId
     * @param key
     * @param valueDescription
     * @return
     */
    public IDelta createDelta(String componentId, String key,
            String valueDescription);
}
