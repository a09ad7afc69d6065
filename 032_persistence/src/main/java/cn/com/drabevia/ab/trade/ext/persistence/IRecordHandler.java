/*
 * Callback interface that receives one Record per handleRecord call and returns nothing.
 */
package cn.com.drabevia.ab.trade.ext.persistence;

/**
 * 并对一条记录进行处理
 *
 */
public interface IRecordHandler {
    public void handleRecord(Record record);
}
