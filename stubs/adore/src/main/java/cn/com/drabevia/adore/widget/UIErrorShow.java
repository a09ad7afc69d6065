/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.AdoreDisplay;

/** Shows an error message at a widget: the widget's prompt. */
public class UIErrorShow {
	public static void show(AdoreDisplay display, Widget widget, String message) {
		if (widget != null) widget.popupPrompt(message);
	}
}
