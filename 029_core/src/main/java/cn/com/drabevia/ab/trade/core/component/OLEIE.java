/*
 * Passes its variable arguments unchanged as the arguments of the "setUrl" and "script_cmd"
 * commands on this component.
 */
package cn.com.drabevia.ab.trade.core.component;

import cn.com.drabevia.ab.trade.core.Trade;
import cn.com.drabevia.ab.trade.core.component.common.Component;

public class OLEIE extends Component {

	public OLEIE(Trade trade, String name) {
		super(trade, name);
	}
	public void setUrl(String... para) {
		command("setUrl",para);
	}
	public void executeScript(String... para) {
		command("script_cmd",para);
	}

}
