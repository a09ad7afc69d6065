/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.util;

import java.io.File;

/** Turns an image path into the source the page loads: a local file becomes a file: URL. */
public class ImageUtil {
	public static String dealSource(String source) {
		if (source == null || source.isEmpty() || source.contains(":/") || source.startsWith("data:")) return source;
		File file = new File(source);
		return file.exists() ? file.toURI().toString() : source;
	}
}
