/*
 * Keeps a button's text, alignment, image and flat flag as named properties on the Trade; each
 * setter sends a delta keyed by the component name, and each getter casts the matching property
 * back.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.BooleanDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * 按钮组件
 *
 */
public class Button extends Component {

	/**
	 * @param trade
	 *            -公式处理者
	 * @param name
	 *            -变量名
	 */
	public Button(Trade trade, String name) {
		super(trade, name);
	}

	/**
	 * 设置按钮显示的文本
	 * @param text
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

	/**
	 * 获得按钮显示的文本
	 */
	@Override
	public String getText() {
		return (String) trade.getProperty(name, "text");
	}

	/**
	 * 设置按钮中的位置。有效值为： LEFT,RIGHT,CENTER,TOP,BOTTOM
	 * @param alignment
	 */
	public void setAlignment(String alignment) {
		// The value is passed through as given; nothing here checks it against the listed names.
		trade.delta(new StringDelta(name, "alignment", alignment));
	}

	/**
	 * 设置按钮图标
	 * @param imageName
	 */
	public void setImage(String imageName) {
		trade.delta(new StringDelta(name, "image", imageName));
	}
	
	/**
	 * 获得按钮图标
	 * @return
	 */
	public String getImage() {
		return (String) trade.getProperty(name, "image");
	}

	/**
	 * 返回是否显示扁平图标
	 */
	public boolean isFlat() {
		Boolean b = (Boolean) trade.getProperty(name, "flat");
		// An unset flag reads as not flat.
		if (b == null) {
			return false;
		}
		return b.booleanValue();
	}

	/**
	 * 设置是否显示为扁平图标
	 * @param flat
	 */
	public void setFlat(boolean flat) {
		trade.delta(new BooleanDelta(name, "flat", flat));
	}
}
