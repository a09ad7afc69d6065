/*
 * Converts one value as it moves between UI and data model.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.bind;

public interface ValueConverter {
	public Object convert(Object sourceValue);
}
