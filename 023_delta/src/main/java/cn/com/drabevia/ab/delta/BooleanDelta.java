/*
 * Carries a boolean setting for one component key, written as the text true or false and merged
 * into the component's map as a Boolean.
 */
package cn.com.drabevia.ab.delta;

import java.util.Map;

public class BooleanDelta extends AbstractDelta {
    public BooleanDelta(String componentId, String key, boolean value) {
        super(componentId, key);
        this.value = value;
    }

    public String getValueDescription() {
        return value ? "true" : "false";
    }

    public boolean canAssimilate(IDelta another) {
        return isCompatible(another);
    }

    public String getType() {
        return BooleanDeltaFactory.TYPE;
    }

    /**
     * Overwrites any earlier value stored under the key.
     */
    public void merge(Map componentData) {
        componentData.put(key, new Boolean(value));
    }

    private boolean value;
}
