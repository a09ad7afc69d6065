/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class FloatPanelComposite extends Container {
	public FloatPanelComposite(Container parent, int style) {
		super(parent, style);
	}

	public void addCloseBtn() {
		state.put("addCloseBtn", true);
	}

	public void bindClick(Map item) {
		state.put("bindClick", item);
	}

	public void setArrowOffset(double value1, double value2) {
		state.put("arrowOffset", Arrays.asList(value1, value2));
	}

	public void setPanelOffset(double value1, double value2) {
		state.put("panelOffset", Arrays.asList(value1, value2));
	}

	public void setSize(String[] values) {
		state.put("size", new ArrayList<Object>(Arrays.asList(values)));
	}
}
