/*
 * Callback that receives each queried record in turn.
 */
package cn.com.drabevia.ab.a5.runtime.persistence;

/**
 * 处理记录的接口，查询SQL并根据查询出的每条记录的信息进行处理
 *
 *
 */
public interface IRecordHandler {

    public void handleRecord(Record record);

}
