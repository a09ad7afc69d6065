/*
 * Builds a map from each merged ADE name of the TradeAssemblyDefine at tadPath to that ADE's
 * caption, looked up in the context's ADERegistry, and returns it under resultMap with status
 * success.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.handler;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.pub.data.ade.ADERegistry;
import cn.com.drabevia.ab.a4.pub.data.ade.AtomicDataEntry;
import cn.com.drabevia.ab.a4.pub.resource.ResourceDocumentTable;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a4.pub.tad.define.TradeAssemblyDefine;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Ade字典获取指令
 */
public class GetAdeNameCaptionMap implements ICommandHandler {

	@Override
    public void handleCommand(final Command command, final Callback<CommandResult> callback) throws Exception {

        final String tadPath = command.stringParameter("tadPath");
        // A null or empty tadPath is rejected with a NullPointerException through the callback; a
        // whitespace-only path passes this check.
        if (tadPath == null || tadPath.length() <= 0) {
            callback.handleException(new NullPointerException("入参为空"));
            return;
        }

        List<String> adeList = null;
        Map<String, String> resultMap = new HashMap<>();

        try {
            TradeAssemblyDefine tad = Context.getCurrent().get(ResourceDocumentTable.class)
					.getDocument(tadPath, TradeAssemblyDefine.class);
            adeList = tad.getDnc().getMergedAdeNameList();

            ADERegistry reg = Context.getCurrent().get(ADERegistry.class);
            for(int i =0; i< adeList.size(); i++) {
            	AtomicDataEntry ade = reg.getADE(adeList.get(i));
            	// Repeated names collapse into one key; e.g. names [A, B, A] with captions "x" and
            	// "y" give {A=x, B=y}.
            	resultMap.put(adeList.get(i), ade.getCaption());
            }
        } catch (IOException e) {
            callback.handleException(e);
            return;
        }

        final CommandResult result = new CommandResult("success");
        result.addMore("resultMap", resultMap);
        callback.call(result);
	}

}
