/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cef;

import cn.com.drabevia.adore.widget.Widget;

/** Overlay of an embedded browser frame over a widget; kept as the widget's "cefOverlay" data. */
public class ACefOverlayUtil {
	public static void refreshAdoreIFrameOverlay(Widget widget) {
		widget.setData("cefOverlay", Boolean.TRUE);
	}

	public static void destroyAdoreIFrameOverlay(Widget widget) {
		widget.setData("cefOverlay", null);
	}
}
