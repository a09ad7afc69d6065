/*
 * Carries a String setting whose value text is the string itself with no further encoding; merging
 * puts it under the key, so a null value stores null.
 */
package cn.com.drabevia.ab.delta;

import java.util.Map;

public class StringDelta extends AbstractDelta {
    public StringDelta(String componentId, String key, String value) {
        super(componentId, key);
        this.value = value;
    }

    public boolean canAssimilate(IDelta another) {
        return isCompatible(another);
    }

    public String getType() {
        return StringDeltaFactory.TYPE;
    }

    public String getValueDescription() {
        return value;
    }

    public void merge(Map componentData) {
        componentData.put(key, value);
    }

    private String value;
}
