/*
 * Produces a true BooleanDelta only for a case-insensitive "true"; null, empty or any other text
 * yields false.
 */
package cn.com.drabevia.ab.delta;

public class BooleanDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "boolean";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        return new BooleanDelta(componentId, key, valueDescription != null
                && valueDescription.equalsIgnoreCase("true"));
    }
}
