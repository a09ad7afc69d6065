/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;

import java.util.Arrays;
import java.util.List;

public class KChart extends EChart {
	public KChart(Container parent, int style) {
		super(parent, style);
	}

	public void addShare(String shareName, List<List<String>> shareData) {
		state.append("share", Arrays.asList(shareName, shareData));
	}

	public void clearData() {
		state.clearLists();
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}
}
