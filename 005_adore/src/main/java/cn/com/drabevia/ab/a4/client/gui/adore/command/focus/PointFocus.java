/*
 * Moves the current panel's focus to the controller named by the "controllerId" parameter and
 * copies that controller's "text" model value into "beforeChangeText". If no panel is bound, or
 * the id matches no controller, it fails through the callback without touching focus.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.focus;

import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

/**
 * 
 * 类功能描述：将面板焦点定位到指定组件
 */
public class PointFocus implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String controllerId = command.stringParameter("controllerId");
		DomainPanel panel = LogicRealmTask.getCurrent().get(DomainPanel.class);
		if(panel == null){
			callback.handleException(new IllegalArgumentException("PointFocus组件必须在面板事件中调用"));
			return;
		}
		
		// This is checked before setFocusingId, so an unknown id never becomes the focusing id.
		if(panel.findControllerById(controllerId) == null){
			callback.handleException(new IllegalArgumentException("PointFocus入参controllerId = "+controllerId+"对应的控件不存在"));
			return;
		}
		
		panel.setFocusingId(controllerId);
		//将控件当前文本记录为变更前文本
		UIModel model = panel.findControllerById(controllerId).getModel();
		// This runs after setFocusingId, so the stored value is the text the control holds at the
		// moment focus arrives.
		model.setValue("beforeChangeText", model.getValue("text"));
		
		callback.call(new CommandResult("success"));
	}
}
