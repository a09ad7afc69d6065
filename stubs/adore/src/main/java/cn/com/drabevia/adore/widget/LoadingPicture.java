/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.AdoreDisplay;

/** Shows a picture over a container; its path is kept as the container's "LoadingPicture" data. */
public class LoadingPicture {
	public static void show(AdoreDisplay display, Container container, String path) {
		container.setData("LoadingPicture", path);
	}

	public static void destroy(AdoreDisplay display, Container container) {
		container.setData("LoadingPicture", null);
	}
}
