/*
 * Stores a check box's checked state and its label text on the Trade, writing each as a delta
 * under "checked" or "text" and reading it back from the same key.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 复选框组件
 *
 */
public class CheckBox extends Component {

	/**
	 * @param trade_
	 *            -公式处理者
	 * @param name_
	 *            -变量名
	 */
	public CheckBox(Trade trade_, String name_) {
		super(trade_, name_);
	}

	/**
	 * 设置是否勾选上
	 * 
	 * @param checked
	 *            true:勾选上
	 */
	public void setChecked(boolean checked) {
		trade.delta(new BooleanDelta(name, "checked", checked));
	}

	/**
	 * 判断是否勾选
	 * 
	 * @return true：是勾选上
	 */
	public boolean isChecked() {
		Boolean checked = (Boolean) trade.getProperty(name, "checked");
		// An unset state reads as unchecked.
		if (checked == null) {
			return false;
		}
		return checked.booleanValue() ? true : false;
	}

	/**
	 * 设置显示文本。
	 * 
	 * @param text
	 *            显示文本。
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

	/**
	 * 获得显示文本。
	 * 
	 * @return 显示文本。
	 */
	@Override
	public String getText() {
		// Returns null when no text has been stored.
		return (String) trade.getProperty(name, "text");
	}
}
