/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.transfernetwork;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A queue of customers: maps with "queue_num", "name", ... in queue order, each with a footer name. */
public class CustomQueue extends Widget {
	private final List<Map<String, String>> items = new ArrayList<Map<String, String>>();

	public CustomQueue(Container parent, int style) {
		super(parent, style);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void addItems(Map[] maps) {
		for (Map map : maps) {
			items.add(new LinkedHashMap<String, String>(map));
		}
	}

	@SuppressWarnings("rawtypes")
	public void setItems(Map[] maps) {
		items.clear();
		addItems(maps);
	}

	public void clear() {
		items.clear();
	}

	public Map<String, String> get(String queueNum) {
		for (Map<String, String> item : items) {
			if (queueNum != null && queueNum.equals(item.get("queue_num"))) return item;
		}
		return null;
	}

	public Map<String, String> get(int index) {
		return items.get(index);
	}

	public List<String> getItemIds() {
		List<String> ids = new ArrayList<String>();
		for (Map<String, String> item : items) ids.add(item.get("queue_num"));
		return ids;
	}

	public void removeItems(String[] queueNums) {
		for (String queueNum : queueNums) removeListItem(queueNum);
	}

	public void removeListItem(String queueNum) {
		items.remove(get(queueNum));
	}

	/** Moves the customer to the head of the queue. */
	public void stickItem(String queueNum) {
		Map<String, String> item = get(queueNum);
		if (item != null) {
			items.remove(item);
			items.add(0, item);
		}
	}

	public void setItemFooterName(String queueNum, String footerName) {
		Map<String, String> item = get(queueNum);
		if (item != null) item.put("footerName", footerName);
	}

	/** Footer names from maps with "queue_num" and "footerName". */
	@SuppressWarnings("rawtypes")
	public void setItemsFooterName(Map[] maps) {
		for (Map map : maps) {
			setItemFooterName((String) map.get("queue_num"), (String) map.get("footerName"));
		}
	}
}
