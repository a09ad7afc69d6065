/*
 * Holds a tab selection index, which is sent to the Trade as an integer delta under "sel_index"
 * and read back from the same key.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 选项卡组件
 *
 */
public class BookComposite extends Component {

	/**
	 * @param trade
	 *            -公式处理者
	 * @param name
	 *            -变量名
	 */
	public BookComposite(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 设置选定索引
	 * @param index
	 */
	public void setSelectionIndex(int index) {
		trade.delta(new IntegerDelta(name, "sel_index", index));
	}

	/**
	 * 获得选定索引
	 * @return
	 */
	public int getSelectionIndex() {
		Integer value = (Integer) trade.getProperty(name, "sel_index");
		// An unset index reads as -1, so callers can tell "nothing selected" apart from tab 0.
		if (value == null) {
			return -1;
		} else {
			return value.intValue();
		}
	}
}
