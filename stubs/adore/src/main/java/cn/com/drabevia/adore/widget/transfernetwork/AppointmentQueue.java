/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.transfernetwork;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.Arrays;
import java.util.Map;

public class AppointmentQueue extends Widget {
	public AppointmentQueue(Container parent, int style) {
		super(parent, style);
	}

	public void addItems(Map[] item) {
		state.append("items", (Object[]) item);
	}

	public void clear() {
		state.clearLists();
	}

	public void removeItems(String[] values) {
		state.removeAllFrom("items", Arrays.asList(values));
	}
}
