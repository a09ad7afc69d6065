/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.Map;

public class FullControlMPC extends Container {
	public FullControlMPC(Container parent, int style) {
		super(parent, style);
	}

	public void addTab(String id, String name, Boolean selected, Map<String,Object> otherData) {
		state.append("tab", Arrays.asList(id, name, selected, otherData));
	}

	public void deleteTab(String id) {
		state.put("deleteTab", id);
	}

	public void switchToPage(Composite targetComposite) {
		state.put("switchToPage", targetComposite);
	}

	public void updateTab(String id, String name, Boolean selected, Map<String,Object> otherData) {
		state.put("updateTab", Arrays.asList(id, name, selected, otherData));
	}
}
