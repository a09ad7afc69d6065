/*
 * Collects the ids of models on the current domain's last panel whose boolean property equals the
 * requested value. handleCommand reads prop and value, with an absent value meaning false. It
 * walks the panel's content model tree through getUIModelIds and returns the ids under "result". A
 * domain with no panels yields a null "result", and a null prop is reported to the callback as an
 * exception.
 */
package cn.com.drabevia.ab.a4.client.gui.adore.command.panel;

import cn.com.drabevia.ab.a4.client.gui.adore.Domain;
import cn.com.drabevia.ab.a4.client.gui.adore.DomainPanel;
import cn.com.drabevia.ab.a4.client.gui.adore.command.ICommandHandler;
import cn.com.drabevia.ab.a4.client.gui.adore.model.UIModel;
import cn.com.drabevia.ab.a5.runtime.realm.Callback;
import cn.com.drabevia.ab.a5.runtime.realm.LogicRealmTask;
import cn.com.drabevia.ab.a5.runtime.trade.Command;
import cn.com.drabevia.ab.a5.runtime.trade.CommandResult;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 获得当前画面属性值为value的id集合.
 * </p>
 * 
 *
 */
public class GetDomainPanelControllIds implements ICommandHandler {
	@Override
	public void handleCommand(Command command, Callback<CommandResult> callback) throws Exception {
		String prop = (String) command.getParameter("prop");
		// Boolean.valueOf gives true only for a case-insensitive "true", so any other text means
		// false.
		boolean value = command.getParameter("value") == null ? false: Boolean.valueOf(command.stringParameter("value"));

		if (prop == null) {
			callback.handleException(new NullPointerException("prop不能为null"));
			return;
		}

		CommandResult commandResult = new CommandResult();
		List<String> resultIds = new ArrayList<>();
		Domain domain = LogicRealmTask.getCurrent().get(Domain.class);
	    List<DomainPanel> domainPanels = domain.getDomainPanelList();
		// The last panel in the list is treated as the current one; an empty list yields
		// a null result.
		DomainPanel domainPanel = domainPanels.isEmpty() ? null : domainPanels.get(domainPanels.size() - 1);
		if (null == domainPanel) {
			commandResult.addMore("result", null);
		} else {
			UIModel model = domainPanel.getContentModel();
			getUIModelIds(resultIds, model, prop, value);
			commandResult.addMore("result", resultIds);
		}
		commandResult.setOutput("success");
		callback.call(commandResult);
	}

	/**
	 * 递归遍历UIModel，将属性值为value的id添加到resultIds中
	 * 属性为空时默认true，requisite为空时默认false
	 * @param resultIds 结果集合
	 * @param parent    当前UIModel
	 * @param prop      UIModel属性
	 * @param value     UIModel属性值
	 */
	private void getUIModelIds(List<String> resultIds, UIModel parent, String prop, boolean value) {
		// A missing property counts as true, except "requisite", which counts as false. A present
		// value must be a Boolean, or the cast throws.
		Object objectV = parent.getValue(prop);
		boolean visible = true;
		
		if(null == objectV && !"requisite".equals(prop)) {
			visible = true;
		}else if(null == objectV && "requisite".equals(prop)){
			visible = false;
		}else{
			visible = (boolean) objectV;
		}
		
		if (visible == value) {
			resultIds.add(parent.getId());
		}
		// For properties other than "requisite", the children of a false model are skipped. A
		// query for false therefore returns that model's id but none of its descendants. For
		// "requisite", the whole tree is walked.
		if (visible || "requisite".equals(prop)) {
			for (Object child : parent.getChildren()) {
				UIModel childModel = (UIModel) child;
				getUIModelIds(resultIds, childModel, prop, value);
			}
		}
	}

}
