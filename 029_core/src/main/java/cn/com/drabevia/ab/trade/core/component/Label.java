/*
 * Label component whose text, image and horizontal alignment are trade properties under its name,
 * each set by one delta; text and image are read back as stored.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.IntegerDelta;
import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * Label 组件类
 */
public class Label extends Component {
	
	public Label(Trade trade, String name) {
		super(trade, name);
	}
	 
	/**
	 * 设置文本
	 */
	public void setText(String text) {
		trade.delta(new StringDelta(name, "text", text));
	}

    /*
     * 获得文本
     */
    @Override
    public String getText() {
        // Unlike similar components, this does not turn a missing text into an empty string.
        return (String) trade
            .getProperty(name, "text");
    }

	/**
	 * 设置组件图片
	 * 
	 * @param imageName
	 *            图片名称
	 */
	public void setImage(String imageName) {
		trade.delta(new StringDelta(name, "image", imageName));
	}

	/**
	 * 提取组件图片
	 * 
	 * @return String
	 */
	public String getImage() {
		return (String) trade.getProperty(name, "image");
	}

	/**
	 * 设置标签文字对齐方式
	 * 
	 * @param aligement
	 *            对齐方式
	 */
	public void setAlignment(int aligement) {
		// The alignment integer is stored as given under "horizontal_alignment"; no range check is
		// made here.
		trade.delta(new IntegerDelta(name, "horizontal_alignment", aligement));
	}

}
