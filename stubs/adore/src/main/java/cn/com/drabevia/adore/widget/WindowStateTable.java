/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.List;

public class WindowStateTable extends Widget {
	public WindowStateTable(Container parent, int style) {
		super(parent, style);
	}

	public void addWindowStates(List<Integer> windowIndexList) {
		state.appendAll("windowStates", windowIndexList);
	}

	public void configTableRowGrid(Integer rowNumber, Integer stateNumberPerRow) {
		state.put("configTableRowGrid", Arrays.asList(rowNumber, stateNumberPerRow));
	}

	public void deleteWindowStates(List<Integer> windowIndexList) {
		state.put("deleteWindowStates", windowIndexList);
	}

	public void setWindowStates(List<List<String>> windowStateList) {
		state.put("windowStates", windowStateList);
	}
}
