package cn.com.drabevia.ab.a5.runtime.persistence;

import java.util.ArrayList;
import java.util.List;

/**
 * 为 IRecordHandler 提供一个默认的实现
 * 用于对 {@link cn.com.drabevia.ab.a5.runtime.persistence.IPersistence#queryWithHandler(Record, Where, IRecordHandler)}
 * {@link cn.com.drabevia.ab.a5.runtime.persistence.IPersistence#sqlWithHandler(String, IRecordHandler, Object...)}
 * 的返回结果进行封装
 *  
 *
 */
public class DefaultRecordHandler implements IRecordHandler {

    /**
     * Records accumulate in arrival order, and toList returns this live list rather than a copy.
     */
    private List<Record> list = new ArrayList<Record>();
    
    /**
     * 将返回结果转化为 List<Record> 形式
     * @return
     */
    public List<Record> toList() {
        return list;
    }
    
    public void handleRecord(Record record) {
        list.add(record);
    }
    
}
