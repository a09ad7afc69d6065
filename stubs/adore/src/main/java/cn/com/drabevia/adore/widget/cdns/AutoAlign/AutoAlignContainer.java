/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.cdns.AutoAlign;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AutoAlignContainer extends Widget {
	public AutoAlignContainer(Container parent, int style) {
		super(parent, style);
	}

	public void clean() {
		state.clearLists();
	}

	public void configControlButton(Map config) {
		state.put("configControlButton", config);
	}

	public void draw() {
		// drawing only: nothing to keep
	}

	public void init(String templateText, String title, int row, int column) {
		state.put("init", Arrays.asList(templateText, title, row, column));
	}

	public void inputData(List<Object> list) {
		state.put("inputData", list);
	}

	public void removeData(List<String> idList) {
		state.removeAllFrom("data", idList);
	}

	public void setSharedInputData(Map map) {
		state.put("sharedInputData", map);
	}

	public void updateData(List<String> indexes, Map map) {
		state.put("updateData", Arrays.asList(indexes, map));
	}
}
