/*
 * Carries message data as ByteBuffers keyed by Range, next to the tag-keyed node map.
 * AnalyzerManager.getAnalyzerType returns this type when an analyzer's parse type is byteBuffer.
 */
package cn.com.drabevia.ab.a5.abeci.base;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 以ByteBuffer作为载体
 *
 */
public class ByteBufferDatagram extends AbstractDatagram {
    
    /**
     * ByteBuffer内容
     */
    private Map<Range, ByteBuffer> rangeContent = new HashMap<Range, ByteBuffer>();
    
    /**
     * ETF根据节点Tag查找相应节点的唯一标识关联对象
     */
    private Map<String, Object> nodeMap = new LinkedHashMap<String, Object>();
    
    public Map<Range, ByteBuffer> getRangeContent() {
        return rangeContent;
    }

    /**
     * Stores the caller's map itself, so later changes through either reference are shared, and
     * passing null makes getRangeContent return null.
     */
    public void setRangeContent(Map<Range, ByteBuffer> rangeContent) {
        this.rangeContent = rangeContent;
    }

    @Override
    public Map<String, Object> getNodeMap() {
        return nodeMap;
    }

    @Override
    public void setNodeMap(Map<String, Object> nodeMap) {
        this.nodeMap = nodeMap;
    }

}
