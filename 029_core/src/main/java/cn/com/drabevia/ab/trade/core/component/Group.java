/*
 * Composite container that adds a title, stored as the trade property "title" through a
 * StringDelta and read back unchanged.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;

/**
 * Group 组件类
 */
public class Group extends Composite{

    public Group(Trade trade, String name) {
        super(trade, name);
    }

	/**
	 * 设置组的提示文字
	 * 
	 * @param title
	 *            标题文字
	 */
	public void setTitle(String title) {
		trade.delta(new StringDelta(name, "title", title));
	}

	/**
	 * 获取组的提示文字
	 * 
	 * @return String 提示文字
	 */
	public String getTitle() {
		return (String) trade.getProperty(name, "title");
	}
}
