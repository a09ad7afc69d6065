/*
 * Turns the required-field check of the active DomainPanel on or off, as given by the Boolean
 * parameter "isCheckRequisite". The panel is taken from the Domain of the current Context, and the
 * handler answers "success".
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a5.runtime.context.Context;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * @文件描述：用于暂停或恢复前端的必输项校验
 * 框架默认会进行必输项校验，当处于自动化测试时 ，可以设置于此
 */
public class SetDomainpanelRequisiteFocus implements ICommandHandler {
	
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		//是否要进行必输项校验,false表示不做校验
		boolean isCheckRequisite = (Boolean) command.getParameter("isCheckRequisite");
		
		Domain domain = Context.getCurrent().get(Domain.class);
		DomainPanel domainPanel = domain.getActiveDomainPanel();
		domainPanel.setCheckRequisite(isCheckRequisite);
		
		callback.call(new CommandResult("success"));
	}
}
