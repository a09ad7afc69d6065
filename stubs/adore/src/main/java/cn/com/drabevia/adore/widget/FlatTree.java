/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.List;
import java.util.Map;

public class FlatTree extends Widget {
	public FlatTree(Container parent, int style) {
		super(parent, style);
	}

	public void clear() {
		state.clearLists();
	}

	public int getCurrentLocationLength() {
		return state.get("currentLocationLength", 0);
	}

	public String getSelectItem() {
		return (String) state.get("selectItem");
	}

	public void setContents(List<String[]> convertData) {
		state.put("contents", convertData);
	}

	public void setIconPaths(Map<String,Object> iconData) {
		state.put("iconPaths", iconData);
	}

	public void setLayerTo(int layerNum) {
		state.put("layerTo", layerNum);
	}

	public void setRootTitle(String rootTitle) {
		state.put("rootTitle", rootTitle);
	}
}
