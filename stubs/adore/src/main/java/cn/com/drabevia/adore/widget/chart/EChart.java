/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.chart;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Map;

public class EChart extends Widget {
	public EChart(Container parent, int style) {
		super(parent, style);
	}

	public void addOption(Map<String,Object> option) {
		state.append("option", option);
	}

	public void clear() {
		state.clearLists();
	}

	public void resize() {
		// drawing only: nothing to keep
	}

	public void setOption(Map<String,Object> option) {
		state.put("option", option);
	}

	public void setTitle(String title) {
		state.put("title", title);
	}

	public void setType(String type) {
		state.put("type", type);
	}

	public void setTitle(String title, String subTitle) {
		state.put("title", title);
		state.put("subTitle", subTitle);
	}
}
