/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import cn.com.drabevia.adore.AdoreDisplay;

/** The top container of a display's page. */
public class RootComposite extends Container {
	public RootComposite(AdoreDisplay display, int style) {
		super(display, style);
	}
}
