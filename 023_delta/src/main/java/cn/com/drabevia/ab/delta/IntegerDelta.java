/*
 * Carries an int setting written as its decimal text and merged into the component map as an
 * Integer under the key, replacing any earlier value.
 */
package cn.com.drabevia.ab.delta;

import java.util.Map;

public class IntegerDelta extends AbstractDelta {
    public IntegerDelta(String componentId, String key, int value) {
        super(componentId, key);
        this.value = value;
    }

    public String getValueDescription() {
        return Integer.toString(value);
    }

    public boolean canAssimilate(IDelta another) {
        return isCompatible(another);
    }

    public String getType() {
        return IntegerDeltaFactory.TYPE;
    }

    public void merge(Map componentData) {
        componentData.put(key, new Integer(value));
    }

    private int value;
}
