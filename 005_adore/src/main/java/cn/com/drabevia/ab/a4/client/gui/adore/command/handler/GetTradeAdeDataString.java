/*
 * Serialises the current value of each merged ade of the trade into one string of "name:value"
 * pairs joined by "|". Each value is read by evaluating "dm().<name>" with the context's
 * expression engine.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.engine.expression.IExpressionEngine;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;

public class GetTradeAdeDataString implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		StringBuilder commResult = new StringBuilder();

		try {
			TradeAssemblyDefine tad = Context.getCurrent().get(TradeAssemblyDefine.class);
			List<String> adeList = tad.getDnc().getMergedAdeNameList();
			IExpressionEngine ee = Context.getCurrent().get(IExpressionEngine.class);
			for (int i = 0; i < adeList.size(); i++) {
				// For example, names ["acct","amt"] with values "123" and null give
				// "acct:123|amt:".
				String expression = "dm()." + adeList.get(i);
				String value = "";
				// The expression is evaluated again to read a non-null value; a null value is
				// written as an empty string.
				if (ee.evaluate(expression) != null) {
					value = ee.evaluate(expression).toString();
				}
				// The separator goes only between entries, so there is no trailing "|", and an
				// empty ade list gives "".
				if (i == adeList.size() - 1) {
					commResult.append(adeList.get(i) + ":" + value);
				} else {
					commResult.append(adeList.get(i) + ":" + value + "|");
				}
			}
		} catch (Exception e) {
			// Any failure discards the partially built string and reports the exception instead.
			callback.handleException(e);
			return;
		}
		CommandResult result = new CommandResult("success");
		result.addMore("result", commResult.toString());
		callback.call(result);
	}

}
