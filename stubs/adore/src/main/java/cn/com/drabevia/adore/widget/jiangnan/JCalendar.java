/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.jiangnan;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.List;
import java.util.Map;

public class JCalendar extends Widget {
	public JCalendar(Container parent, int style) {
		super(parent, style);
	}

	public void addDateInfo(Map<String,Map> input) {
		state.append("dateInfo", input);
	}

	public void clear() {
		state.clearLists();
	}

	public void draw() {
		// drawing only: nothing to keep
	}

	public void removeDateInfo(List<String> dateTexts) {
		state.removeAllFrom("dateInfo", dateTexts);
	}
}
