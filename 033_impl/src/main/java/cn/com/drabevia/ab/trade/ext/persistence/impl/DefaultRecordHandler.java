/*
 * Collects each record passed to handleRecord in arrival order; toList returns that same live list
 * rather than a copy.
 */
package cn.com.drabevia.ab.trade.ext.persistence.impl;

import cn.com.drabevia.ab.trade.ext.persistence.IRecordHandler;
import cn.com.drabevia.ab.trade.ext.persistence.Record;

import java.util.ArrayList;
import java.util.List;

public class DefaultRecordHandler implements IRecordHandler {

    private List<Record> list = new ArrayList<Record>();

    public List<Record> toList() {
        return list;
    }

    @Override
    public void handleRecord(Record record) {
        list.add(record);
    }
}
