/*
 * Parses the whole value text as the column index with Integer.parseInt; any negative number
 * selects the last column.
 */
package cn.com.drabevia.ab.delta;

public class TableColumnRemoveDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "table_column_remove";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        int index = Integer.parseInt(valueDescription);
        return new TableColumnRemoveDelta(componentId, key, index);
    }
}
