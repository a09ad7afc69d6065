/*
 * Component with no behaviour of its own beyond what the base class provides for its trade and
 * name.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

public class HidableSash extends Component{

	public HidableSash(Trade trade, String name) {
		super(trade, name);
	}

}
