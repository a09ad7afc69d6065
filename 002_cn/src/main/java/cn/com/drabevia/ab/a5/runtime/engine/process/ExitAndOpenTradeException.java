package cn.com.drabevia.ab.a5.runtime.engine.process;

import cn.com.drabevia.ab.a5.runtime.realm.ProcessControlException;

/** Flow control: Ends the trade and has another one opened. */
public class ExitAndOpenTradeException extends ProcessControlException {

	private static final long serialVersionUID = 1L;

	public ExitAndOpenTradeException() {
	}
}
