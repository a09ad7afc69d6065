/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.transfernetwork;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

public class AppointmentTable extends Widget {
	public AppointmentTable(Container parent, int style) {
		super(parent, style);
	}

	public void addItems(Map[] item) {
		state.append("items", (Object[]) item);
	}

	public void changeTimeTable(String originTime, String endTime) {
		state.put("changeTimeTable", Arrays.asList(originTime, endTime));
	}

	public void clear() {
		state.clearLists();
	}

	public void removeItems(String[] values) {
		state.removeAllFrom("items", Arrays.asList(values));
	}

	public void removeTables(String[] values) {
		state.removeAllFrom("tables", Arrays.asList(values));
	}

	public void setDisallowAppoint(Map[] item) {
		state.put("disallowAppoint", new ArrayList<Object>(Arrays.asList(item)));
	}

	public void setLimitNum(String limitNum) {
		state.put("limitNum", limitNum);
	}
}
