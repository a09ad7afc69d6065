/*
 * Gives a label-style component a caption that is sent to the Trade as a string delta and read
 * back through the same "caption" key; subclasses inherit both accessors.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 组合标签
 *
 */
public abstract class AbstractCombinedLabelComponent extends Component {

	/**
	 * @param trade_
	 *            -公式处理者
	 * @param name_
	 *            －变量名
	 */
	public AbstractCombinedLabelComponent(Trade trade_, String name_) {
		super(trade_, name_);
	}

	/**
	 * 设置标签的文本
	 * @param caption
	 */
	public void setCaption(String caption) {
		trade.delta(new StringDelta(name, "caption", caption));
	}

	/**
	 * 获得标签的文本
	 * @return
	 */
	public String getCaption() {
		// The cast assumes a String is stored; null comes back when no caption is stored.
		return (String) trade.getProperty(name, "caption");
	}

}
