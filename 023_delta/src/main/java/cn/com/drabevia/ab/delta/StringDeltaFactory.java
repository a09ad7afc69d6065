/*
 * Passes the value text through unchanged, so the delta's value equals the fourth CSV field.
 */
package cn.com.drabevia.ab.delta;

public class StringDeltaFactory implements IDeltaFactory {
    public static final String TYPE = "string";

    public IDelta createDelta(String componentId, String key,
            String valueDescription) {
        return new StringDelta(componentId, key, valueDescription);
    }
}
