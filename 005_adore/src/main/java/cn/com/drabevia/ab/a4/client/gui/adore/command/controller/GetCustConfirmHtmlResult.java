/*
 * Builds a preview HTML string for a custom confirmation dialog from the command's data list,
 * title, remark and split string. CustConfirmHtml renders it, and the handler returns it under the
 * "result" key of a success result.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.controller;

import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.util.CustConfirmHtml;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.List;
import java.util.Map;

/**
 *  自定义确认对话框详情预览的command
 *
 */
public class GetCustConfirmHtmlResult implements ICommandHandler {
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		@SuppressWarnings("unchecked")
		List<Map<String, String>> dataList = (List<Map<String, String>>) command.getParameter("dataList");
		String title = command.stringParameter("title");
		String remark = command.stringParameter("remark");
		String splitStr = command.stringParameter("splitStr");
		// A missing remark becomes an empty string before rendering. dataList, title and splitStr
		// are passed on unchanged, even when null.
		remark= remark==null?"":remark;
		
		String result = CustConfirmHtml.getHtml(dataList, title, remark, splitStr);
		CommandResult cr = new CommandResult("success");
		cr.addMore("result", result);
		callback.call(cr);
	}
}
