/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Map;

public class Drawer extends Widget {
	public Drawer(Container parent, int style) {
		super(parent, style);
	}

	public void setContents(String attribute) {
		state.put("contents", attribute);
	}

	public void setIconPaths(Map<String,Object> iconData) {
		state.put("iconPaths", iconData);
	}

	public void triggrtByHover(Boolean isHover) {
		state.put("triggrtByHover", isHover);
	}
}
