/*
 * Keeps a list's items and selection as string arrays in the trade properties "listItems" and
 * "list_selected_items". Setters send a StringArrayDelta, and getters read the property back,
 * giving an empty array when it is unset. addItem and removeItem each read the whole array, change
 * a copy and write all of it back. A removal also drops the item from the selection.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 列表组件服务类
 */
public class List extends Component {

	
	/**
	 * 构造列表组件服务
	 * @param trade 交易实例
	 * @param name 组件名称
	 */
	public List(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 设置列表组件选中项
	 * @param items 选中项列表
	 */
	public void setSelectedItems(String[] items) {
		trade.delta(new StringArrayDelta(name, "list_selected_items", items));
	}
	
	/**
	 * 获取列表组件中被选中的项
	 * @return 被选中项的列表
	 */
	public String[] getSelectedItems(){
		String[] items = (String[]) trade.getProperty(name, "list_selected_items");
		if (items == null) {
			items = new String[0];
		} 
		return items;
	}
	
	/**
	 * 设置列表组件所有item
	 * 
	 * @param items
	 */
	public void setItems(String[] items) {
		trade.delta(new StringArrayDelta(name, "listItems", items));
	}

	/**
	 * 获取列表组件所有item
	 * 
	 * @return
	 */
	public String[] getItems() {
		String[] items = (String[]) trade.getProperty(name, "listItems");
		if (items == null) {
			items = new String[0];
		}
		return items;
	}
	
	/**
	 * 在指定位置添加一个item，-1表示添加到末尾，位置越界时不做处理
	 * 
	 * @param item
	 * @param index
	 */
	public void addItem(String item, int index) {
		// -1 means append. Any other index outside 0..length, such as -2, or 3 when there are two
		// items, leaves the list unchanged. Example: [a, b] with addItem(x, 1) becomes [a, x, b].
		String[] items = getItems();
		if(index == -1) {
			index = items.length;
		}
		if (index > items.length || index < 0) {
			return;
		}
		java.util.List<String> list = new ArrayList<String>(Arrays.asList(items));
		list.add(index, item);
		setItems(list.toArray(new String[0]));
	}

	/**
	 * 添加一个item
	 * 
	 * @param item
	 */
	public void addItem(String item) {
		addItem(item, -1);
	}

	/**
	 * 删除一个item
	 * 
	 * @param item
	 */
	public void removeItem(String item) {
		String[] items = getItems();
		if (items.length == 0) {
			return;
		}
		// newItems is one slot shorter. The copy shifts by one from the first equal item on, so
		// only that first match goes: [a, b, a] without a gives [b, a].
		String[] newItems = new String[items.length - 1];
		int afterDeletedItem = 0;
		for (int i = 0; i < newItems.length; i++) {
			if (afterDeletedItem == 0 && items[i].equals(item)) {
				afterDeletedItem = 1;
			}
			newItems[i] = items[i + afterDeletedItem];
		}
		// If no match was found in the first n-1 slots, newItems already holds exactly those
		// slots. It is written only if the last item matches; otherwise nothing changes.
		if (afterDeletedItem == 0) {
			if (!items[items.length - 1].equals(item)) {
				return;
			}
		}
		setItems(newItems);
		// The selection is updated only after the items are written, and only the first equal
		// entry is removed from it.
		String[] selectedItems = getSelectedItems();
		if (selectedItems == null || selectedItems.length == 0) {
			return;
		}
		java.util.List<String> selectedList = new ArrayList<String>(Arrays.asList(selectedItems));
		if (selectedList == null || selectedList.isEmpty()) {
			return;
		}
		if (selectedList.contains(item)) {
			selectedList.remove(item);
			setSelectedItems(selectedList.toArray(new String[0]));
		}
		
	}

}
