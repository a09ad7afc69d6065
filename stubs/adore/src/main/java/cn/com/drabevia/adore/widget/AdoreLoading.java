/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.AdoreDisplay;

/** Shows a mask over a container; it is kept as the container's "AdoreLoading" data. */
public class AdoreLoading {
	public static void show(AdoreDisplay display, Container container) {
		container.setData("AdoreLoading", Boolean.TRUE);
	}

	public static void destroy(AdoreDisplay display, Container container) {
		container.setData("AdoreLoading", null);
	}
}
