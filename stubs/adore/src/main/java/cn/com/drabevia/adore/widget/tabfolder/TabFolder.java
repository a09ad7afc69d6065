/* Stand-in for the widget toolkit cn.com.drabevia.adore (no drawing): keeps state, fires listeners. */
package cn.com.drabevia.adore.widget.tabfolder;

import cn.com.drabevia.adore.widget.Container;
import cn.com.drabevia.adore.widget.Widget;

import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Tabs (its TabItem children) with one selected; selecting fires selection (40) and the selection listeners. */
public class TabFolder extends Container {
	/** Told when a tab gets selected. */
	public interface ISelectionListener {
		void onSelected(TabItem item);
	}

	private final List<ISelectionListener> selectionListeners = new ArrayList<ISelectionListener>();
	private final Map<TabItem, Integer> selectTimes = new HashMap<TabItem, Integer>();
	private TabItem selectedItem;
	private TabItem lastSelectedItem;

	public TabFolder(Container parent, int style) {
		super(parent, style);
	}

	public void addSelectionListener(ISelectionListener listener) {
		selectionListeners.add(listener);
	}

	public List<TabItem> getTabItem() {
		List<TabItem> items = new ArrayList<TabItem>();
		for (Widget child : getChildren()) {
			if (child instanceof TabItem) items.add((TabItem) child);
		}
		return items;
	}

	public TabItem getTabItem(int index) {
		return getTabItem().get(index);
	}

	public int getTabItemSize() {
		return getTabItem().size();
	}

	public int getItemIndex(TabItem item) {
		return getTabItem().indexOf(item);
	}

	public int findFirstVisibleItemIndex() {
		List<TabItem> items = getTabItem();
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).getVisible()) return i;
		}
		return -1;
	}

	public TabItem getSelectedItem() {
		return selectedItem;
	}

	public int getSelectedItemIndex() {
		return selectedItem == null ? -1 : getItemIndex(selectedItem);
	}

	public TabItem getLastSelectedItem() {
		return lastSelectedItem;
	}

	public int getSelectTimes(TabItem item) {
		Integer times = selectTimes.get(item);
		return times == null ? 0 : times;
	}

	/** Selects the tab at index; a new selection fires selection (40) with "selectedIndex" and tells the selection listeners. */
	public void setSelectedItemIndex(Integer index) {
		List<TabItem> items = getTabItem();
		if (index == null || index < 0 || index >= items.size()) return;
		TabItem item = items.get(index);
		if (item == selectedItem) return;
		lastSelectedItem = selectedItem;
		selectedItem = item;
		selectTimes.put(item, getSelectTimes(item) + 1);
		JSONObject params = new JSONObject();
		params.put("selectedIndex", index);
		notifyEvent(40, params);
		for (ISelectionListener l : new ArrayList<ISelectionListener>(selectionListeners)) {
			l.onSelected(item);
		}
	}

	@Override
	public void removeChild(Widget child) {
		super.removeChild(child);
		if (child == selectedItem) selectedItem = null;
		if (child == lastSelectedItem) lastSelectedItem = null;
	}

	public void setAddTabText(String text) {
		state.put("addTabText", text);
	}

	public void setMultiPanel(boolean multiPanel) {
		state.put("multiPanel", multiPanel);
	}

	public void setShowArrow(Boolean showArrow) {
		state.put("showArrow", showArrow);
	}

	public void showAddTab(boolean visible) {
		state.put("showAddTab", visible);
	}
}
