/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;
import java.util.Map;

public class BranchChart extends Widget {
	public BranchChart(Container parent, int style) {
		super(parent, style);
	}

	public void addNetPoint(String value1, int number2, int number3) {
		state.append("netPoint", Arrays.asList(value1, number2, number3));
	}

	public void redrawChart() {
		// drawing only: nothing to keep
	}

	public void setNetPoint(String netPointName, Map<String,String> description, Map<String,String> others) {
		state.put("netPointName", netPointName);
		state.put("description", description);
		state.put("others", others);
	}

	public void setTitle(String title, String subTitle) {
		state.put("title", title);
		state.put("subTitle", subTitle);
	}
}
