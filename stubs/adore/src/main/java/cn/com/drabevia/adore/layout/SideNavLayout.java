/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.layout;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

/** A side panel beside the content; the collapse button folds the side panel. */
public class SideNavLayout extends Layout {
	/** The button that folds and unfolds the side panel. */
	public static class CollapseButton extends Widget {
		private Container sideNav;

		public CollapseButton(Container parent, int style) {
			super(parent, style);
		}

		/** The side panel this button folds. */
		public void bindSideNav(Container sideNav) {
			this.sideNav = sideNav;
		}
	}
}
