/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class PictureList extends Widget {
	public PictureList(Container parent, int style) {
		super(parent, style);
	}

	public void addItems(Map[] map) {
		state.append("items", (Object[]) map);
	}

	public void clear() {
		state.clearLists();
	}

	public List<Map<String, String>> getItems() {
		return (List<Map<String, String>>) (List<?>) state.list("items");
	}

	public void setItemSize(int number1, int number2, int number3, int number4, int number5, int number6) {
		state.put("itemSize", Arrays.asList(number1, number2, number3, number4, number5, number6));
	}

	public void setItems(Map[] map) {
		state.put("items", new ArrayList<Object>(Arrays.asList(map)));
	}

	public void setLineSpace(int number) {
		state.put("lineSpace", number);
	}

	public void setPicturesText(Map[] map) {
		state.put("picturesText", new ArrayList<Object>(Arrays.asList(map)));
	}
}
