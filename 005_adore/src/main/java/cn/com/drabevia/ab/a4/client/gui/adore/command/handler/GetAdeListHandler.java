/*
 * Loads the TradeAssemblyDefine at tadPath from the context's ResourceDocumentTable and returns
 * its merged ADE name list, copied into a new ArrayList, under adeList with status success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Ade列表获取指令
 */
public class GetAdeListHandler implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {

		// tadPath is not checked for null or blank here, unlike GetAdeNameCaptionMap, which
		// rejects such input first.
		String tadPath = command.stringParameter("tadPath");
		List<String> adeList = null;
		try {
			TradeAssemblyDefine tad = Context.getCurrent().get(ResourceDocumentTable.class)
					.getDocument(tadPath, TradeAssemblyDefine.class);
			adeList = tad.getDnc().getMergedAdeNameList();
		} catch (IOException e) {
			// An IOException from loading goes to the callback and stops the command before any
			// result is built.
			callback.handleException(e);
			return;
		}

		CommandResult result = new CommandResult("success");
		List<String> adeListRes = new ArrayList<String>();
		adeListRes.addAll(adeList);
		result.addMore("adeList", adeListRes);
		callback.call(result);
	}
}
