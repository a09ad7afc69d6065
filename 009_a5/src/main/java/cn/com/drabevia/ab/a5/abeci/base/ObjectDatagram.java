/*
 * Holds only the tag-keyed node map, in insertion order, and is what
 * AnalyzerManager.getAnalyzerType returns for any parse type other than byteBuffer.
 */
package cn.com.drabevia.ab.a5.abeci.base;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以对象作为载体
 *
 */
public class ObjectDatagram extends AbstractDatagram {
    
    /**
     * ETF根据节点Tag查找相应节点的唯一标识关联对象
     */
    private Map<String, Object> nodeMap = new LinkedHashMap<String, Object>();
   
    @Override
    public Map<String, Object> getNodeMap() {
        return nodeMap;
    }

    @Override
    public void setNodeMap(Map<String, Object> nodeMap) {
        this.nodeMap = nodeMap;
    }

}
