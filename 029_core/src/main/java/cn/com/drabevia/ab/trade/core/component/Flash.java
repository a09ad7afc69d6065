/*
 * Holds the name of an external Flash file in the trade property "flash", set through a
 * StringDelta.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.delta.StringDelta;
import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

/**
 * Flash组件类
 */
public class Flash extends Component {

    public Flash(Trade trade, String name) {
        super(trade, name);
    }
    /**
     * 获得Flash文件
     *
     * @return String
     */
	public String getFlash(){
		// Returns the stored value unchanged, with no default applied.
		return (String) trade.getProperty(name, "flash");
	}

    /**
     * 设置外部文件名称,不是全路径名
     *
     * @param flash 外部文件名称,不是全路径名
     */
    public void setFlash(String flash) {
        trade.delta(new StringDelta(name, "flash", flash));
    }
}
