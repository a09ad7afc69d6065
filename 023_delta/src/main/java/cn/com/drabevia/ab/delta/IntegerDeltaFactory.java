/*
 * Parses the value text with Integer.parseInt; null or non-numeric text throws
 * NumberFormatException to the caller.
 */
package cn.com.drabevia.ab.delta;

public class IntegerDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "integer";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        return new IntegerDelta(componentId, key, Integer
                .parseInt(valueDescription));
    }
}
