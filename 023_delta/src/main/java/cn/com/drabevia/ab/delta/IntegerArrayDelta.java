/*
 * Carries an int array setting whose value text is the numbers joined as CSV, for example {3, 7}
 * as the fields 3 and 7, and merges the array itself into the component map.
 */
package cn.com.drabevia.ab.delta;

import cn.com.drabevia.commons.csv.CsvUtil;

import java.util.Map;

public class IntegerArrayDelta extends AbstractDelta {
    public IntegerArrayDelta(String componentId, String key, int[] value) {
        super(componentId, key);
        this.value = value;
    }

    public String getValueDescription() {
        String segs[] = new String[value.length];
        for (int i = 0; i < value.length; i++) {
            segs[i] = Integer.toString(value[i]);
        }
        return CsvUtil.stringArrayToCsv(segs);
    }

    public boolean canAssimilate(IDelta another) {
        return isCompatible(another);
    }

    public String getType() {
        return IntegerArrayDeltaFactory.TYPE;
    }

    /**
     * Stores the same array reference, not a copy.
     */
    public void merge(Map componentData) {
        componentData.put(key, value);
    }

    private int value[];
}
