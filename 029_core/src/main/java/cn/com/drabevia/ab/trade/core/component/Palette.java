/*
 * Keeps a palette's items and selection as string arrays in the trade properties paletteItems and
 * palette_selected_items. Unlike List, both getters return null when the property is unset.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringArrayDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 调色板组件服务类
 */
public class Palette extends Component {

	public Palette(Trade trade, String name) {
		super(trade, name);
	}
	/**
	 * 获取所有选中项
	 * 
	 * @return
	 */
	public String[] getSelectedItems() {
		String[] items = (String[]) trade.getProperty(name, "palette_selected_items");
		return items;
	}

	/**
	 * 进行选中
	 * 
	 * @param items
	 */
	public void setSelectedItems(String[] items) {
		trade.delta(new StringArrayDelta(name, "palette_selected_items", items));
	}
	/**
	 * 设置调色表选择内容
	 * @param items
	 */
	public void setItems(String[] items) {
		// Replacing the items also clears the selection by writing an empty array, so an old
		// selection never outlives the items it came from.
		trade.delta(new StringArrayDelta(name, "paletteItems", items));
		// 选中状态置空
		setSelectedItems(new String[] {});
	}

	public String[] getItems() {
		String[] items = (String[]) trade.getProperty(name, "paletteItems");
		return items;
	}
}
