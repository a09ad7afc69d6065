/*
 * Loads the AgreeBrowserFace document named by uiPath from the context's ResourceDocumentTable and
 * returns the ADE names reported by its getDnc() under the key adeList with status success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.AgreeBrowserFace;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * AbfAdeList获取指令
 */
public class GetAbfAdeList implements ICommandHandler {

	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String uiPath = command.stringParameter("uiPath");
		List<String> adeList = null;
		try {
			AgreeBrowserFace abf = Context.getCurrent().get(ResourceDocumentTable.class)
					.getDocument(uiPath, AgreeBrowserFace.class);
			adeList = abf.getDnc().getAdeNameList();
		} catch (IOException e) {
			// A load failure is reported through the callback and no result is sent.
			callback.handleException(e);
			return;
		}

		CommandResult result = new CommandResult("success");
		// The names are copied into a new ArrayList, so the result does not hold the document's
		// own list object.
		List<String> adeListRes = new ArrayList<String>();
		adeListRes.addAll(adeList);
		result.addMore("adeList", adeListRes);
		callback.call(result);
	}
}
