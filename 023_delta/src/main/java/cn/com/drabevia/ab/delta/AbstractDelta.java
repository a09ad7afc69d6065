/*
 * Holds the component id and key shared by every delta and builds the four-field CSV line of type,
 * component id, key and value description that DeltaUtil.createDelta splits back apart; subclasses
 * supply the type, the value text and the merge step.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

public abstract class AbstractDelta implements IDelta {
    public AbstractDelta(String componentId, String key) {
        this.componentId = componentId;
        this.key = key;
    }

    public String getComponentId() {
        return componentId;
    }

    public String getKey() {
        return key;
    }

    public abstract String getValueDescription();

    /**
     * 是否与另外一个Delta依赖相同的组件Id, 相同的增量类型, 相同的Key
     * 
     * @param another
     * @return
     */
    protected boolean isCompatible(IDelta another) {
        if (getType().equals(another.getType())
                && getComponentId().equals(another.getComponentId())
                && getKey().equals(another.getKey())) {
            return true;
        }
        return false;
    }

    /**
     * Field order must match DeltaUtil.createDelta, which reads segment 0 as the type and segment
     * 3 as the value.
     */
    public String toCsv() {
        return CsvUtil.stringArrayToCsv(new String[] { getType(), componentId,
                key, getValueDescription() });
    }

    public String toString() {
        return toCsv();
    }

    protected String componentId;
    protected String key;
}
