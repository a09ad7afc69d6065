/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.Arrays;
import java.util.List;

public class CustomContentTable extends Widget {
	public CustomContentTable(Container parent, int style) {
		super(parent, style);
	}

	public void addRows(List<List<Object>> rowDataList) {
		state.appendAll("rows", rowDataList);
	}

	public void configRowStructure(List<List<String>> showPartStructure, List<List<String>> hidePartStructure) {
		state.put("configRowStructure", Arrays.asList(showPartStructure, hidePartStructure));
	}

	public void deleteRows(List<String> rowIdList) {
		state.put("deleteRows", rowIdList);
	}

	public void refreshTableUI() {
		// drawing only: nothing to keep
	}

	public void sendData() {
		state.put("sendData", true);
	}

	public void setTableHead(List<String> strings) {
		state.put("tableHead", strings);
	}
}
